package com.fl.saas.base.bean;

import android.os.Build;
import android.util.DisplayMetrics;

import android.content.res.Resources;

/**
 * 设备信息
 */
public class DeviceInfo {
    private String os = "android";
    private String osv;
    private String model;
    private String make;
    private int sw;
    private int sh;
    private float density;

    public static DeviceInfo create() {
        DeviceInfo info = new DeviceInfo();
        info.osv = Build.VERSION.RELEASE;
        info.model = Build.MODEL;
        info.make = Build.BRAND;
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        info.sw = dm.widthPixels;
        info.sh = dm.heightPixels;
        info.density = dm.density;
        return info;
    }
}
