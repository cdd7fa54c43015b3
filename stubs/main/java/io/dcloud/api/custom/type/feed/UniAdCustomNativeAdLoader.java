/*
 * STAND-IN: io.dcloud.api.custom.type.feed.UniAdCustomNativeAdLoader of the uni-app (DCloud) host,
 * which can't be had here. A feed loader only loads: it hands the host a list of native ads,
 * which the host renders and shows itself.
 */
package io.dcloud.api.custom.type.feed;

import io.dcloud.api.custom.type.UniAdCustomBaseLoader;

public abstract class UniAdCustomNativeAdLoader extends UniAdCustomBaseLoader {
    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void show(Object container) {
    }
}
