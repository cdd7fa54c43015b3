package com.seldenix.ssp.ad.layout;

/**
 * 模板广告配色
 */
public class Theme {
    public static final Colors colors = new Colors();

    public static class Colors {
        // 布局背景
        public String background = "#FFFFFF";
        // 分隔/边框区域
        public String border = "#F5F5F5";
    }
}
