/*
 * Plain holder for one queued download: identifiers, list position, length, URL, title, downloaded
 * size and source, all set through setters with no validation.
 */
package com.obdera.frame.cwarepackage.download.entity;

/**
 * 下载队列中的一条下载
 */
public class DownloadRecord {
    private String courseName;
    private String cwid;
    private String cwareId;
    private String videoId;
    /**
     * DownloadIndex compares by its int value, so records at the same list position carry equal
     * indexes even when the index objects differ.
     */
    private DownloadIndex index;
    /**
     * Defaults to 0 until setLength is called.
     */
    private int length;
    private String videoUrl;
    private String title;
    private int downloadSize;
    private String source;

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCwid() {
        return cwid;
    }

    public void setCwid(String cwid) {
        this.cwid = cwid;
    }

    public String getCwareId() {
        return cwareId;
    }

    public void setCwareId(String cwareId) {
        this.cwareId = cwareId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public DownloadIndex getIndex() {
        return index;
    }

    public void setIndex(DownloadIndex index) {
        this.index = index;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Returns the same field as getVideoUrl, so setVideoUrl also changes what this returns.
     */
    public String getUrl() {
        return videoUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Starts at 0 and changes only through setDownloadSize; nothing here checks it against length.
     */
    public int getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
