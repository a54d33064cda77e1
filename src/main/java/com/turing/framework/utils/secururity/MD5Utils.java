/*
 * Computes MD5 hex digests of strings; ACache uses them as file names.
 */
package com.turing.framework.utils.secururity;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests.
 */
public class MD5Utils {

    /** The MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits. */
    public static String signature(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // text must not be null, or getBytes throws.
            byte[] hash = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking each nibble with 0xf drops the sign extension of negative bytes; for
                // example, byte -1 (0xff) gives the digits f and f.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
