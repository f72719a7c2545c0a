package com.peltevel.apps.util;

import java.security.MessageDigest;

public class MD5 {

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes of text, or an empty string on failure.
     */
    public static String encrypt(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                result.append(String.format("%02x", b & 0xff));
            }
            return result.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }
}
