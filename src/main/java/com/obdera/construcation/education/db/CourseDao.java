/*
 * Static data methods that take the database as their first argument. Most forward to the matching
 * EducationDao query. The study totals, session history, download removal and data API lookup run
 * their own SQL on the given database, and each closes its cursor after reading it.
 */
package com.obdera.construcation.education.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.construcation.education.config.AppConstants;
import com.obdera.construcation.education.config.AppSettings;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.ResourceInfo;
import com.obdera.construcation.education.entity.StudentInfo;
import com.obdera.construcation.education.entity.StudyRecord;
import com.obdera.lib.crypto.CipherUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The other version's DAO: {@link EducationDao} on the same database, under that version's names
 * (which take the database as first argument).
 */
public class CourseDao extends EducationDao {

	/** The last logged-in user (USER_LOGIN), fields decrypted; null when there is none. */
	public static StudentInfo getStudentInfo(SQLiteDatabase db) {
		// The login is looked up through EducationDao by the last user id saved in AppSettings.
		ResourceInfo login = queryUserLogin(AppSettings.getInstance().getLastUserId());
		if (login == null) {
			return null;
		}
		StudentInfo student = new StudentInfo();
		// All plain fields are copied before decrypting, so a decryption failure still returns
		// them filled in.
		student.setResourceFormat(login.getResourceFormat());
		student.setResourceVersion(login.getResourceVersion());
		student.setResourceHash(login.getResourceHash());
		student.setResourceDate(login.getResourceDate());
		student.setResourceOwner(login.getResourceOwner());
		student.setResourceSize(login.getResourceSize());
		student.setResourceUrl(login.getResourceUrl());
		student.setResourceType(login.getResourceType());
		try {
			// The id is decrypted only when the login's url field equals "1", and the name only
			// when its type field equals "1". Each goes through CipherUtil with
			// AppConstants.rootDir; otherwise the stored text is kept.
			student.setResourceId("1".equals(login.getResourceUrl())
					? CipherUtil.decrypt(AppConstants.rootDir, login.getResourceId()) : login.getResourceId());
			student.setResourceName("1".equals(login.getResourceType())
					? CipherUtil.decrypt(AppConstants.rootDir, login.getResourceName()) : login.getResourceName());
		} catch (Exception e) {
			// On failure the trace is printed and the student is still returned, with id, name or
			// both left unset depending on where it stopped.
			e.printStackTrace();
		}
		return student;
	}

	/**
	 * A course's totals: type 1 = visits (new_login_num) and minutes studied (new_study_time),
	 * type 4 = minutes not yet uploaded.
	 */
	public static List getStudyRecords(SQLiteDatabase db, String courseId, String uid) {
		// Always two records, type 1 then type 4. Each has its visit count in recordScore and its
		// minutes as text in recordNote.
		List records = new ArrayList();
		String[] args = new String[] { uid, courseId };
		Cursor c = db.rawQuery("select count(*) from new_login_num where uid = ? and courseid = ?", args);
		int times = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		records.add(record(1, times, minutes(db, "select sum(studyTime) from new_study_time where uid = ? and courseid = ?", args)));
		// Only rows still marked isUpdate = 0 count here, and the visit count is always 0.
		records.add(record(4, 0, minutes(db, "select sum(studyTime) from new_study_time where uid = ? and courseid = ? and isUpdate = 0", args)));
		return records;
	}

	/**
	 * Returns whole minutes as text, truncating: 150 seconds gives "2", 59 gives "0", and no row
	 * gives "0".
	 */
	private static String minutes(SQLiteDatabase db, String sql, String[] args) {
		Cursor c = db.rawQuery(sql, args);
		long seconds = c.moveToFirst() ? c.getLong(0) : 0;
		c.close();
		return String.valueOf(seconds / 60);
	}

	private static StudyRecord record(int type, int times, String minutes) {
		StudyRecord record = new StudyRecord();
		record.setRecordId(type);
		record.setRecordScore(times);
		record.setRecordNote(minutes);
		return record;
	}

	/** A course's study sessions, newest first: [video id, start time (ms), seconds studied]. */
	public static List getHistoryDetails(SQLiteDatabase db, String courseId, String uid) {
		// Each row becomes a String[3] of videoID, createTime and studyTime read as text, the
		// layout HistoryContentAdapter reads. No rows give an empty list, never null.
		List details = new ArrayList();
		Cursor c = db.rawQuery("select videoID, createTime, studyTime from new_study_time where uid = ? and courseid = ? order by createTime desc",
				new String[] { uid, courseId });
		while (c.moveToNext()) {
			details.add(new String[] { c.getString(0), c.getString(1), c.getString(2) });
		}
		c.close();
		return details;
	}

	public static int getVideoPosition(SQLiteDatabase db, String vid, String cwId, String uid,
			String areaId, String projectId) throws Exception {
		return getVideoPosition(vid, cwId, uid, areaId, projectId);
	}

	public static boolean hasVideoPosition(SQLiteDatabase db, String vid, String cwId, String uid,
			String areaId, String projectId) {
		return hasVideoPosition(vid, cwId, uid, areaId, projectId);
	}

	public static String getLastStudyTime(SQLiteDatabase db, String uid, String courseId) {
		return getLastLoginTime(uid, courseId);
	}

	public static void saveLastStudyTime(SQLiteDatabase db, String uid, String courseId,
			String classId, String forumId, String province) {
		insertLoginNum(uid, courseId, classId, forumId, province);
	}

	/** Media type of the finished download of a video, -1 when there is none. */
	public static int getLocalPlayMode(SQLiteDatabase db, String cwId, String vid, String areaId,
			String projectId, String uid) {
		// Unlike getVideoPosition, cwId comes before vid here; keep that order when calling.
		return getDownloadMediaType(cwId, vid, areaId, projectId, uid);
	}

	public static ArrayList getPopupTimes(SQLiteDatabase db, String vid, String cwId,
			String areaId, String projectId, String uid) {
		return queryKnowledgeTimes(vid, cwId, areaId, projectId, uid);
	}

	public static ArrayList getPointIds(SQLiteDatabase db, String vid, String cwId, String areaId,
			String projectId, String uid) {
		return queryKnowledgePointIds(vid, cwId, areaId, projectId, uid);
	}

	/** The folder of a video's download, "" when there is none. */
	public static String getDownloadPath(SQLiteDatabase db, String cwId, String vid, String areaId,
			String projectId, String uid) {
		Map<String, Object> info = getDownloadInfo(cwId, vid, areaId, projectId, uid);
		// A null map gives "". A map without saveDir gives the text "null", since String.valueOf
		// turns a null value into "null".
		return info == null ? "" : String.valueOf(info.get("saveDir"));
	}

	public static void deleteDownload(SQLiteDatabase db, String cwId, String vid, String areaId,
			String projectId, String uid) {
		// Only the table row matching all five keys is deleted; this method touches no files.
		db.delete("course_download", "cwID = ? and videoid = ? and regionalAreaID = ? and projectID = ? and uid = ?",
				new String[] { cwId, vid, areaId, projectId, uid });
	}

	/** The address of a data API of a region (dataAPI, stored by SplashCity), "" when unknown. */
	public static String getDataUrl(SQLiteDatabase db, String areaId, String projectId, String dataType) {
		// The first matching row wins. With no match "" is returned, which PointTask takes to mean
		// there is no API.
		Cursor c = db.rawQuery("select dataurl from dataAPI where regionalAreaID = ? and projectID = ? and datatype = ?",
				new String[] { areaId, projectId, dataType });
		String url = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		return url;
	}
}
