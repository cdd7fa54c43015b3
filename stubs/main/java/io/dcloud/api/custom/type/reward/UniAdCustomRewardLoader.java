/*
 * STAND-IN: io.dcloud.api.custom.type.reward.UniAdCustomRewardLoader of the uni-app (DCloud) host,
 * which can't be had here. The host shows a reward video over an Activity and hears the reward.
 */
package io.dcloud.api.custom.type.reward;

import android.app.Activity;

import io.dcloud.api.custom.type.UniAdCustomBaseLoader;

public abstract class UniAdCustomRewardLoader extends UniAdCustomBaseLoader {
    public abstract void show(Activity activity);

    @Override
    public final void show(Object activity) {
        show((Activity) activity);
    }

    public void onReward() {
        tell("reward", null);
    }
}
