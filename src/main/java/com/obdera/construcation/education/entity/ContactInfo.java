/*
 * Carries one contact's name, phone and email as plain strings; Lesson keeps a list of these, and
 * Serializable lets that list travel with the Lesson.
 */
package com.obdera.construcation.education.entity;

import java.io.Serializable;

/**
 * @描述: 联系方式
 */
public class ContactInfo implements Serializable {
    /**
     * All three fields start null until their setters run.
     */
    private String contactName;
    private String contactPhone;
    private String contactEmail;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }
}
