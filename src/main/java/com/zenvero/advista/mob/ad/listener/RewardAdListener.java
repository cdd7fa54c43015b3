package com.zenvero.advista.mob.ad.listener;

/**
 * 激励视频广告回调
 */
public interface RewardAdListener extends AdListener {
    void onRewardVerify(RewardInfo rewardInfo);

    void onVideoPlayEnd();
}
