/*
 * Read-only record of a serial number, an integer status and a retrieve time, filled only by
 * deserialization.
 */
package com.alroren.lockmanager.model.entity;

import java.io.Serializable;

public class Retrieve implements Serializable {
    private String serialNumber;
    private int status;
    private String retrieveTime;

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getStatus() {
        return status;
    }

    public String getRetrieveTime() {
        return retrieveTime;
    }
}
