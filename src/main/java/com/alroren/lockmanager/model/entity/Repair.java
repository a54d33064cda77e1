/*
 * A repair request: description and the contact fields are set by the app, while repairTime has
 * only a getter and is filled only by deserialization. The contact fields have setters but no
 * getters.
 */
package com.alroren.lockmanager.model.entity;

import java.io.Serializable;

public class Repair implements Serializable {
    private String description;
    private String contactPerson;
    private String contactPhone;
    private String contactAddress;
    private String repairTime;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public String getRepairTime() {
        return repairTime;
    }
}
