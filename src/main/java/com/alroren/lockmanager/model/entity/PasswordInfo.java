/*
 * A read-only password with its remainCount, filled only by deserialization; a missing count stays
 * 0.
 */
package com.alroren.lockmanager.model.entity;

import java.io.Serializable;

public class PasswordInfo implements Serializable {
    private String password;
    private int remainCount;

    public String getPassword() {
        return password;
    }

    public int getRemainCount() {
        return remainCount;
    }
}
