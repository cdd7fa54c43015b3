package com.wh.watermarkphoto;

/**
 * 水印选项：code 99 为施工单位，66 为Logo（http地址或文件路径），其它为“标签:内容”行
 */
public class MarkOptionModel {
    private int code;
    private boolean show;
    private String label;
    private String content;
    private String markLogoPath;

    public int getCode() {
        return code;
    }

    public boolean getShow() {
        return show;
    }

    public String getLabel() {
        return label;
    }

    public String getContent() {
        return content;
    }

    public String getMarkLogoPath() {
        return markLogoPath;
    }
}
