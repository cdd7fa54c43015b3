/*
 * STAND-IN: com.talnobex.common.bean.WMLocation of the ad network's SDK, which can't be had here.
 * A location the app may hand the SDK.
 */
package com.talnobex.common.bean;

public class WMLocation {
    private final double latitude;
    private final double longitude;
    private final float accuracy;

    public WMLocation(double latitude, double longitude, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    @Override
    public String toString() {
        return "WMLocation{" + latitude + "," + longitude + "," + accuracy + "}";
    }
}
