/*
 * Holds one attachment's id, address and type as plain strings, and is Serializable so it can
 * travel inside a Chapter's attachment list.
 */
package com.obdera.construcation.education.entity;

import java.io.Serializable;

/**
 * @描述: 附件
 */
public class Attachment implements Serializable {
    /**
     * The id can be set but has no getter in this class.
     */
    private String attachmentId;
    private String attachmentUrl;
    private String attachmentType;

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }
}
