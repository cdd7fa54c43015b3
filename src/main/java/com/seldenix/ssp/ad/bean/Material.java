package com.seldenix.ssp.ad.bean;

public class Material {
    private String tempid;
    private String imgurl;
    private String videourl;
    private String desc;

    public String getTempid() {
        return tempid;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getVideourl() {
        return videourl;
    }

    public String getDesc() {
        return desc;
    }
}
