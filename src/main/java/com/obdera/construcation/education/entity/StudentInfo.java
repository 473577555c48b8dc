/*
 * Stores the user id in ResourceInfo's format field and the full name in its version field, so
 * getUserID and getUid return the same value.
 */
package com.obdera.construcation.education.entity;

/**
 * The other version's student: the saved login ({@link ResourceInfo}, UserID in resourceFormat,
 * FullName in resourceVersion) with what that version's login answer adds.
 */
public class StudentInfo extends ResourceInfo {

	/**
	 * Kept only on this object, not in ResourceInfo, so the student built by
	 * CourseDao.getStudentInfo has all of these null.
	 */
	private String regionalArea;
	private String batchID;
	private String batchName;
	private String year;
	private String type;
	private String status;
	private String downloadRight;

	public void setUserID(String userID) {
		setResourceFormat(userID);
	}

	public String getUserID() {
		return getResourceFormat();
	}

	/**
	 * Reads the same field as getUserID, so setResourceFormat changes both.
	 */
	public String getUid() {
		return getResourceFormat();
	}

	public void setFullName(String fullName) {
		setResourceVersion(fullName);
	}

	public void setRegionalArea(String regionalArea) {
		this.regionalArea = regionalArea;
	}

	public void setBatchID(String batchID) {
		this.batchID = batchID;
	}

	public void setBatchName(String batchName) {
		this.batchName = batchName;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDownloadRight() {
		return downloadRight;
	}
}
