package com.seldenix.ssp.ad.bean;

public class SAAllianceAdData {
    private String restype;
    private Material material;

    public String getRestype() {
        return restype;
    }

    public Material getMaterial() {
        return material;
    }
}
