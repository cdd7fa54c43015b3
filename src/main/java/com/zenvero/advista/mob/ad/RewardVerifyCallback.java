/*
 * Receives the result of server-side reward verification for a `RewardVideoAd`. It reports stage
 * 11 with result 1 on success or 2 on failure. It then fills the shared `RewardInfo` and passes it
 * to the ad's listener, but only when that listener is a `RewardAdListener`. The stage report is
 * sent even when no such listener exists.
 */
package com.zenvero.advista.mob.ad;

import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.mob.ad.listener.RewardAdListener;
import com.zenvero.advista.mob.ad.listener.RewardInfo;

class RewardVerifyCallback implements AdDataModel.VerifyRewardListener {
    public final RewardInfo rewardInfo;
    public final RewardVideoAd rewardVideoAd;

    public RewardVerifyCallback(RewardVideoAd rewardVideoAd, RewardInfo rewardInfo) {
        this.rewardVideoAd = rewardVideoAd;
        this.rewardInfo = rewardInfo;
    }

    @Override
    public final void onRewardVerified() {
        LogUtils.reportStage(this.rewardVideoAd.activity, 11, 0, 1, "");
        if (this.rewardVideoAd.adListener != null && (this.rewardVideoAd.adListener instanceof RewardAdListener)) {
            this.rewardInfo.setRewardValid(true);
            ((RewardAdListener) this.rewardVideoAd.adListener).onRewardVerify(this.rewardInfo);
        }
    }

    @Override
    public final void onRewardVerifyError(int code, String msg) {
        LogUtils.reportStage(this.rewardVideoAd.activity, 11, 0, 2, msg);
        if (this.rewardVideoAd.adListener != null && (this.rewardVideoAd.adListener instanceof RewardAdListener)) {
            this.rewardInfo.setRewardValid(false);
            // The error code and message are stored before the listener is called, so the listener
            // sees a complete failure record.
            this.rewardInfo.setErrCode(code);
            this.rewardInfo.setErrMsg(msg);
            ((RewardAdListener) this.rewardVideoAd.adListener).onRewardVerify(this.rewardInfo);
        }
    }
}
