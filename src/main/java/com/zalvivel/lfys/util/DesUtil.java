/*
 * Encrypts and decrypts text with DES in ECB mode and passes the ciphertext as single-line Base64.
 * Both directions build their key through getKey and turn every failure into "". A wrong key or
 * corrupt input therefore looks the same to the caller as an empty result.
 */
package com.zalvivel.lfys.util;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密(DES/ECB/PKCS5Padding)，密文为不换行的Base64字符串。
 * 密钥取密钥字符串的UTF-8字节，不足8字节时在右边补0。
 */
public class DesUtil {
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final String CHARSET = "UTF-8";

    /**
     * 加密，失败时返回""
     */
    public static String encrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
            // Null data is encrypted as the empty string rather than failing.
            byte[] result = cipher.doFinal((data == null ? "" : data).getBytes(CHARSET));
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 解密，失败时返回""（不会返回null）
     */
    public static String decrypt(String data, String key) {
        if (data == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(key));
            byte[] result = cipher.doFinal(Base64.decode(data.trim(), Base64.DEFAULT));
            return new String(result, CHARSET);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static SecretKey getKey(String key) throws Exception {
        byte[] bytes = (key == null ? "" : key).getBytes(CHARSET);
        // A key such as "abc" (3 bytes) gets five zero bytes appended. Keys longer than 8 bytes
        // are passed whole, and DESKeySpec uses only their first 8 bytes.
        if (bytes.length < 8) {
            bytes = Arrays.copyOf(bytes, 8);
        }
        DESKeySpec spec = new DESKeySpec(bytes);
        return SecretKeyFactory.getInstance("DES").generateSecret(spec);
    }
}
