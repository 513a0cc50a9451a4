/*
 * Hashes text, taken as its UTF-8 bytes, or raw bytes with MD5 and returns 32 lower-case hex
 * characters through StringUtils.
 */
package com.misarel.happyfish.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public class MD5Helper {
    public static String MD5(String text) {
        return getMD5OfBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String getMD5OfBytes(byte[] bytes) {
        try {
            return StringUtils.toHexString(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
