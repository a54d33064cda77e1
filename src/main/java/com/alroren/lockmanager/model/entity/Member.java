/*
 * Profile fields of a user; AppCacheInfo keeps the signed-in one as Gson JSON, so renaming a field
 * changes its stored key and a saved profile loses that value on the next read.
 */
package com.alroren.lockmanager.model.entity;

import java.io.Serializable;

public class Member implements Serializable {
    /**
     * userId has no getter or setter, so it is set only through deserialization and carried along
     * when the object is saved again.
     */
    private int userId;
    private String userName;
    private String userPhone;
    private String userMail;
    private String company;
    private String address;
    /**
     * Read-only through isAdmin; a value missing from the JSON leaves it false.
     */
    private boolean admin;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserMail() {
        return userMail;
    }

    public void setUserMail(String userMail) {
        this.userMail = userMail;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isAdmin() {
        return admin;
    }
}
