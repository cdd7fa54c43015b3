package com.zenvero.advista.mob.ad.self;

/**
 * 自渲染视频播放回调
 */
public interface NativeVideoViewListener {
    void onVideoLoading();

    void onVideoReady();

    void onVideoStart();

    void onVideoProgress(int progress);

    void onVideoCompleted();

    void onVideoError(int what);

    void onVideoPause();

    void onVideoResume();

    void onVideoStop();
}
