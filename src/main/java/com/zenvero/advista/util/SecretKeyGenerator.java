package com.zenvero.advista.util;

/**
 * 由种子生成传输密钥：种子的 MD5 十六进制串，32 字节即 AES-256 密钥
 */
public class SecretKeyGenerator {

    public static String generateKey(String seed) {
        return Format.md5Hex(seed);
    }
}
