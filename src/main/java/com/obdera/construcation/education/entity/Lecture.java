/*
 * Models one lecture video as a Courseware subclass, holding its titles, media addresses in plain,
 * zip and HD forms, and playback bookkeeping. The second field block is filled from a chapter
 * response and read by PageNavigator through aliases: getSummary gives the video address,
 * getDescription the audio address, and lectureSummary holds whichever address
 * PageNavigator.openPage picked. getProgress and setProgress override Courseware so that progress
 * is kept in lectureProgress here.
 */
package com.obdera.construcation.education.entity;

import com.obdera.frame.cwarepackage.Courseware;

import java.io.Serializable;

/**
 * 讲座(视频)实体类
 */
public class Lecture extends Courseware implements Serializable {
    private String lectureTitle;
    private String lectureDuration;
    private String lectureFormat;
    private String videoUrl;
    private String coverUrl;
    private String transcriptUrl;
    private boolean preview;
    private int position;
    private String lectureSummary;
    /**
     * lectureProgress starts at -1 and is what getProgress returns, so -1 marks a lecture whose
     * progress was never set; PageNavigator.openPage later stores 0, 1 or a position there.
     */
    private String lectureState = "0";
    private int lectureProgress = -1 ;
    private boolean locked = false;

    /**
     * Set by PageNavigator.openPage to the chosen video or audio address, and read back by its
     * getContentUrl.
     */
    public String getLectureSummary() {
        return lectureSummary;
    }

    public void setLectureSummary(String lectureSummary) {
        this.lectureSummary = lectureSummary;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setLectureFormat(String lectureFormat) {
        this.lectureFormat = lectureFormat;
    }

    public String getLectureTitle() {
        return lectureTitle;
    }

    public void setLectureTitle(String lectureTitle) {
        this.lectureTitle = lectureTitle;
    }

    /**
     * setLectureDuration also changes what getCourseDescription returns, since both use this
     * field.
     */
    public String getLectureDuration() {
        return lectureDuration;
    }

    public void setLectureDuration(String lectureDuration) {
        this.lectureDuration = lectureDuration;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setTranscriptUrl(String transcriptUrl) {
        this.transcriptUrl = transcriptUrl;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    // Values of the chapter response (CoursewareParser) and their readers' names.
    private String nodeId; // NodeID, the lecture (video) id
    private String videoLink; // videourl, encrypted until decrypted with the device id
    private String audioUrl; // audiourl, likewise
    private String lectureName; // title
    private String videoName;
    private String videoZipUrl;
    private String audioZipUrl;
    private String videoHdZipUrl;
    private String videoHdUrl;
    private int duration; // source type: 1 = a local (downloaded) file

    public void setNodeId(String nodeId) { this.nodeId = nodeId; }
    /**
     * setNodeId and setVideoId write the same field, which getVideoId and getLectureId both read.
     */
    public void setVideoId(String videoId) { this.nodeId = videoId; }
    public String getVideoId() { return nodeId; }
    public String getLectureId() { return nodeId; }
    public void setVideoLink(String videoLink) { this.videoLink = videoLink; }
    public String getVideoLink() { return videoLink; }
    /**
     * Same value as getVideoLink and getSummary.
     */
    public String getEncryptedMediaUrl() { return videoLink; }
    public void setAudioUrl(String audioUrl) { this.audioUrl = audioUrl; }
    public String getAudioUrl() { return audioUrl; }
    public String getEncryptedUrl() { return audioUrl; } // VideoActivity stores it as the audio path
    public void setLectureName(String lectureName) { this.lectureName = lectureName; }
    public String getLectureName() { return lectureName; }
    public String getTitle() { return videoName; } // the name the lecture lists show
    public void setVideoName(String videoName) { this.videoName = videoName; }
    public String getVideoName() { return videoName; }
    public void setVideoZipUrl(String videoZipUrl) { this.videoZipUrl = videoZipUrl; }
    public String getVideoZipUrl() { return videoZipUrl; }
    public void setAudioZipUrl(String audioZipUrl) { this.audioZipUrl = audioZipUrl; }
    public String getAudioZipUrl() { return audioZipUrl; }
    public void setVideoHdZipUrl(String videoHdZipUrl) { this.videoHdZipUrl = videoHdZipUrl; }
    public String getVideoHdZipUrl() { return videoHdZipUrl; }
    public void setVideoHdUrl(String videoHdUrl) { this.videoHdUrl = videoHdUrl; }
    public String getVideoHdUrl() { return videoHdUrl; }
    public String getCoverUrl() { return coverUrl; }
    /** The chapter id (stored in lectureDuration by the parser). */
    public String getCourseDescription() { return lectureDuration; }
    /** Video address: what the player opens in video mode (PageNavigator.openPage). */
    public String getSummary() { return videoLink; }
    /** Audio address: what the player opens in audio mode. */
    public String getDescription() { return audioUrl; }
    /**
     * Delegates to the inherited local path, so name and local path are one value.
     */
    public void setName(String name) { setLocalPath(name); }
    public String getName() { return getLocalPath(); } // DownloadVideoActivity sets it as the save path
    /**
     * Read by PageNavigator.getDuration and getSourceType as the source type.
     */
    public void setDuration(int duration) { this.duration = duration; }
    public int getDuration() { return duration; }

    /**
     * Returns -1 until setProgress has run.
     */
    @Override
    public int getProgress()
    {
        return lectureProgress;
    }

    /**
     * PageNavigator.setProgress writes here; its video case stores 0 and its audio case 1.
     */
    @Override
    public void setProgress(int lectureProgress)
    {
        this.lectureProgress = lectureProgress;
    }
}
