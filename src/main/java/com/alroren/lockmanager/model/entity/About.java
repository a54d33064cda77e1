/*
 * Read-only contact details: email, phone and WeChat account. With no setters or constructor, only
 * reflective or Java deserialization fills the fields.
 */
package com.alroren.lockmanager.model.entity;

import java.io.Serializable;

public class About implements Serializable {
    private String emailAddress;
    private String phoneNumber;
    private String wechatAccount;

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getWechatAccount() {
        return wechatAccount;
    }
}
