package com.talnobex;

import com.talnobex.appsdkdex.crypt.WMStringFogImpl;

/**
 * 解码字符串
 */
public final class dexg {
    private static final WMStringFogImpl decoder = new WMStringFogImpl();

    public static String dexa(String data) {
        return decoder.decrypt(data, "WM");
    }
}
