package com.ixlatix.locksdk.Utils;

public class ByteUtil {

    public static int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Hex text to bytes, two digits a byte ("0A1B" gives {0x0A, 0x1B}).
     *
     * @throws IllegalArgumentException when the text has an odd length or a character that is
     *                                  not a hex digit
     */
    public static byte[] toBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd hex length: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not hex: " + hex);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
