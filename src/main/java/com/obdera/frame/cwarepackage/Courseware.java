/*
 * Extends CwareItem with a media type, a percent and two flags. It exposes CwareItem's fields
 * under alternative getter and setter names, so callers using either naming read and write the
 * same fields.
 */
package com.obdera.frame.cwarepackage;

/**
 * 课件（讲座）的通用属性；下载属性在CwareItem中
 */
public class Courseware extends CwareItem {
    /**
     * 媒体类型：0 视频，1 音频，2 按下载设置
     */
    private int mediaType;
    private int percent;
    private boolean hasPosition;
    private boolean complete;

    public String getId() {
        return getVideoId();
    }

    public String getDownloadId() {
        return getVideoId();
    }

    public String getDisplayName() {
        return getVideoName();
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Returns the same value as getMediaType, not CwareItem's length field.
     */
    public int getType() {
        return mediaType;
    }

    public int getDownloadStatus() {
        return getState();
    }

    public void setDownloadStatus(int status) {
        setState(status);
    }

    public int getDownloadState() {
        return getState();
    }

    public void setDownloadState(int state) {
        setState(state);
    }

    public int getDownloadedSize() {
        return getDownloadSize();
    }

    /**
     * All the size setters and getters share CwareItem's size field.
     */
    public void setFileSize(int size) {
        setSize(size);
    }

    public int getTotalSize() {
        return getSize();
    }

    public void setSavePath(String savePath) {
        setLocalPath(savePath);
    }

    public void setSaveDir(String saveDir) {
        // Writes the same localPath as setSavePath, so whichever is called last wins.
        setLocalPath(saveDir);
    }

    /**
     * -1 表示尚未开始下载
     */
    public int getDownloadFlag() {
        // State 0 becomes -1; any other state, for example 3, is returned as it is.
        return getState() == 0 ? -1 : getState();
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public boolean isHasPosition() {
        return hasPosition;
    }

    public void setHasPosition(boolean hasPosition) {
        this.hasPosition = hasPosition;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
