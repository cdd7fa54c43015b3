package com.talnobex.appsdkdex.crypt;

import java.nio.charset.StandardCharsets;

/**
 * 字符串解密：每个UTF-8字节减1（key不参与运算）
 */
public final class WMStringFogImpl {

    public String decrypt(String data, String key) {
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] - 1);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
