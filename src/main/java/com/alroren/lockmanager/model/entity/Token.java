/*
 * Read-only login answer: a token string and a numeric user id, set only by deserialization.
 */
package com.alroren.lockmanager.model.entity;

import java.io.Serializable;

public class Token implements Serializable {
    private String token;
    private int userId;

    public String getToken() {
        return token;
    }

    public int getUserId() {
        return userId;
    }
}
