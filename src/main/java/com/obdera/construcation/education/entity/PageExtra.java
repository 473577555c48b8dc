/*
 * Holds the current course and page context in static fields shared across the app, plus the list
 * of open activities. Parcelable is built over those statics: writeToParcel writes nine strings
 * and one boolean, and the Parcel constructor reads them back into the same static fields, so
 * unparceling overwrites the global state instead of filling a separate object. The alias getters
 * at the end read the same statics under other names.
 */
package com.obdera.construcation.education.entity;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

import java.util.ArrayList;

/**
 * @描述: 上课页面实体类。
 */
public class PageExtra implements Parcelable {
    public static String courseId = "";//课程ID
    public static String courseName = "";//课程name
    public static String pageId = "";// 每个节点页面
    public static String pageName = "";//当前页名称
    public static String pageUrl = "";//节点页URL
    public static String title = "";
    public static String subtitle = "";
    public static String pageType = "";
    public static String pageStatus = "";
    public static boolean isFinished = false; //是否学完
    /**
     * activityStack and currentActivity are never written to the Parcel, so they exist only in
     * this process.
     */
    public static ArrayList<Activity> activityStack = new ArrayList<Activity>();//当前页面栈
    public static Activity currentActivity;

    public PageExtra(Parcel in) {
        // The array must have the 9 slots writeToParcel wrote, because Parcel.readStringArray
        // throws when the lengths differ; the order below must match the order there.
        String[] args = new String[9];
        in.readStringArray(args);
        courseId = args[0];
        courseName = args[1];
        pageId = args[2];
        pageName = args[3];
        pageUrl = args[4];
        title = args[5];
        pageType = args[6];
        pageStatus = args[7];
        subtitle = args[8];
        // One-element array mirrors the single boolean written after the strings.
        boolean[] values = new boolean[1];
        in.readBooleanArray(values);
        isFinished = values[0];
    }

    /**
     * Each createFromParcel call runs the constructor above and so resets every static string and
     * isFinished.
     */
    public static final Creator<PageExtra> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<PageExtra>() {

        @Override
        public PageExtra createFromParcel(Parcel source, ClassLoader loader) {
            return new PageExtra(source);
        }

        @Override
        public PageExtra[] newArray(int size) {
            return new PageExtra[size];
        }

    });

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // subtitle goes last, after pageStatus; keep this order in step with the constructor's
        // reads.
        String[] args = new String[]{ courseId, courseName, pageId, pageName, pageUrl, title, pageType, pageStatus, subtitle };
        dest.writeStringArray(args);
        boolean[] values = new boolean[] { isFinished };
        dest.writeBooleanArray(values);
    }

    public static String getPageType() {
        return pageType;
    }

    public static void setPageType(String pageType) {
        PageExtra.pageType = pageType;
    }

    public static void setPageStatus(String pageStatus) {
        PageExtra.pageStatus = pageStatus;
    }

    public static String getCourseId() {
        return courseId;
    }

    public static void setCourseId(String courseId) {
        PageExtra.courseId = courseId;
    }

    public static String getCourseName() {
        return courseName;
    }

    public static void setCourseName(String courseName) {
        PageExtra.courseName = courseName;
    }

    public static String getPageId() {
        return pageId;
    }

    public static void setPageId(String pageId) {
        PageExtra.pageId = pageId;
    }

    public static String getPageName() {
        return pageName;
    }

    public static void setPageName(String pageName) {
        PageExtra.pageName = pageName;
    }

    public static String getPageUrl() {
        return pageUrl;
    }

    public static void setPageUrl(String pageUrl) {
        PageExtra.pageUrl = pageUrl;
    }

    public static String getTitle() {
        return title;
    }

    public static void setTitle(String title) {
        PageExtra.title = title;
    }

    public static void setSubtitle(String subtitle) {
        PageExtra.subtitle = subtitle;
    }

    // Names other files use for the members above: uid, area (title), project (pageUrl), batch
    // (pageType) and area group (pageName).
    public static ArrayList<Activity> activityList = activityStack;

    /**
     * activityList above starts as the same ArrayList object as activityStack, so additions show
     * in both unless either field is reassigned; getUserId, getUid and getPlatAccount all return
     * courseId.
     */
    public static String getUserId() {
        return courseId;
    }

    public static String getUid() {
        return courseId;
    }

    public static String getPlatAccount() {
        return courseId;
    }

    /**
     * Three aliases for title: setTitle changes getSiteId, getMajorId and getEduSubjectId
     * together.
     */
    public static String getSiteId() {
        return title;
    }

    public static String getMajorId() {
        return title;
    }

    public static String getEduSubjectId() {
        return title;
    }

    /**
     * getPlatformId, getSubjectId and getVideoPointId all read pageUrl.
     */
    public static String getPlatformId() {
        return pageUrl;
    }

    public static String getSubjectId() {
        return pageUrl;
    }

    public static String getVideoPointId() {
        return pageUrl;
    }

    public static String getBatchId() {
        return pageType;
    }

    /**
     * getApiDomain and getSid share pageName with getPageName.
     */
    public static String getApiDomain() {
        return pageName;
    }

    public static String getSid() {
        return pageName;
    }
}
