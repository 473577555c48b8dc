/*
 * Serializable data holder for one downloadable courseware entry, with plain getters and setters.
 * It carries the identifiers and name, the video, link and audio addresses, a local path and local
 * flag, and the download state, chosen media type and size counters.
 */
package com.obdera.frame.cwarepackage;

import java.io.Serializable;

/**
 * 可下载的课件条目
 */
public class CwareItem implements Serializable {
    private String videoId;
    /**
     * Also returned by getTitle.
     */
    private String videoName;
    private String videoUrl;
    private String videoLink;
    private String audioUrl;
    /**
     * Courseware maps both its save path and its save directory onto this one field.
     */
    private String localPath;
    private boolean local;
    /**
     * 下载状态：0 未下载，1 已完成，3 下载中，4 暂停/重试
     */
    private int state;
    /**
     * 下载的媒体类型（0 视频，1 音频），UrlResolver据此取地址
     */
    private int length;
    /**
     * downloadSize, size and progress are ints, so each holds at most Integer.MAX_VALUE.
     * Courseware reads the first two through getDownloadedSize and getTotalSize.
     */
    private int downloadSize;
    private int size;
    private int progress;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    /**
     * Alias of getVideoName; there is no separate title field.
     */
    public String getTitle() {
        return videoName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * A plain flag; nothing here derives it from localPath.
     */
    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
