/*
 * STAND-IN: com.talnobex.appsdkdex.WMCustomPrivateController of the ad network's SDK, which can't be had here.
 * The app overrides it to say what the SDK may use; by default everything, and no values of its own.
 */
package com.talnobex.appsdkdex;

import com.talnobex.common.bean.WMLocation;

public abstract class WMCustomPrivateController {
    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseOaid() {
        return true;
    }

    public boolean isCanUseBootId() {
        return true;
    }

    public boolean isCanUseInstallPackages() {
        return true;
    }

    public boolean isCanUseWifiState() {
        return true;
    }

    public boolean isCanUseNetworkState() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public boolean isCanUseAppList() {
        return true;
    }

    public boolean isCanUsePermissionRecordAudio() {
        return true;
    }

    public String getDevImei() {
        return null;
    }

    public String getDevOaid() {
        return null;
    }

    public String getDevMacAddress() {
        return null;
    }

    public WMLocation getLocation() {
        return null;
    }
}
