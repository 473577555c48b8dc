package com.obdera.construcation.education.entity;

import com.obdera.frame.cwarepackage.Courseware;

import java.io.Serializable;

/**
 * 讲座(视频)实体类
 */
public class Lecture extends Courseware implements Serializable {
    /**
     * Progress lives in lectureProgress, which overrides the Courseware accessors. PageNavigator
     * sets it to 0, to 1, or to a saved position.
     */
    private String lectureTitle;
    private String lectureDuration;
    private String lectureFormat;
    private String videoUrl;
    private String coverUrl;
    private String transcriptUrl;
    private boolean preview;
    private int position;
    /**
     * PageNavigator.openPage writes summary or description text here, and getContentUrl reads it
     * back.
     */
    private String lectureSummary;
    private String lectureState = "0";
    /**
     * -1 until any progress is set.
     */
    private int lectureProgress = -1 ;
    private boolean locked = false;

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

    public String getLectureDuration() {
        return lectureDuration;
    }

    public void setLectureDuration(String lectureDuration) {
        this.lectureDuration = lectureDuration;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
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

    @Override
    public int getProgress()
    {
        return lectureProgress;
    }

    @Override
    public void setProgress(int lectureProgress)
    {
        this.lectureProgress = lectureProgress;
    }
}
