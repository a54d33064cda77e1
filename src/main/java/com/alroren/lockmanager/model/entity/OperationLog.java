/*
 * One read-only log entry: an integer operation type, its time as text and a password, filled only
 * by deserialization.
 */
package com.alroren.lockmanager.model.entity;

import java.io.Serializable;

public class OperationLog implements Serializable {
    private int operationType;
    private String operationTime;
    private String password;

    public int getOperationType() {
        return operationType;
    }

    public String getOperationTime() {
        return operationTime;
    }

    public String getPassword() {
        return password;
    }
}
