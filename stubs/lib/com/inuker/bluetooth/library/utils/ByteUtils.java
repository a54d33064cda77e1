/*
 * Stands in for BluetoothKit (com.inuker.bluetooth.library), which no registry serves: bytes as
 * text.
 */
package com.inuker.bluetooth.library.utils;

public class ByteUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Two upper-case hex digits a byte, e.g. {0x3c, 0x0e} gives "3C0E"; null gives "". */
    public static String byteToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
            }
        }
        return sb.toString();
    }
}
