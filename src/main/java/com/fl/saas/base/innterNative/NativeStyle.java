package com.fl.saas.base.innterNative;

/**
 * 原生广告样式, 由广告源配置的样式值创建
 */
public enum NativeStyle {
    NONE(0),
    Native(1),   // 自渲染
    Express(2);  // 模板渲染

    private final int style;

    NativeStyle(int style) {
        this.style = style;
    }

    public static NativeStyle create(int adStyle) {
        for (NativeStyle nativeStyle : values()) {
            if (nativeStyle.style == adStyle) {
                return nativeStyle;
            }
        }
        return NONE;
    }
}
