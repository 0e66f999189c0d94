/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits; stringToMD5 does the
 * same.
 */
package com.ixnotix.jicengyisheng.utils;

import java.security.MessageDigest;

/**
 * MD5（小写十六进制）
 */
public class GetMD5 {
    public static String getMD5(String str) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff keeps a negative byte from sign-extending, so -1 prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String stringToMD5(String str) {
        return getMD5(str);
    }
}
