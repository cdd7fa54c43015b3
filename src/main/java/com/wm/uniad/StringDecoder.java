/*
 * Decodes the encoded string literals used by the adapters, always with the key "WM".
 */
package com.wm.uniad;

import com.talnobex.appsdkdex.crypt.WMStringFogImpl;

/**
 * 解码字符串
 *
 */
public final class StringDecoder {
    private static final WMStringFogImpl decoder = new WMStringFogImpl();

    public static String decode(String data) {
        return decoder.decrypt(data, "WM");
    }
}
