/*
 * STAND-IN: io.dcloud.api.custom.base.UniAdPrivacyConfig of the uni-app (DCloud) host, which can't be had here.
 * What the app's user allows; everything is allowed unless the host says otherwise.
 */
package io.dcloud.api.custom.base;

public class UniAdPrivacyConfig {
    private boolean canUsePhoneState = true;
    private boolean canGetOAID = true;
    private boolean canUseWifiState = true;
    private boolean canUseStorage = true;
    private boolean canGetInstallAppList = true;
    private boolean canUseSensor = true;

    public boolean isCanUsePhoneState() {
        return canUsePhoneState;
    }

    public void setCanUsePhoneState(boolean canUsePhoneState) {
        this.canUsePhoneState = canUsePhoneState;
    }

    public boolean isCanGetOAID() {
        return canGetOAID;
    }

    public boolean isCanUseWifiState() {
        return canUseWifiState;
    }

    public boolean isCanUseStorage() {
        return canUseStorage;
    }

    public boolean isCanGetInstallAppList() {
        return canGetInstallAppList;
    }

    public boolean isCanUseSensor() {
        return canUseSensor;
    }
}
