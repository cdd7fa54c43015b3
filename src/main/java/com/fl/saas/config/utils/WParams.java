/*
 * Immutable pair of a place id and a wake-up interval, which is compared in milliseconds against
 * the time the app spent in background.
 */
package com.fl.saas.config.utils;

public class WParams {

    private long wakeUpTime;
    private String placeId;

    public WParams(long wakeUpTime, String placeId) {
        this.wakeUpTime = wakeUpTime;
        this.placeId = placeId;
    }


    public String getPlaceId() {
        return placeId;
    }

    public long getWakeUpTime() {
        return wakeUpTime;
    }
}
