/*
 * Describes one resource by ten string fields, namely id, name, address, type, size, format,
 * version, hash, date and owner, each with a getter and a setter. Sizes and dates are strings, so
 * callers parse them. getUserId at the end reads resourceFormat, so setResourceFormat also sets
 * the user id.
 */
package com.obdera.construcation.education.entity;

import java.io.Serializable;

/**
 * @描述: 资源信息
 */
public class ResourceInfo implements Serializable {
    /**
     * All fields start null, and nothing here validates or converts them.
     */
    private String resourceId;
    private String resourceName;
    private String resourceUrl;
    private String resourceType;
    private String resourceSize;
    private String resourceFormat;
    private String resourceVersion;
    private String resourceHash;
    private String resourceDate;
    private String resourceOwner;

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceSize() {
        return resourceSize;
    }

    public void setResourceSize(String resourceSize) {
        this.resourceSize = resourceSize;
    }

    public String getResourceHash() {
        return resourceHash;
    }

    public void setResourceHash(String resourceHash) {
        this.resourceHash = resourceHash;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * This value also serves as the user id: setResourceFormat("u7") makes getUserId return "u7".
     */
    public String getResourceFormat() {
        return resourceFormat;
    }

    public void setResourceFormat(String resourceFormat) {
        this.resourceFormat = resourceFormat;
    }

    public String getResourceVersion() {
        return resourceVersion;
    }

    public void setResourceVersion(String resourceVersion) {
        this.resourceVersion = resourceVersion;
    }

    public String getResourceDate() {
        return resourceDate;
    }

    public void setResourceDate(String resourceDate) {
        this.resourceDate = resourceDate;
    }

    public String getResourceOwner() {
        return resourceOwner;
    }

    public void setResourceOwner(String resourceOwner) {
        this.resourceOwner = resourceOwner;
    }

    /** SplashActivity 的叫法：UserID 存在 resourceFormat. */
    public String getUserId() {
        return resourceFormat;
    }
}
