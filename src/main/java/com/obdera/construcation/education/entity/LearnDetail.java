/*
 * Records one study session: its times, score, status, progress texts and the QuestionRecord list
 * for its questions. The alias block at the end maps other names onto the same fields, for example
 * setCourseId writes sessionId and setCwId writes status, so each alias and its original overwrite
 * each other. Only courseName, forumId and lastUpdateTime are separate fields.
 */
package com.obdera.construcation.education.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 学习详情
 */
public class LearnDetail implements Serializable {

    /**
     * Every field is a string, including scores and times, so any arithmetic needs parsing by the
     * caller.
     */
    private String sessionId ;
    private String startTime ;
    private String endTime ;
    private String finalScore ;
    private String remark ;
    private String status ;
    private String reviewer ;
    private String comment ;
    private String feedback ;
    private String progress ;
    private String lastAccess ;
    private String totalTime ;
    /**
     * Starts as an empty list; setQuestions stores the caller's list as given.
     */
    private List<QuestionRecord> questions = new ArrayList<>();

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getStatus() {
        return status;
    }

    public List<QuestionRecord> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionRecord> questions) {
        this.questions = questions;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getLastAccess() {
        return lastAccess;
    }

    public void setLastAccess(String lastAccess) {
        this.lastAccess = lastAccess;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFinalScore() {
        return finalScore;
    }

    public void setReviewer(String reviewer) {
        this.reviewer = reviewer;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setFinalScore(String finalScore) {
        this.finalScore = finalScore;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    // Names other files call the members above by.
    private String courseName;
    private String forumId;
    private String lastUpdateTime;

    /**
     * Same storage as sessionId: setCourseId("42") makes getSessionId return "42" as well.
     */
    public String getCourseId() {
        return sessionId;
    }

    public void setCourseId(String value) {
        this.sessionId = value;
    }

    /**
     * cwId lives in status, so setStatus and setCwId overwrite each other.
     */
    public String getCwId() {
        return status;
    }

    public void setCwId(String value) {
        this.status = value;
    }

    /**
     * getCourseTitle, setCourseTitle and getCwareName all use progress, so after
     * setProgress("50%") the course title also reads "50%".
     */
    public String getCourseTitle() {
        return progress;
    }

    public void setCourseTitle(String value) {
        this.progress = value;
    }

    public String getCwareName() {
        return progress;
    }

    /**
     * The course subtitle is stored in lastAccess.
     */
    public String getCourseSubTitle() {
        return lastAccess;
    }

    public void setCourseSubTitle(String value) {
        this.lastAccess = value;
    }

    /**
     * getTotalStudyTime and getScore both return totalTime, so the score reads the same string as
     * the total study time, not finalScore.
     */
    public String getTotalStudyTime() {
        return totalTime;
    }

    public void setTotalStudyTime(String value) {
        this.totalTime = value;
    }

    public String getScore() {
        return totalTime;
    }

    /**
     * The three last-video setters write remark, reviewer and feedback in that order, and none of
     * these fields has a getter in this class.
     */
    public void setLastVideoId(String value) {
        this.remark = value;
    }

    public void setLastVideoTime(String value) {
        this.reviewer = value;
    }

    public void setLastVideoType(String value) {
        this.feedback = value;
    }

    /**
     * End date and endTime are one field.
     */
    public String getEndDate() {
        return endTime;
    }

    public void setEndDate(String value) {
        this.endTime = value;
    }

    /**
     * From here on each getter and setter pair has its own field, independent of the fields above.
     */
    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String value) {
        this.courseName = value;
    }

    public String getForumId() {
        return forumId;
    }

    public void setForumId(String value) {
        this.forumId = value;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String value) {
        this.lastUpdateTime = value;
    }
}
