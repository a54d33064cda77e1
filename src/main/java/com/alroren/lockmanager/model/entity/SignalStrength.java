/*
 * Gives each signal level a mipmap icon and a colour resource. Each constant's ordinal equals its
 * level, so a level from calculateSignalLevel can index values(); that holds only while the five
 * constants keep this order and count.
 */
package com.alroren.lockmanager.model.entity;

import com.alroren.lockmanager.R;

/**
 * Signal levels as WiFiUtils.calculateSignalLevel(rssi, 5) returns them, weakest first, each
 * with its icon and colour.
 */
public enum SignalStrength {
    VERY_WEAK(R.mipmap.ic_signal_0, R.color.signal_0),
    WEAK(R.mipmap.ic_signal_1, R.color.signal_1),
    MEDIUM(R.mipmap.ic_signal_2, R.color.signal_2),
    STRONG(R.mipmap.ic_signal_3, R.color.signal_3),
    VERY_STRONG(R.mipmap.ic_signal_4, R.color.signal_4);

    private final int imageResource;
    private final int colorResource;

    SignalStrength(int imageResource, int colorResource) {
        this.imageResource = imageResource;
        this.colorResource = colorResource;
    }

    public int imageResource() {
        return imageResource;
    }

    public int colorResource() {
        return colorResource;
    }
}
