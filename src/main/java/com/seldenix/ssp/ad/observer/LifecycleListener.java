package com.seldenix.ssp.ad.observer;

public interface LifecycleListener {
    void onEvent();
}
