/*
 * Serializable holder for one Bluetooth lock's state: the scan result that found it, its GATT
 * profile, whether it is registered and connected, and a battery reading. It has no logic of its
 * own; each field is set and read through plain accessors, and the int and boolean fields start at
 * 0 and false.
 */
package com.alroren.lockmanager.model.entity;

import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;

import java.io.Serializable;

public class BleLock implements Serializable {

    private boolean isReg;
    private boolean isConnected;
    private int battery;
    private SearchResult device;
    private BleGattProfile profile;

    public boolean isReg() {
        return isReg;
    }

    public void setReg(boolean reg) {
        isReg = reg;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public SearchResult getDevice() {
        return device;
    }

    public void setDevice(SearchResult device) {
        this.device = device;
    }

    public BleGattProfile getProfile() {
        return profile;
    }

    public void setProfile(BleGattProfile profile) {
        this.profile = profile;
    }
}
