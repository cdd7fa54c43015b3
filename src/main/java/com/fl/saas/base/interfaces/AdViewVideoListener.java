package com.fl.saas.base.interfaces;

public interface AdViewVideoListener extends AdViewListener {

    void onVideoPrepared();

    void onAdShow();

    void onAdClick(String clickId);

    void onVideoReward(double price);

    void onVideoCompleted();

    void onAdClose();

    default void onSkipVideo() {
    }
}
