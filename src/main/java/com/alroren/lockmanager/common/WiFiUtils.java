package com.alroren.lockmanager.common;

/**
 * Signal level of a received signal strength.
 */
public class WiFiUtils {

    private static final int MIN_RSSI = -100;
    private static final int MAX_RSSI = -55;

    /**
     * Maps rssi (dBm) to a level from 0 to numLevels - 1: MIN_RSSI and below is 0, MAX_RSSI and
     * above is the top level, linear in between.
     */
    public static int calculateSignalLevel(int rssi, int numLevels) {
        if (rssi <= MIN_RSSI) {
            return 0;
        } else if (rssi >= MAX_RSSI) {
            return numLevels - 1;
        } else {
            float inputRange = MAX_RSSI - MIN_RSSI;
            float outputRange = numLevels - 1;
            return (int) ((rssi - MIN_RSSI) * outputRange / inputRange);
        }
    }
}
