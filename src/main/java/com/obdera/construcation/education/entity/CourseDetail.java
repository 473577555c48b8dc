/*
 * Describes one course through its text fields, two counters and the Lecture list it contains. The
 * alias block at the end adds accessors under other names, and most of them read or write the same
 * fields as the first half rather than fields of their own, so setCwareName and setCourseTitle
 * overwrite each other. Only cwId, classId, isOpen, cwareSubjectId and cwareClassId have storage
 * of their own.
 */
package com.obdera.construcation.education.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 课程详情
 */
public class CourseDetail implements Serializable {

    private String courseId;
    private String courseTitle;
    private String courseCover;
    private String courseIntro;
    private String courseTeacher;
    private String courseLevel;
    private String courseStatus;
    private String courseDuration;
    private String courseCreated;
    private String courseUrl;
    private String courseImage;
    private String courseDescription;
    /**
     * Both counters default to 0; this class declares getters but no setters for them.
     */
    private int studyCount ;
    private int totalPages;
    /**
     * Starts as an empty ArrayList; setLectures replaces it with the caller's list, which may be
     * null.
     */
    private List<Lecture> lectures = new ArrayList<>();

    public List<Lecture> getLectures() {
        return lectures;
    }

    public void setLectures(List<Lecture> lectures) {
        this.lectures = lectures;
    }

    public String getCourseImage() {
        return courseImage;
    }

    public void setCourseImage(String courseImage) {
        this.courseImage = courseImage;
    }

    public String getCourseDescription() {
        return courseDescription;
    }

    public void setCourseDescription(String courseDescription) {
        this.courseDescription = courseDescription;
    }

    public void setCourseUrl(String courseUrl) {
        this.courseUrl = courseUrl;
    }

    public int getStudyCount() {
        return studyCount;
    }


    public int getTotalPages() {
        return totalPages;
    }



    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getCourseCover() {
        return courseCover;
    }

    public void setCourseCover(String courseCover) {
        this.courseCover = courseCover;
    }

    public String getCourseIntro() {
        return courseIntro;
    }

    public String getCourseTeacher() {
        return courseTeacher;
    }

    public String getCourseLevel() {
        return courseLevel;
    }

    public void setCourseLevel(String courseLevel) {
        this.courseLevel = courseLevel;
    }

    public String getCourseStatus() {
        return courseStatus;
    }

    public void setCourseStatus(String courseStatus) {
        this.courseStatus = courseStatus;
    }

    public String getCourseDuration() {
        return courseDuration;
    }

    public String getCourseCreated() {
        return courseCreated;
    }

    public void setCourseCreated(String courseCreated) {
        this.courseCreated = courseCreated;
    }

    // Names other files call the members above by.
    private String cwId;
    private String classId;
    private String isOpen;
    private String cwareSubjectId;
    private String cwareClassId;

    /**
     * Shares storage with courseDescription: setCwareId("c1") makes getCourseDescription,
     * getCwareId and getChapterId all return "c1".
     */
    public String getCwareId() {
        return courseDescription;
    }

    public void setCwareId(String value) {
        this.courseDescription = value;
    }

    public String getChapterId() {
        return courseDescription;
    }

    /**
     * getCwareName, getCwareTitle and both their setters all use courseTitle, so the last write
     * through any of the three setters wins.
     */
    public String getCwareName() {
        return courseTitle;
    }

    public void setCwareName(String value) {
        this.courseTitle = value;
    }

    public String getCwareTitle() {
        return courseTitle;
    }

    public void setCwareTitle(String value) {
        this.courseTitle = value;
    }

    /**
     * Returns courseImage, so the order value is whatever string was stored as the image.
     */
    public String getCwareOrder() {
        return courseImage;
    }

    /**
     * Same field as setCourseUrl; this pair is the only reader of courseUrl.
     */
    public String getPathUrl() {
        return courseUrl;
    }

    public void setPathUrl(String value) {
        this.courseUrl = value;
    }

    /**
     * Reads courseTeacher, which has no setter in this class.
     */
    public String getTeacherName() {
        return courseTeacher;
    }

    public String getCwId() {
        return cwId;
    }

    public void setCwId(String value) {
        this.cwId = value;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String value) {
        this.classId = value;
    }

    /**
     * getIsOpen and getOpenFlag both read isOpen, which is kept as a string rather than a boolean.
     */
    public String getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(String value) {
        this.isOpen = value;
    }

    public String getOpenFlag() {
        return isOpen;
    }

    /**
     * Only getters exist for these two fields in this class, and they start null.
     */
    public String getCwareSubjectId() {
        return cwareSubjectId;
    }

    public String getCwareClassId() {
        return cwareClassId;
    }
}
