/*
 * Serializable lock record, filled by Gson and passed between screens as the "lock" intent extra.
 * Gson matches fields by name, except for the two remaining-count fields whose JSON keys differ
 * from their Java names. Only accessors follow, with no validation of any value.
 */
package com.alroren.lockmanager.model.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Lock implements Serializable{
    private int lockId;
    private String lockName;
    private String serialNumber;
    private String registerCode;
    /**
     * Gson reads and writes this count under the JSON key unLockRemainCount, so renaming the field
     * keeps the mapping; the accessor names follow the field, not the key.
     */
    @SerializedName("unLockRemainCount")
    private int getCodeTimes;
    /**
     * Likewise, resetCodeTimes is bound to the JSON key resetRemainCount.
     */
    @SerializedName("resetRemainCount")
    private int resetCodeTimes;
    private int lockType;
    private int status;

    public int getLockId() {
        return lockId;
    }

    public void setLockId(int lockId) {
        this.lockId = lockId;
    }

    public String getLockName() {
        return lockName;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }

    public int getGetCodeTimes() {
        return getCodeTimes;
    }

    public void setGetCodeTimes(int getCodeTimes) {
        this.getCodeTimes = getCodeTimes;
    }

    public int getResetCodeTimes() {
        return resetCodeTimes;
    }

    public void setResetCodeTimes(int resetCodeTimes) {
        this.resetCodeTimes = resetCodeTimes;
    }

    public int getLockType() {
        return lockType;
    }

    public void setLockType(int lockType) {
        this.lockType = lockType;
    }

    @Override
    public String toString() {
        // Prints only the id, name, serial number and register code; the two counts, lockType and
        // status are left out, so two locks differing only in status print the same text.
        return "Lock{" +
                "lockId=" + lockId +
                ", lockName='" + lockName + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", registerCode='" + registerCode + '\'' +
                '}';
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
