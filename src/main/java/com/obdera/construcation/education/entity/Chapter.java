/*
 * Serializable holder of a chapter title and its Attachment list; getId returns the same title, so
 * changing the title changes the id.
 */
package com.obdera.construcation.education.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 所有附件
 */
public class Chapter implements Serializable {
    /**
     * Starts empty rather than null; setAttachments stores the caller's list itself.
     */
    private List<Attachment> attachments = new ArrayList<Attachment>();
    private String chapterTitle;

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    /** SelectCityActivity 的叫法：登录类型即 chapterTitle. */
    public String getId() {
        return chapterTitle;
    }
}
