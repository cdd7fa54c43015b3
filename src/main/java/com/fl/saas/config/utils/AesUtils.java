package com.fl.saas.config.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求数据AES加密（AES/CBC/PKCS5Padding，Base64输出），密钥与服务端约定
 */
public class AesUtils {
    private static final String KEY = "yd2a8s9sdk7c4k1e";
    private static final String IV = "yd0i1v2s3a4a5s6x";

    public static String encrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            byte[] bytes = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            LogcatUtil.e("aes encrypt failed: " + e.getMessage());
            return "";
        }
    }
}
