/*
 * Encrypts and decrypts with AES in GCM mode, packing each result as a 12-byte random IV followed
 * by ciphertext and a 128-bit tag, then Base64 without line breaks. The byte and string variants
 * share this layout, so output from either encrypt method can be read by either decrypt method.
 * The key string's bytes are used directly as the AES key, so it must encode to 16, 24 or 32 bytes
 * or cipher init fails. Each exception raised inside a try block is reported through
 * LogUtils.reportErrorAsync and rethrown wrapped in a plain Exception.
 */
package com.zenvero.advista.util;

import android.util.Base64;

import com.zenvero.advista.log.LogUtils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESGCM {

    public native static String getSecretKey();

    /**
     * A null or empty key or data returns an empty string with no exception and no error report.
     */
    public static String encryptBytes(String key, byte[] data) throws Exception {
        if (key == null || key.isEmpty() || data == null || data.length == 0) {
            return "";
        }
        try {
            // getBytes uses the platform default charset. For example, a 16-character ASCII key
            // gives 16 bytes and AES-128, while a 20-character key makes init throw
            // InvalidKeyException, which lands in the general catch as "Encryption failed".
            byte[] keyBytes = key.getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

            // A fresh random IV on each call stops GCM from reusing a nonce under the same key.
            // The IV is not derived from the data.
            final byte[] iv = new byte[12]; //NEVER REUSE THIS IV WITH SAME KEY
            SecureRandom random = new SecureRandom();
            random.nextBytes(iv);

            final GCMParameterSpec spec = new GCMParameterSpec(128, iv); // 128 bit auth tag length
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, spec);

            byte[] encryptedBytes = cipher.doFinal(data);

            // Layout trace: 5 bytes of data give 5 + 16 tag = 21 cipher bytes, and the 12-byte IV
            // brings that to 33 bytes, which Base64 renders as 44 characters.
            byte[] encryptedData = new byte[iv.length + encryptedBytes.length];
            System.arraycopy(iv, 0, encryptedData, 0, iv.length);
            System.arraycopy(encryptedBytes, 0, encryptedData, iv.length, encryptedBytes.length);

            return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            LogUtils.reportErrorAsync("AESGCM", e);
            throw new Exception("Invalid encryption parameters: " + e.getMessage(), e);
        } catch (Exception e) {
            LogUtils.reportErrorAsync("AESGCM", e);
            throw new Exception("Encryption failed: " + e.getMessage(), e);
        }
    }

    public static byte[] decryptBytes(String key, String encryptedData) throws Exception {
        if (key == null || key.isEmpty() || encryptedData == null || encryptedData.isEmpty()) {
            return new byte[0];
        }
        try {
            byte[] keyBytes = key.getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

            // Malformed Base64 throws IllegalArgumentException here and is reported as "Invalid
            // decryption parameters".
            byte[] decodedData = Base64.decode(encryptedData, Base64.NO_WRAP);

            // Rejects input that holds only an IV or less. This exception is caught by the general
            // catch below and surfaces as "Decryption failed: Invalid encrypted data length".
            // Inputs of 13 to 27 bytes pass this check but are shorter than the IV plus the
            // 16-byte tag, so doFinal fails instead.
            if (decodedData.length <= 12) {
                throw new Exception("Invalid encrypted data length");
            }

            byte[] iv = new byte[12];
            System.arraycopy(decodedData, 0, iv, 0, iv.length);

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            final GCMParameterSpec spec = new GCMParameterSpec(128, iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, spec);

            // Everything after the IV, the ciphertext followed by the tag, goes to doFinal.
            // doFinal verifies the tag and throws if the key, the IV or any byte does not match.
            byte[] encryptedBytes = new byte[decodedData.length - iv.length];
            System.arraycopy(decodedData, iv.length, encryptedBytes, 0, encryptedBytes.length);

            return cipher.doFinal(encryptedBytes);
        } catch (IllegalArgumentException e) {
            LogUtils.reportErrorAsync("AESGCM", e);
            throw new Exception("Invalid decryption parameters: " + e.getMessage(), e);
        } catch (Exception e) {
            LogUtils.reportErrorAsync("AESGCM", e);
            throw new Exception("Decryption failed: " + e.getMessage(), e);
        }
    }

    public static String encryptString(String key, String data) throws Exception {
        if (key == null || key.isEmpty()) {
            return "";
        }
        // Unlike encryptBytes, an empty string is still encrypted. It yields 12 + 0 + 16 = 28
        // bytes, or 40 Base64 characters.
        if (data == null) {
            return "";
        }
        try {
            byte[] keyBytes = key.getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

            final byte[] iv = new byte[12]; //NEVER REUSE THIS IV WITH SAME KEY
            SecureRandom random = new SecureRandom();
            random.nextBytes(iv);

            final GCMParameterSpec spec = new GCMParameterSpec(128, iv);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, spec);

            // The default charset is used here and again in decryptString's new String, so text
            // only round-trips when both sides run with the same charset.
            byte[] encryptedBytes = cipher.doFinal(data.getBytes());

            byte[] encryptedData = new byte[iv.length + encryptedBytes.length];
            System.arraycopy(iv, 0, encryptedData, 0, iv.length);
            System.arraycopy(encryptedBytes, 0, encryptedData, iv.length, encryptedBytes.length);

            return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            LogUtils.reportErrorAsync("AESGCM", e);
            throw new Exception("Invalid encryption parameters: " + e.getMessage(), e);
        } catch (Exception e) {
            LogUtils.reportErrorAsync("AESGCM", e);
            throw new Exception("Encryption failed: " + e.getMessage(), e);
        }
    }

    public static String decryptString(String key, String encryptedData) throws Exception {
        if (key == null || key.isEmpty() || encryptedData == null || encryptedData.isEmpty()) {
            return "";
        }
        try {
            byte[] keyBytes = key.getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

            byte[] decodedData = Base64.decode(encryptedData, Base64.NO_WRAP);

            if (decodedData.length <= 12) {
                throw new Exception("Invalid encrypted data length");
            }

            byte[] iv = new byte[12];
            System.arraycopy(decodedData, 0, iv, 0, iv.length);

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            final GCMParameterSpec spec = new GCMParameterSpec(128, iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, spec);

            byte[] encryptedBytes = new byte[decodedData.length - iv.length];
            System.arraycopy(decodedData, iv.length, encryptedBytes, 0, encryptedBytes.length);

            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

            return new String(decryptedBytes);
        } catch (IllegalArgumentException e) {
            LogUtils.reportErrorAsync("AESGCM", e);
            throw new Exception("Invalid decryption parameters: " + e.getMessage(), e);
        } catch (Exception e) {
            LogUtils.reportErrorAsync("AESGCM", e);
            throw new Exception("Decryption failed: " + e.getMessage(), e);
        }
    }
}
