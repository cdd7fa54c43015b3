package com.wh.watermarkphoto;

import java.util.List;

/**
 * 水印参数：标题、颜色（#RRGGBB）、字号（sp）和水印选项
 */
public class MarkParamsModel {
    private String markTitle;
    private String titleColor;
    private String titleBackgroundColor;
    private String contentBackgroundColor;
    private String bottomContentColor;
    private String contentTitleColor;
    private String contentValueColor;
    private float titleSize;
    private float timeSize;
    private float titleFontSize;
    private float valueFontSize;
    private List<MarkOptionModel> options;

    public String getMarkTitle() {
        return markTitle;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getTitleBackgroundColor() {
        return titleBackgroundColor;
    }

    public String getContentBackgroundColor() {
        return contentBackgroundColor;
    }

    public String getBottomContentColor() {
        return bottomContentColor;
    }

    public String getContentTitleColor() {
        return contentTitleColor;
    }

    public String getContentValueColor() {
        return contentValueColor;
    }

    public float getTitleSize() {
        return titleSize;
    }

    public float getTimeSize() {
        return timeSize;
    }

    public float getTitleFontSize() {
        return titleFontSize;
    }

    public float getValueFontSize() {
        return valueFontSize;
    }

    public List<MarkOptionModel> getOptions() {
        return options;
    }
}
