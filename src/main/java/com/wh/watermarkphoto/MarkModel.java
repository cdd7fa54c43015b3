package com.wh.watermarkphoto;

/**
 * 水印项
 */
public class MarkModel {
    public enum Code {
        MarkTitleName
    }

    public Code code;
    public String value;
}
