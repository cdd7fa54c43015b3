package com.wm.uniad;

/**
 * 解码字符串
 */
public final class uniwa {

    public static String uniwa(String data) {
        return StringDecoder.decode(data);
    }
}
