/*
 * Holds one lesson's id, title, description and address together with its Chapter list and
 * ContactInfo list; three alias getters expose the id, title and contacts under other names. It is
 * Serializable, so its chapters and contacts serialize with it.
 */
package com.obdera.construcation.education.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 每节课程:章节。
 */
public class Lesson implements Serializable {
    private String lessonId;
    private String lessonTitle;
    private String lessonDescription;
    /**
     * lessonUrl has a setter but no getter in this class.
     */
    private String lessonUrl;
    /**
     * Both lists start empty; their setters replace them with the caller's lists, which the
     * getters then return directly.
     */
    private List<Chapter> chapters = new ArrayList<Chapter>();
    private List<ContactInfo> contacts = new ArrayList<ContactInfo>();

    public void setLessonUrl(String lessonUrl) {
        this.lessonUrl = lessonUrl;
    }

    public String getLessonTitle() {
        return lessonTitle;
    }

    public void setLessonTitle(String lessonTitle) {
        this.lessonTitle = lessonTitle;
    }

    public String getLessonDescription() {
        return lessonDescription;
    }

    public void setLessonDescription(String lessonDescription) {
        this.lessonDescription = lessonDescription;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    public void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
    }

    /**
     * getContacts and getContactInfos return the same list object, so edits through either show in
     * both.
     */
    public List<ContactInfo> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactInfo> contacts) {
        this.contacts = contacts;
    }

    /** SelectCityActivity 的叫法：ProjectID 即 lessonId. */
    public String getPageUrl() {
        return lessonId;
    }

    /** SelectCityActivity 的叫法：RegionalAreaID 即 lessonTitle. */
    public String getTitle() {
        return lessonTitle;
    }

    /** SelectCityActivity 的叫法. */
    public List<ContactInfo> getContactInfos() {
        return contacts;
    }
}
