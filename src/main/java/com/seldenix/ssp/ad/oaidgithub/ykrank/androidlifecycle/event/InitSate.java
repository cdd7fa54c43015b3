package com.seldenix.ssp.ad.oaidgithub.ykrank.androidlifecycle.event;

/**
 * 生命周期Fragment加入时宿主所处的状态
 */
public enum InitSate {
    CREATED, STARTED, RESUMED
}
