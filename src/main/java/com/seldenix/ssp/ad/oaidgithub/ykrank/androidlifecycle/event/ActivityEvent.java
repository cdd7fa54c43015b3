package com.seldenix.ssp.ad.oaidgithub.ykrank.androidlifecycle.event;

public enum ActivityEvent {
    START, RESUME, PAUSE, STOP, DESTROY
}
