/*
 * Holds seven on/off switches for the Android ID, MAC address, installed app list, IMEI, OAID,
 * boot ID and sensor data. Each switch starts as true and has only a plain getter and setter.
 */
package com.fl.saas.base.bean;

/**
 * 权限控制
 */
public class PMControlBean{
    /**
     * Every flag defaults to true, so a new instance permits all seven items until a setter turns
     * one off.
     */
    private boolean canGetAndroidId = true;
    private boolean canGetMac = true;
    private boolean canGetAppList = true;
    private boolean canGetIMEI = true;
    private boolean canGetOaid = true;
    private boolean canGetBootId = true;
    private boolean canGetSensor = true;

    public boolean isCanGetAndroidId() {
        return canGetAndroidId;
    }

    public boolean isCanGetAppList() {
        return canGetAppList;
    }

    public boolean isCanGetBootId() {
        return canGetBootId;
    }

    public boolean isCanGetIMEI() {
        return canGetIMEI;
    }

    public boolean isCanGetMac() {
        return canGetMac;
    }

    public boolean isCanGetOaid() {
        return canGetOaid;
    }

    public boolean isCanGetSensor() {
        return canGetSensor;
    }

    /**
     * Setters only store the value. Nothing in this class enforces a flag, so code that collects
     * an item has to read the matching getter itself.
     */
    public void setCanGetAndroidId(boolean canGetAndroidId) {
        this.canGetAndroidId = canGetAndroidId;
    }

    public void setCanGetAppList(boolean canGetAppList) {
        this.canGetAppList = canGetAppList;
    }

    public void setCanGetBootId(boolean canGetBootId) {
        this.canGetBootId = canGetBootId;
    }

    public void setCanGetIMEI(boolean canGetIMEI) {
        this.canGetIMEI = canGetIMEI;
    }

    public void setCanGetMac(boolean canGetMac) {
        this.canGetMac = canGetMac;
    }

    public void setCanGetOaid(boolean canGetOaid) {
        this.canGetOaid = canGetOaid;
    }

    public void setCanGetSensor(boolean canGetSensor) {
        this.canGetSensor = canGetSensor;
    }
}
