package com.fl.saas.base.bean;

import android.content.Context;

import com.fl.saas.config.utils.DeviceUtil;

/**
 * 应用信息
 */
public class AppInfo {
    private String app_id;
    private String bundle;
    private String name;
    private String version;
    private int version_code;

    public static AppInfo create() {
        AppInfo info = new AppInfo();
        info.app_id = DeviceUtil.appId;
        info.bundle = DeviceUtil.getMyPackageName();
        info.version = DeviceUtil.getVersionName();
        info.version_code = DeviceUtil.getVersionCode();
        Context context = DeviceUtil.getContext();
        if (context != null) {
            info.name = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        }
        return info;
    }
}
