/*
 * Hashes UTF-8 text with MD5 into lower-case hex, with a 16-character form cut from the middle of
 * the 32-character one.
 */
package com.zalvivel.lfys.util;

import java.security.MessageDigest;

/**
 * MD5摘要，结果为小写十六进制
 */
public class Md5Util {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 32位MD5
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((str == null ? "" : str).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking after the shift handles negative bytes, for example -91 (0xA5) becomes
                // "a5".
                sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 16位MD5（32位结果的第9到24位）
     */
    public static String md5_16(String str) {
        String md5 = md5(str);
        // Only the failure result "" is shorter than 24 characters, and it is returned as is.
        if (md5.length() < 24) {
            return md5;
        }
        return md5.substring(8, 24);
    }
}
