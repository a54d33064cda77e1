/*
 * Three read-only strings, sno, uid and auth; with no setters or constructor, only deserialization
 * fills them.
 */
package com.alroren.lockmanager.model.entity;

import java.io.Serializable;

public class LockNfc implements Serializable {
    private String sno;
    private String uid;
    private String auth;

    public String getSno() {
        return sno;
    }

    public String getUid() {
        return uid;
    }

    public String getAuth() {
        return auth;
    }
}
