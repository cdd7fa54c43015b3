package com.talnobex.common.utils;

import com.talnobex.appsdkdex.WMCustomPrivateController;

/**
 * 应用允许SDK使用的信息：来自初始化时传入的隐私控制器，未设置时全部允许
 */
public class ConstantInfo {
    public static WMCustomPrivateController privateController;

    public static boolean isCanUseBootId() {
        return privateController == null || privateController.isCanUseBootId();
    }

    public static boolean isCanUsePhoneState() {
        return privateController == null || privateController.isCanUsePhoneState();
    }
}
