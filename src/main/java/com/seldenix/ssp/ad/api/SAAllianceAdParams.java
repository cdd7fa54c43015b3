package com.seldenix.ssp.ad.api;

/**
 * 广告位请求参数
 */
public class SAAllianceAdParams {
    // 广告位id
    private String posId;
    // 模板广告期望宽高（px）
    private int expressViewAcceptedWidth;
    private int expressViewAcceptedHeight;

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public int getExpressViewAcceptedWidth() {
        return expressViewAcceptedWidth;
    }

    public int getExpressViewAcceptedHeight() {
        return expressViewAcceptedHeight;
    }

    public void setExpressViewAcceptedSize(int width, int height) {
        this.expressViewAcceptedWidth = width;
        this.expressViewAcceptedHeight = height;
    }
}
