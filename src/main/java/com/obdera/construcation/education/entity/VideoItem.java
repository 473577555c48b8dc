/*
 * Names Lecture fields for video use: the length text comes from lectureTitle, the chapter id from
 * lectureDuration and the download type from the media type.
 */
package com.obdera.construcation.education.entity;

/**
 * The other version's video of a course: a {@link Lecture} as EducationDao.queryVideos fills it
 * (the length in lectureTitle, the chapter id in lectureDuration); the downloaded media type is the
 * lecture's media type.
 */
public class VideoItem extends Lecture {

	/** The length text "HH:mm:ss" (getLength is CwareItem's download length). */
	public String getVideoLength() {
		return getLectureTitle();
	}

	public String getChapterId() {
		return getLectureDuration();
	}

	public int getDownloadType() {
		return getMediaType();
	}

	/** The lecture's video address (Lecture's videoUrl is the chapter answer's demo type). */
	@Override
	public String getVideoUrl() {
		// As an override it applies even through a Lecture reference, so any caller of getVideoUrl
		// on a VideoItem gets videoLink.
		return getVideoLink();
	}
}
