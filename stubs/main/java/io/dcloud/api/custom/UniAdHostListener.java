/*
 * STAND-IN: the uni-app (DCloud) host's side of its custom ad adapter API (io.dcloud.api.custom),
 * which can't be had here. Whoever plays the host registers one of these on the adapter, a loader
 * or a native ad and hears every callback the adapter makes, by name.
 */
package io.dcloud.api.custom;

public interface UniAdHostListener {
    /**
     * @param event initSuccess, initFail, loadSuccess, loadFail, show, click, close, playEnd, reward, renderSuccess
     * @param value what came with it (error "code:message", the list of native ads, the close reason), or null
     */
    void on(String event, Object value);
}
