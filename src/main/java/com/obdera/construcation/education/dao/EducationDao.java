package com.obdera.construcation.education.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.obdera.construcation.education.config.AppConstants;
import com.obdera.construcation.education.entity.Chapter;
import com.obdera.construcation.education.entity.ContactInfo;
import com.obdera.construcation.education.entity.CourseDetail;
import com.obdera.construcation.education.entity.LearnDetail;
import com.obdera.construcation.education.entity.Lecture;
import com.obdera.construcation.education.entity.Lesson;
import com.obdera.construcation.education.entity.Module;
import com.obdera.construcation.education.entity.ResourceInfo;
import com.obdera.construcation.education.entity.StringPair;
import com.obdera.construcation.education.entity.WareInfo;
import com.obdera.construcation.education.util.ToastUtil;
import com.obdera.frame.db.DatabaseHelper;
import com.obdera.lib.crypto.CryptoUtil;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接口dao
 */
public class EducationDao {

	/**
	 * 学习时间记录
	 */
	public static void recordStudyTime(String videoId, String courseWareId, int studyTime,
			String uid, String courseId, String classId, String forumId, String province,
			long createTime, String areaId, String projectId) throws Exception {

		// Looks up the row for this exact createTime, area, project and user. An empty result
		// means no row was found or the lookup failed, and then a new row is inserted. Otherwise
		// the new seconds are added to the stored ones: an old value of "120" plus a studyTime of
		// 30 is written back as "150". A stored value that is not an integer makes parseInt throw,
		// and that exception propagates out of this method.
		String oldTime = EducationDao.findStudyTime(createTime, areaId, projectId, uid);
		Log.e("aaaaaaaaaaaaaaaaaa", oldTime);
		if (!"".equals(oldTime)) {
			Log.e("bbbbbbbbbbbbbb", "true");
			int TimeTotal = Integer.parseInt(oldTime) + studyTime;
			EducationDao.updateStudyTime(createTime, TimeTotal + "", areaId, projectId, uid);
		} else {
			Log.e("cccccccccccccccc", "true");
			// The values follow the column list of the insert below. isUpdate is 0 so that
			// queryUnuploadedStudyTime, getTotalStudyTime and hasUnuploadedStudyTime treat the row
			// as not yet uploaded.
			Object[] params = new Object[] { videoId, courseWareId, studyTime, uid, createTime,
					courseId, classId, forumId, province, 0, areaId, projectId };
			DatabaseHelper.getInstance()
					.execSQL("insert into new_study_time(videoID,cwID,studyTime,uid,createTime,courseid,classid,forumID,province,isUpdate,regionalAreaID,projectID) values(?,?,?,?,?,?,?,?,?,?,?,?)",
							params);
		}

	}

	/**
	 * Returns the stored studyTime as text for the exact key, or "" when no row matches or the
	 * query throws (the exception is only printed). recordStudyTime depends on "" meaning "no row
	 * yet". createTime is turned into a string because rawQuery binds only strings.
	 */
	public static String findStudyTime(long createTime, String areaId, String projectId, String uid) {
		String StudyTime = "";
		String[] params = new String[] { String.valueOf(createTime), areaId, projectId, uid };
		Cursor c = null;
		try {
			c = DatabaseHelper
					.getInstance()
					.rawQuery("select studyTime from new_study_time where createTime=? and regionalAreaID=? and projectID=? and uid=?",
							params);
			// moveToFirst is false on an empty cursor, so only the first matching row is read.
			if (c.moveToFirst() && c.getCount() > 0) {
				StudyTime = c.getString(c.getColumnIndex("studyTime"));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StudyTime;
	}

	/**
	 * 更新学习时间
	 */
	public static boolean updateStudyTime(long lastTime, String time, String areaId,
			String projectId, String uid) {
		// Overwrites studyTime with the given total on every row that matches the key. The method
		// returns true whatever the update reports, so the boolean carries no information about
		// whether a row was changed.
		ContentValues values = new ContentValues();
		values.put("studyTime", time);
		long result = DatabaseHelper.getInstance().update("new_study_time", values,
				"createTime=? and regionalAreaID=? and projectID=? and uid=?",
				new String[] { String.valueOf(lastTime), areaId, projectId, uid });
		// The toast shows the value returned by update, which its own text labels as the number of
		// updated rows.
		ToastUtil.show("更新最后学习时间的条数==" + result);
		return true;
	}

	/**
	 * 判断是否有记录
	 */
	public static boolean hasStudyRecord(String courseId, String areaId, String projectId,
			String uid) {
		// 判断该课程是否有该课程的学习记录
		boolean hasData = false;
		// Counts rows for the course in any upload state, so a course stays visible after its time
		// has been uploaded. queryCourses uses this to decide whether a course is listed.
		String[] params = new String[] { courseId, areaId, projectId, uid };
		Cursor c = DatabaseHelper
				.getInstance()
				.rawQuery("select * from new_study_time where courseid=? and regionalAreaID=? and projectID=? and uid=?",
						params);
		int count = c.getCount();
		if (count > 0) {
			hasData = true;
		}
		c.close();
		return hasData;
	}

	/**
	 * 记录登录时间
	 */
	public static void insertLoginNum(String uid, String courseId, String classId,
			String forumId, String province) {
		// Each call appends a new row, so the table keeps a history of visits rather than a single
		// latest value.
		String sql = "insert into new_login_num( uid, courseid, classid, forumID, province, createTime, isUpdate) values(?,?,?,?,?,?,?)";
		// The timestamp is the text produced by DateUtil.format, and getLastLoginTime later sorts
		// by that text.
		String createTime = DateUtil.format(new Date());
		Object[] params = new Object[] { uid, courseId, classId, forumId, province, createTime, 0 };
		DatabaseHelper.getInstance().execSQL(sql, params);
	}

	/**
	 * 取出上次登录时间
	 */
	public static String getLastLoginTime(String uid, String courseId) {
		String lastLoginTime = "";
		// Ordering is on the stored createTime text, so the first row is the newest only if
		// DateUtil.format produces strings that sort in time order; limit 1 keeps just that row.
		String sql = "select createTime from new_login_num where uid = ? and courseid = ? order by createTime desc limit 1";
		String[] params = new String[] { uid, courseId };
		try {
			Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
			if (cur.moveToFirst() && cur.getCount() > 0) {
				lastLoginTime = cur.getString(cur.getColumnIndex("createTime"));
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastLoginTime;
	}

	/**
	 * 取出本地包括正在学习的时长
	 */
	public static int getTotalStudyTime(String uid, String courseId) {
		// Only rows still marked isUpdate 0 are summed, so time already uploaded is excluded. For
		// example, pending rows of 120 and 30 give 150. With no pending rows SUM yields NULL, and
		// the result then depends on how getInt reads a null column; any exception leaves rs at 0.
		String sql = "select sum(studyTime) as studyTime from new_study_time where uid = ? and courseid = ? and isUpdate = 0";
		String[] params = new String[] { uid, courseId };
		int rs = 0;
		try {
			Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
			if (cur.moveToFirst() && cur.getCount() > 0) {
				rs = cur.getInt(cur.getColumnIndex("studyTime"));
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * 取出次未上传的学习时间
	 */
	public static Cursor queryUnuploadedStudyTime(String uid) {
		// The aliases rename the columns to CourseID, VideoID, CreateTime and VideoTime for
		// whoever consumes the cursor. The cursor is returned open, so the caller owns it and must
		// close it.
		String sql = "select courseid as CourseID, videoID as VideoID, createTime as CreateTime, studyTime as VideoTime from new_study_time where uid = ? and isUpdate= 0";
		Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, new String[] { uid });
		ToastUtil.show("查询到未上传的学习时长的个数===" + cur.getCount());
		return cur;
	}

	/**
	 * 更新已上传的学习时间
	 */
	public static void markStudyTimeUploaded(String uid) {
		// A null or empty uid returns without touching the table.
		if (uid == null || "".equals(uid)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("isUpdate", "1");
		// Every still-pending row of the user is marked 1, including rows added after
		// queryUnuploadedStudyTime was read. Reading the pending rows and marking them therefore
		// have to happen with no study time recorded in between.
		long result = DatabaseHelper.getInstance().update("new_study_time", values, "uid =? and isUpdate=?",
				new String[] { uid, "0" });
		ToastUtil.show("更新学习记录的条数===" + result);
	}

	/**
	 * 更新已上传的考试记录
	 */
	public static void markExamUploaded(String uid, String areaId, String projectId) {
		// Runs through execSQL, so no count of changed rows comes back. Only pending rows of the
		// given area and project are marked.
		DatabaseHelper.getInstance()
				.execSQL("update EXAMUPLOAD set isUpdate = 1 where uid = ? and isUpdate = 0 and regionalAreaID=? and projectID=?",
						new String[] { uid, areaId, projectId });
	}

	/**
	 * 查询未上传的考试记录
	 */
	public static Cursor queryUnuploadedExams(String uid, String areaId, String projectId) {
		// The cursor is returned open and the caller must close it. Its column names are used as
		// written here, not aliased.
		String sql = "select ForumID, PointNum, TID, TAnswer, IsTrue, LastTime, CourseID, Province,PointID,AddTime from EXAMUPLOAD where UID = ? and isUpdate= 0 and regionalAreaID=? and projectID=?";
		return DatabaseHelper.getInstance().rawQuery(sql, new String[] { uid, areaId, projectId });
	}

	/**
	 * 写入考试记录
	 */
	public static void insertExamUpload(WareInfo ware, String uid, String isTrue, String lastTime,
			String province, String courseId, String pointId, String areaId, String projectId) {
		// The WareInfo fields are carried over under different column names: ForumID comes from
		// getWareName, PointNum from getWareCover and TID from getWareType. isUpdate starts at 0,
		// and AddTime is the current time at the moment of the call.
		ContentValues values = new ContentValues();
		values.put("ForumID", ware.getWareName());
		values.put("PointNum", ware.getWareCover());
		values.put("TID", ware.getWareType());
		// 用户id
		values.put("UID", uid);
		values.put("IsTrue", isTrue);
		// 试题的答案
		values.put("TAnswer", ware.getWareUrl());
		values.put("LastTime", lastTime);
		// 区域
		values.put("Province", province);
		values.put("CourseID", courseId);
		// 0未上传，1已上传
		values.put("isUpdate", "0");
		// 创建的时间
		values.put("AddTime", DateUtil.format(new Date()));
		// 考试知识点id
		values.put("PointID", pointId);
		values.put("regionalAreaID", areaId);
		values.put("projectID", projectId);
		DatabaseHelper.getInstance().insert("EXAMUPLOAD", null, values);
	}

	/**
	 * 插入知识点
	 */
	public static void insertKnowledge(String pointId, String videoId, String pointName,
			String pointTime, String backTime, String truePointId, String cwId, String areaId,
			String projectId, String uid) {
		// No duplicate check is made here, so calling it twice adds two rows; hasKnowledgePoint
		// exists to test for an existing row first. The values are bound in the same order as the
		// column list.
		String sql = "insert into KNOWLEDGE(PointID,VideoID,PointName,PointTime,backTime,TruePointID,cwID,regionalAreaID,projectID,uid) values(?,?,?,?,?,?,?,?,?,?)";
		String[] args = new String[] { pointId, videoId, pointName, pointTime, backTime,
				truePointId, cwId, areaId, projectId, uid };
		DatabaseHelper.getInstance().execSQL(sql, args);
	}

	/**
	 * 插入问题
	 */
	public static void insertQuestion(WareInfo ware, String pointId, String areaId,
			String projectId, String uid, String cwId) {
		// Stores a question using the WareInfo-to-column mapping that getQuestion reverses.
		// Nothing prevents duplicates, so a caller tests hasQuestion with the same TID, area,
		// project, uid and cwid first.
		ContentValues values = new ContentValues();
		// title
		values.put("PointTitle", ware.getWareId());
		// forumID
		values.put("ForumID", ware.getWareName());
		// pointNum
		values.put("PointNum", ware.getWareCover());
		// pointID
		values.put("PointID", pointId);
		// 试题id
		values.put("TID", ware.getWareType());
		// 试题分类
		values.put("TClass", ware.getWareLevel());
		// 试题题目
		values.put("TContent", ware.getWareStatus());
		// 试题的答案
		values.put("TAnswer", ware.getWareUrl());
		// 试题的解析
		values.put("TAnaly", ware.getWareDuration());
		// 试题的选项个数
		values.put("TSelNum", ware.getWareIntro());
		// areaID
		values.put("regionalAreaID", areaId);
		// proID
		values.put("projectID", projectId);
		values.put("cwid", cwId);
		values.put("uid", uid);
		DatabaseHelper.getInstance().insert("QUESTIONS", null, values);
	}

	/**
	 * 根据题目id获取问题
	 */
	public static WareInfo getQuestion(int qid) {
		// qid is an int, so it is appended to the SQL directly and no arguments are bound.
		String sql = "select TID,TClass,TContent,TAnswer,TAnaly,TSelNum,PointTitle,ForumID,PointNum from QUESTIONS where TID ="
				+ qid;
		Cursor c = DatabaseHelper.getInstance().rawQuery(sql, null);
		// A WareInfo object is returned even when no row matches, with its fields left unset, so a
		// null check cannot detect a missing question.
		WareInfo waeInfo = new WareInfo();
		// Only the first matching row is read. Columns are read by their position in the select
		// list, undoing the mapping used in insertQuestion; for example, column 0 (TID) goes back
		// into setWareType.
		if (c.moveToNext()) {
			waeInfo.setWareType(c.getString(0));
			waeInfo.setWareLevel(c.getString(1));
			waeInfo.setWareStatus(c.getString(2));
			waeInfo.setWareUrl(c.getString(3));
			waeInfo.setWareDuration(c.getString(4));
			waeInfo.setWareIntro(c.getString(5));
			waeInfo.setWareId(c.getString(6));
			waeInfo.setWareName(c.getString(7));
			waeInfo.setWareCover(c.getString(8));
		}
		c.close();
		return waeInfo;
	}

	/**
	 * 根据课件和视频ID取出所有知识点回放的时间
	 */
	public static ArrayList<Integer> queryKnowledgeTimes(String videoId, String cwId,
			String areaId, String projectId, String uid) {
		// Returns the PointTime values of every knowledge point of the video, read as ints. The
		// list is empty, not null, when there are none. findKnowledgePointId can map one of these
		// times back to its PointID.
		ArrayList<Integer> backTimes = new ArrayList<Integer>();
		String sql = "select PointTime from KNOWLEDGE where VideoID = ? and cwID = ? and regionalAreaID=? and projectID=? and uid=?";
		String[] params = new String[] { videoId, cwId, areaId, projectId, uid };
		Cursor c = DatabaseHelper.getInstance().rawQuery(sql, params);
		while (c.moveToNext()) {
			backTimes.add(c.getInt(0));
		}
		c.close();
		return backTimes;
	}

	/**
	 * 根据回放时间和视频id找到对应的知识点PointId
	 */
	public static String findKnowledgePointId(String videoId, String vTime, String cwId,
			String areaId, String projectId, String uid) {
		String pointId = "";
		// vTime is matched as bound text against PointTime. The result is "" when nothing matches,
		// and only the first matching row is used.
		String sql = "select PointID from KNOWLEDGE where VideoID = ? and PointTime = ? and cwID = ? and regionalAreaID=? and projectID=? and uid=?";
		String[] params = new String[] { videoId, vTime, cwId, areaId, projectId, uid };
		Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
		if (cur.moveToNext()) {
			pointId = cur.getString(cur.getColumnIndex("PointID"));
		}
		cur.close();
		return pointId;
	}

	/**
	 * 根据知识点PointId和视频id找到对应的回放时间
	 */
	public static int getKnowledgeBackTime(String videoId, String pointId, String cwId,
			String areaId, String projectId, String uid) {
		// The default "0" is parsed when no row exists. A stored backTime that is null or not
		// numeric makes Integer.valueOf throw a NumberFormatException.
		String backTime = "0";
		String sql = "select backTime from KNOWLEDGE where VideoID = ? and PointID = ? and cwID = ? and regionalAreaID=? and projectID=? and uid=?";
		String[] params = new String[] { videoId, pointId, cwId, areaId, projectId, uid };
		Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
		if (cur.moveToNext()) {
			backTime = cur.getString(cur.getColumnIndex("backTime"));
		}

		cur.close();
		// When no row matches, 0 is returned.
		return Integer.valueOf(backTime);
	}

	/**
	 * 根据课件和视频ID取出所有知识点的PointIds
	 */
	public static ArrayList<Integer> queryKnowledgePointIds(String videoId, String cwId,
			String areaId, String projectId, String uid) {
		// Same filter as queryKnowledgeTimes, but it collects PointID read as ints.
		ArrayList<Integer> pointIds = new ArrayList<Integer>();
		String sql = "select PointID from KNOWLEDGE where VideoID = ? and cwID = ? and regionalAreaID=? and projectID=? and uid=?";
		String[] params = new String[] { videoId, cwId, areaId, projectId, uid };
		Cursor c = DatabaseHelper.getInstance().rawQuery(sql, params);
		while (c.moveToNext()) {
			pointIds.add(c.getInt(0));
		}
		c.close();
		return pointIds;
	}

	/**
	 * 取出所有已下载的课件id
	 */
	public static ArrayList<Integer> queryDownloadIds(String cwId, String areaId,
			String projectId, String uid) {
		ArrayList<Integer> downloadIds = new ArrayList<Integer>();
		// Collects the _id row keys of ISDOWN rows for the courseware, not the cwID values. The
		// list is empty when nothing has been recorded.
		String sql = "select _id from ISDOWN where cwID =? and regionalAreaID=? and projectID=? and uid=?";
		String[] params = new String[] { cwId, areaId, projectId, uid };
		Cursor c = DatabaseHelper.getInstance().rawQuery(sql, params);
		while (c.moveToNext()) {
			downloadIds.add(c.getInt(0));
		}
		c.close();
		return downloadIds;
	}

	/**
	 * 下载后记录下课件的信息
	 */
	public static void insertDownloadRecord(String cwId, String areaId, String projectId,
			String uid) {
		// Appends a row on every call, so repeated downloads of one courseware add more _id values
		// to queryDownloadIds.
		String sql = "insert into ISDOWN(cwID,regionalAreaID,projectID,uid) values(?,?,?,?)";
		Object[] params = new Object[] { cwId, areaId, projectId, uid };
		DatabaseHelper.getInstance().execSQL(sql, params);
	}

	/**
	 * 根据知识点id查询所有则题id
	 */
	public static ArrayList<Integer> queryQuestionIds(String pointId) {
		// Filters by pointID alone, without the area, project or user scoping used elsewhere, so
		// matching questions stored for any user are returned.
		String sql = "select TID from QUESTIONS where pointID = ?";
		String[] params = new String[] { pointId };
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
		while (cur.moveToNext()) {
			ids.add(cur.getInt(0));
		}
		cur.close();
		return ids;
	}

	/**
	 * 查询该知识点是否存在
	 */
	public static boolean hasKnowledgePoint(String pointId, String videoId, String cwId,
			String areaId, String projectId, String uid) {
		boolean hasData = false;
		// An existence check that pairs with insertKnowledge; any number of matching rows above
		// zero gives true.
		String sql = "select _id from KNOWLEDGE where PointID = ? and VideoID = ? and cwID = ?  and regionalAreaID=? and projectID=? and uid=?";
		String[] params = new String[] { pointId, videoId, cwId, areaId, projectId, uid };
		Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
		if (cur.getCount() > 0) {
			hasData = true;
		}
		cur.close();
		return hasData;
	}

	/**
	 * 判断该问题是否存在
	 */
	public static boolean hasQuestion(String tid, String areaId, String projectId, String uid,
			String cwid) {
		boolean hasData = false;
		// Matches on the same five columns that insertQuestion writes (TID, regionalAreaID,
		// projectID, uid, cwid).
		String sql = "select _id from QUESTIONS where TID = ? and regionalAreaID=? and projectID=?  and uid=? and cwid=?";
		String[] params = new String[] { tid, areaId, projectId, uid, cwid };
		Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
		if (cur.getCount() > 0) {
			hasData = true;
		}
		cur.close();
		return hasData;
	}

	/**
	 * getVideoPosition
	 */
	public static int getVideoPosition(String vid, String cwId, String uid, String areaId,
			String projectId) throws Exception {
		// Returns 0 both when no row exists and when 0 was stored, so hasVideoPosition is needed
		// to tell those cases apart.
		int position = 0;
		String sql = "select position from COURSE_VIDEO_POSITION where vid = ? and cwId = ? and uid = ? and regionalAreaID=? and projectID=?";
		String[] params = new String[] { vid, cwId, uid, areaId, projectId };
		Cursor c = DatabaseHelper.getInstance().rawQuery(sql, params);
		if (c.moveToFirst() && c.getCount() > 0) {
			position = c.getInt(c.getColumnIndex("position"));
		}
		c.close();
		return position;
	}

	/**
	 * updateVideoPosition
	 */
	public static void updateVideoPosition(String vid, String cwId, String position, String uid,
			String lastPlayTime, String areaId, String projectId) throws Exception {
		// An UPDATE that matches no row changes nothing and reports nothing, so a first save needs
		// insertVideoPosition, chosen via hasVideoPosition. createTime is refreshed here, and
		// getLastCourseId orders on it.
		String sql = "update COURSE_VIDEO_POSITION set position = ?, createTime = ? where vid = ? and cwId = ? and uid = ?  and regionalAreaID=? and projectID=?";
		Object[] params = new Object[] { position, lastPlayTime, vid, cwId, uid, areaId, projectId };
		DatabaseHelper.getInstance().execSQL(sql, params);
	}

	/**
	 * insertVideoPosition
	 */
	public static void insertVideoPosition(String vid, String cwId, String position, String uid,
			String courseId, String lastPlayTime, String areaId, String projectId)
			throws Exception {
		// Only the insert writes courseid; later updates keep the courseid set here, which
		// getLastCourseId returns.
		String sql = "insert into COURSE_VIDEO_POSITION(vid,cwId,position,uid,courseid,createTime,regionalAreaID,projectID) values(?,?,?,?,?,?,?,?)";
		Object[] params = new Object[] { vid, cwId, position, uid, courseId, lastPlayTime, areaId,
				projectId };
		DatabaseHelper.getInstance().execSQL(sql, params);
	}

	/**
	 * hasVideoPosition
	 */
	public static boolean hasVideoPosition(String vid, String cwId, String uid, String areaId,
			String projectId) {
		boolean hasData = false;
		// True when at least one saved position exists for this video, courseware, user, area and
		// project.
		String sql = "select position from COURSE_VIDEO_POSITION  where vid =? and cwId=? and uid=? and regionalAreaID=? and projectID=?";
		String[] params = new String[] { vid, cwId, uid, areaId, projectId };
		Cursor c = DatabaseHelper.getInstance().rawQuery(sql, params);
		if (c.moveToFirst() && c.getCount() > 0) {
			hasData = true;
		}
		c.close();
		return hasData;
	}

	/**
	 * 取出最后学习的课程ID
	 */
	public static String getLastCourseId(String uid, String areaId, String projectId) {
		String lastCourseId = "";
		// Picks the courseid of the position row with the latest createTime for this user, area
		// and project. Returns "" when there is none or the query throws.
		String sql = "select courseid from COURSE_VIDEO_POSITION where uid = ?  and regionalAreaID=? and projectID=? order by createTime desc limit 1";
		String[] params = new String[] { uid, areaId, projectId };
		try {
			Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
			if (cur.moveToFirst() && cur.getCount() > 0) {
				lastCourseId = cur.getString(cur.getColumnIndex("courseid"));
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastCourseId;
	}

	/**
	 * insertCourse
	 */
	public static void insertCourse(String uid, LearnDetail course, String lastUpdateTime,
			String areaId, String projectId, String batchId) {
		// Stores the server course under the given batchID. hasCourse tests the same courseid,
		// uid, area, project and batch key first. The toast shows the insert result along with the
		// area and project.
		ContentValues values = new ContentValues();
		values.put("courseid", course.getCourseId());
		values.put("courseName", course.getCourseName());
		values.put("forumId", course.getForumId());
		values.put("enddate", course.getEndDate());
		values.put("totalStudyTime", course.getTotalStudyTime());
		values.put("uid", uid);
		values.put("lastUpdateTime", lastUpdateTime);
		values.put("cwid", course.getCwId());
		values.put("CourseTitle", course.getCourseTitle());
		values.put("CourseSTitle", course.getCourseSubTitle());
		values.put("regionalAreaID", areaId);
		values.put("projectID", projectId);
		values.put("batchID", batchId);
		long result = DatabaseHelper.getInstance().insert("course_course", null, values);
		ToastUtil.show("插入的id==" + result + " regionAreaID=" + areaId + " projectID=" + projectId);
	}

	/**
	 * updateCourseInfo
	 */
	public static void updateCourseInfo(String uid, LearnDetail course, String areaId,
			String projectId, String batchId) {
		// Refreshes only name, forum, end date and total time. cwid, the titles and lastUpdateTime
		// keep their inserted values, and the row must match on batchID as well.
		String sql = "update course_course set courseName = ?, forumId = ?,enddate = ?,totalStudyTime=? "
				+ "where uid = ? and courseid = ? and regionalAreaID=? and projectID =? and batchID=?";
		Object[] params = new Object[] { course.getCourseName(), course.getForumId(),
				course.getEndDate(), course.getTotalStudyTime(), uid, course.getCourseId(), areaId,
				projectId, batchId };
		DatabaseHelper.getInstance().execSQL(sql, params);
	}

	/**
	 * updateCourseStudyTime
	 */
	public static void updateCourseStudyTime(String uid, LearnDetail course, String lastUpdateTime) {
		// Scoped only by uid and courseid, so the row of that course is changed in every area,
		// project and batch.
		String sql = "update course_course set totalStudyTime = ?, lastUpdateTime = ? where uid = ? and courseid = ?";
		Object[] params = new Object[] { course.getTotalStudyTime(), lastUpdateTime, uid,
				course.getCourseId() };
		DatabaseHelper.getInstance().execSQL(sql, params);
	}

	/**
	 * updateCourseLastUpdateTime
	 */
	public static void updateCourseLastUpdateTime(String uid, LearnDetail course,
			String lastUpdateTime, String areaId, String projectId) {
		// Scoped by area and project but not by batch, so every batch row of the course in that
		// area and project is touched.
		String sql = "update course_course set lastUpdateTime = ? where uid = ? and courseid = ? and regionalAreaID=? and projectID=?";
		Object[] params = new Object[] { lastUpdateTime, uid, course.getCourseId(), areaId, projectId };
		DatabaseHelper.getInstance().execSQL(sql, params);
	}

	/**
	 * insertCourseware
	 */
	public static void insertCourseware(String uid, String courseId, CourseDetail courseware,
			String areaId, String projectId) {
		// Stores one courseware row under its course; hasCourseware keys on cwareid, uid, area and
		// project. The toast shows the insert result.
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("courseid", courseId);
		values.put("cwareid", courseware.getCwareId());
		values.put("cwarename", courseware.getCwareName());
		values.put("cwid", courseware.getCwId());
		values.put("pathurl", courseware.getPathUrl());
		values.put("cwaretitle", courseware.getCwareTitle());
		values.put("cwaresubjectid", courseware.getCwareSubjectId());
		values.put("cwareclassid", courseware.getCwareClassId());
		values.put("classid", courseware.getClassId());
		values.put("teachername", courseware.getTeacherName());
		values.put("isopen", courseware.getIsOpen());
		values.put("cwareorder", courseware.getCwareOrder());
		values.put("projectID", projectId);
		values.put("regionalAreaID", areaId);

		long result = DatabaseHelper.getInstance().insert("course_cware", null, values);
		ToastUtil.show("插入到节的id==" + result);
	}

	/**
	 * insertVideo
	 */
	public static void insertVideo(String cwid, Lecture video, String pathAudio,
			String pathVideo, String areaId, String projectId, String uid) {
		// length is filled from getLectureTitle and chapterid from getLectureDuration, and
		// queryVideos reads them back the same way. queryVideos passes the stored audio and video
		// paths through CryptoUtil.decrypt, so they must be in a form that decrypt accepts with
		// the key later passed there.
		ContentValues values = new ContentValues();
		values.put("vid", video.getVideoId());
		values.put("name", video.getVideoName());
		values.put("cwid", cwid);
		values.put("length", video.getLectureTitle());
		values.put("audiourl", pathAudio);
		values.put("videourl", pathVideo);
		values.put("chapterid", video.getLectureDuration());
		values.put("regionalAreaID", areaId);
		values.put("projectID", projectId);
		values.put("uid", uid);
		long result = DatabaseHelper.getInstance().insert("course_video", null, values);
		ToastUtil.show("插入的节id===" + result);
	}

	/**
	 * hasCourse
	 */
	public static boolean hasCourse(String courseId, String uid, String areaId, String projectId,
			String batchId) {
		// True when any course row matches the course, user, area, project and batch; insertCourse
		// and updateCourseInfo are chosen on this.
		boolean bln = false;
		String[] params = new String[] { courseId, uid, areaId, projectId, batchId };
		Cursor cur = DatabaseHelper
				.getInstance()
				.rawQuery("select * from course_course where courseid = ? and uid = ? and regionalAreaID=? and projectID=? and batchID=?",
						params);
		if (cur.getCount() > 0) {
			bln = true;
		}
		cur.close();
		return bln;
	}

	/**
	 * hasCourseware
	 */
	public static boolean hasCourseware(String cwareId, String uid, String areaId, String projectId) {
		boolean bln = false;
		// The key is cwareid plus user, area and project, the same columns insertCourseware fills.
		String sql = "select _id from course_cware where cwareid = ? and uid = ? and regionalAreaID=? and projectID=?";
		String[] params = new String[] { cwareId, uid, areaId, projectId };
		Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
		if (cur.getCount() > 0) {
			bln = true;
		}
		cur.close();
		return bln;
	}

	/**
	 * hasVideo
	 */
	public static boolean hasVideo(String vid, String cwId, String chapterId, String areaId,
			String projectId, String uid) {
		boolean bln = false;
		// chapterid must be the same value insertVideo stored, which is the Lecture's
		// getLectureDuration.
		String sql = "select _id from course_video where vid = ? and cwid = ? and chapterid=? and regionalAreaID=? and projectID=? and uid=?";
		String[] params = new String[] { vid, cwId, chapterId, areaId, projectId, uid };
		Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
		if (cur.getCount() > 0) {
			bln = true;
		}
		cur.close();
		return bln;
	}

	/**
	 * 取出课程
	 */
	public static List<LearnDetail> queryCourses(String uid, String areaId, String projectId,
			String batchId) {
		// The setters below read the columns by their position in this select list.
		String sql = "select courseid,courseName,totalStudyTime,LastVideoID,LastVideoTime,LastVideoType,"
				+ "CourseSTitle,CourseTitle,lastUpdateTime from course_course where uid = ? and"
				+ " regionalAreaID=? and projectID=? and batchID=?";
		String[] params = new String[] { uid, areaId, projectId, batchId };
		Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
		List<LearnDetail> courses;
		// Returns null when the query finds nothing. When rows exist but none pass the filter, it
		// returns an empty list instead.
		if (cur.getCount() > 0 && cur.moveToFirst()) {
			courses = new ArrayList<LearnDetail>();
			do {
				String courseId = cur.getString(0);
				int totalStudyTime = cur.getInt(2);
				// A course is kept only if it has a local study-time row or a stored
				// totalStudyTime above 0. For example, total 0 with no new_study_time row skips
				// it, while total 0 with a pending local row keeps it. Each row opens a further
				// query through hasStudyRecord while this cursor is still open.
				if (hasStudyRecord(courseId, areaId, projectId, uid) || totalStudyTime > 0) {

					LearnDetail course = new LearnDetail();
					course.setCourseId(courseId);
					course.setCourseName(cur.getString(1));
					// Column 2 is read again as text for the entity, after the int read above was
					// used for the filter.
					course.setTotalStudyTime(cur.getString(2));
					course.setLastVideoId(cur.getString(3));
					course.setLastVideoTime(cur.getString(4));
					course.setLastVideoType(cur.getString(5));
					course.setCourseSubTitle(cur.getString(6));
					course.setCourseTitle(cur.getString(7));
					course.setLastUpdateTime(cur.getString(8));
					courses.add(course);

					ToastUtil.show("存在学习记录......");
				} else {
					ToastUtil.show("不存在学习记录.....");
				}
			} while (cur.moveToNext());
			cur.close();

		} else {
			cur.close();
			courses = null;
		}
		return courses;
	}

	/**
	 * 取出课程的结束日期
	 */
	public static String getCourseEndDate(String uid, String cId) {
		// Unlike most lookups here it returns null, not "", when the course is not found. Only the
		// first matching row is read.
		String endDate = null;
		String sql = "select enddate from course_course where courseId = ? and uid= ?";
		String[] params = new String[] { cId, uid };
		Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
		if (cur.moveToNext()) {
			endDate = cur.getString(cur.getColumnIndex("enddate"));
		}
		cur.close();
		return endDate;
	}

	/**
	 * Filters by uid and batch only, not by area or project. Returns null when there are no rows
	 * or the query throws.
	 */
	public static List<LearnDetail> queryCoursesByBatch(String uid, String bId) {
		List<LearnDetail> courses = null;
		try {
			String sql = "select cwid,CourseTitle,CourseSTitle,courseid,totalStudyTime from course_course where uid = ? and batchID = ?";
			String[] params = new String[] { uid, bId };
			Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
			if (cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					courses = new ArrayList<LearnDetail>();
					do {
						LearnDetail course = new LearnDetail();
						course.setCwId(cur.getString(0));
						course.setCourseTitle(cur.getString(1));
						course.setCourseSubTitle(cur.getString(2));
						course.setCourseId(cur.getString(3));
						course.setTotalStudyTime(cur.getString(4));
						courses.add(course);
					} while (cur.moveToNext());
				}
			} else {
				courses = null;
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return courses;
	}

	/**
	 * areaId and projectId do not filter the course query. They are used only in
	 * hasCourseDownload, so the list can be empty when no course of the batch has a download row,
	 * and it is null when the batch has no courses.
	 */
	public static List<LearnDetail> queryDownloadableCourses(String uid, String areaId,
			String projectId, String bId) {
		List<LearnDetail> courses = null;
		try {
			String sql = "select courseid, courseName, enddate, forumId, "
					+ "CourseTitle, CourseSTitle,cwid from course_course where uid = ? and batchID = ?";
			String[] params = new String[] { uid, bId };
			Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
			if (cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					courses = new ArrayList<LearnDetail>();
					do {
						LearnDetail course = new LearnDetail();
						course.setCourseId(cur.getString(0));
						course.setCourseName(cur.getString(1));
						course.setEndDate(cur.getString(2));
						course.setForumId(cur.getString(3));
						course.setCourseTitle(cur.getString(4));
						course.setCourseSubTitle(cur.getString(5));
						course.setCwId(cur.getString(6));
						if (hasCourseDownload(course.getCourseId(), areaId, projectId, uid)) {
							courses.add(course);
						}
					} while (cur.moveToNext());
				}
			} else {
				courses = null;
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return courses;
	}

	/**
	 * Returns null when the course has no coursewares or the query throws. The toast shows the raw
	 * row count.
	 */
	public static List<CourseDetail> queryCoursewares(String cId, String uid, String areaId,
			String projectId) {
		List<CourseDetail> coursewares = null;
		try {
			String sql = "select courseid, cwareid, cwid, pathurl, cwaretitle, isopen, classid,"
					+ "cwareName from course_cware where courseid = ? and uid= ? "
					+ "and regionalAreaID=? and projectID=? ";
			String[] params = new String[] { cId, uid, areaId, projectId };
			Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
			ToastUtil.show("查询到的所有课件数====" + cur.getCount());
			if (cur.moveToFirst() && cur.getCount() > 0) {
				coursewares = new ArrayList<CourseDetail>();
				do {

					CourseDetail cw = new CourseDetail();
					cw.setCourseId(cur.getString(0));
					cw.setCwareId(cur.getString(1));
					cw.setCwId(cur.getString(2));
					cw.setPathUrl(cur.getString(3));
					cw.setCwareTitle(cur.getString(4));
					cw.setIsOpen(cur.getString(5));
					cw.setClassId(cur.getString(6));
					cw.setCwareName(cur.getString(7));
					coursewares.add(cw);

				} while (cur.moveToNext());
			} else {
				coursewares = null;
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return coursewares;
	}

	/**
	 * True when any course_download row exists for the course in this area, project and user,
	 * whatever its download state.
	 */
	public static boolean hasCourseDownload(String courseId, String areaId, String projectId,
			String uid) {
		boolean bln = false;
		String sql = "select * from course_download where courseid =? and regionalAreaID=? and projectID=? and uid=?";
		String[] params = new String[] { courseId, areaId, projectId, uid };
		Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
		if (cur.getCount() > 0) {
			bln = true;
		}
		cur.close();
		return bln;
	}

	/**
	 * Any empty argument returns 0 without querying. Only rows with isdownload 1 count, so with 5
	 * videos of which 3 are done this returns 3, and countCourseVideos gives the 5.
	 */
	public static int countDownloadedVideos(String cwid, String areaId, String projectId, String uid) {
		int count = 0;
		if (StringUtil.isNotEmpty(cwid) && StringUtil.isNotEmpty(areaId)
				&& StringUtil.isNotEmpty(projectId) && StringUtil.isNotEmpty(uid)) {

			String sql = "select _id from course_download where cwid = ? and isdownload=? and regionalAreaID=? and projectID=? and uid=?";
			String[] params = new String[] { cwid, "1", areaId, projectId, uid };
			Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
			count = cur.getCount();
			cur.close();
		}

		return count;
	}

	/**
	 * The course id is looked up through getCourseIdByCware before the update runs, and "" is
	 * written when none is found. The update matches on cwID and videoid only, so the rows of
	 * every user with that pair receive the new course, area and project.
	 */
	public static void updateDownloadCourseId(String cwid, String vid, String areaId,
			String projectId) {
		String sql = "update course_download set courseID = ?,regionalAreaID= ?,projectID= ?"
				+ "where cwID = ? and videoid = ?";
		Object[] params = new Object[] { getCourseIdByCware(cwid), areaId, projectId, cwid, vid };
		DatabaseHelper.getInstance().execSQL(sql, params);
	}

	/**
	 * Takes the first course_course row with this cwID, across all users, areas and batches, and
	 * returns "" when there is none.
	 */
	public static String getCourseIdByCware(String cwid) {
		String courseId = "";
		String sql = "select courseID from course_course where cwID = ?";
		String[] params = new String[] { cwid };
		Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
		if (cur.moveToNext()) {
			courseId = cur.getString(0);
		}
		cur.close();
		return courseId;
	}

	/**
	 * Counts download rows of the courseware in any state, unlike countDownloadedVideos, which
	 * counts only finished ones.
	 */
	public static int countDownloadsByCware(String cwid, String uid, String areaId, String projectId) {
		int count = 0;
		if (StringUtil.isNotEmpty(cwid) && StringUtil.isNotEmpty(uid) && StringUtil.isNotEmpty(areaId)
				&& StringUtil.isNotEmpty(projectId)) {
			String sql = "select _id from course_download where cwid = ? and uid = ? and regionalAreaID=? and projectID=?";
			String[] params = new String[] { cwid, uid, areaId, projectId };
			Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
			count = cur.getCount();
			cur.close();
		}

		return count;
	}

	/**
	 * Returns 0 unless all four arguments are non-empty. It counts stored video rows of the
	 * courseware, which serves as the total against the finished count.
	 */
	public static int countCourseVideos(String cwid, String areaId, String projectId, String uid) {
		int count = 0;
		if (StringUtil.isNotEmpty(cwid) && StringUtil.isNotEmpty(areaId)) {
			if (StringUtil.isNotEmpty(projectId) & StringUtil.isNotEmpty(uid)) {
				String sql = "select _id from course_video where cwid = ? and regionalAreaID=? and projectID=? and uid=?";
				String[] params = new String[] { cwid, areaId, projectId, uid };
				Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
				count = cur.getCount();
				cur.close();
			}
		}

		return count;
	}

	/**
	 * Needs a non-empty decryptKey along with the other scoping arguments. It returns null when
	 * any of them is empty or no video row matches.
	 */
	public static ArrayList<Lecture> queryVideos(String chapterId, String decryptKey,
			String areaId, String projectId, String uid) {
		ArrayList<Lecture> list = null;
		if (StringUtil.isNotEmpty(chapterId) && StringUtil.isNotEmpty(decryptKey)
				&& StringUtil.isNotEmpty(areaId) && StringUtil.isNotEmpty(projectId)
				&& StringUtil.isNotEmpty(uid)) {
			String sql = "select vid,name,length,audiourl,videourl,chapterid from course_video where"
					+ " chapterid = ? and regionalAreaID=? and projectID=? and uid=?";
			String[] params = new String[] { chapterId, areaId, projectId, uid };
			Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
			
			if (cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					list = new ArrayList<Lecture>();
					do {
						Lecture video = new Lecture();
						video.setVideoId(cur.getString(0));
						video.setVideoName(cur.getString(1));
						video.setLectureTitle(cur.getString(2));
						// Both decrypt calls share one try block. If the audio path fails, the
						// video link is not set either, yet the video is still added to the list
						// with those fields unset.
						try {
							video.setAudioUrl(CryptoUtil.decrypt(decryptKey, cur.getString(3)));
							video.setVideoLink(CryptoUtil.decrypt(decryptKey, cur.getString(4)));
						} catch (Exception e) {
							e.printStackTrace();
						}
						video.setLectureDuration(cur.getString(5));
						list.add(video);
					} while (cur.moveToNext());
				}
			}
			cur.close();
		}
		return list;
	}

	/**
	 * Every download row not in state 1 is set to state 4, for every user, area and project. The
	 * toast reports that count as downloads changed to paused.
	 */
	public static void pauseAllDownloads() {
		ContentValues values = new ContentValues();
		values.put("isDownload", "4");
		long count = DatabaseHelper.getInstance().update("course_download", values, "isDownload!=1", null);
		ToastUtil.show("把下载状态改为暂停的个数====" + count);
	}

	/**
	 * Returns null when the video has no download row. The map keys match the column names, with
	 * four int values and saveDir as a string.
	 */
	public static Map<String, Object> getDownloadInfo(String cwid, String vid, String areaId,
			String projectId, String uid) {
		Map<String, Object> map = null;
		String sql = "select downloadsize,size,mediatype,isdownload,saveDir from course_download "
				+ "where cwid = ? and videoid = ? and regionalAreaID=? and projectID=? and uid=?";
		String[] params = new String[] { cwid, vid, areaId, projectId, uid };
		Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
		if (cur.moveToNext()) {
			map = new HashMap<String, Object>();
			map.put("downloadsize", cur.getInt(0));
			map.put("size", cur.getInt(1));
			map.put("mediatype", cur.getInt(2));
			map.put("isdownload", cur.getInt(3));
			map.put("saveDir", cur.getString(4));
		}
		cur.close();
		return map;
	}

	/**
	 * Only a finished download (isdownload 1) is read, and -1 means the video has no finished
	 * download row for this user.
	 */
	public static int getDownloadMediaType(String cwid, String vid, String areaId,
			String projectId, String uid) {
		String sql = "select mediatype from course_download where cwid =? and videoid = ? and"
				+ " regionalAreaID=? and projectID=? and isdownload = 1 and uid=?";
		String[] params = new String[] { cwid, vid, areaId, projectId, uid };
		Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
		int type = -1;
		if (cur.moveToNext()) {
			type = cur.getInt(0);
		}
		cur.close();
		return type;
	}

	/**
	 * Checks for pending study time on the course for any user, since uid is not part of the
	 * filter.
	 */
	public static boolean hasUnuploadedStudyTime(String CourseId) {
		boolean bln = false;
		String sql = "select * from new_study_time where courseid=? and isUpdate=0";
		String[] params = new String[] { CourseId };
		Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
		if (cur.getCount() > 0) {
			bln = true;
		}
		cur.close();
		return bln;
	}

	/**
	 * The Lesson carries the area keys: getLessonId is the projectID and getLessonTitle the
	 * regionalAreaID, the same mapping insertArea writes.
	 */
	public static boolean hasArea(Lesson areaTmp, String groupName) {
		boolean bln = false;
		String[] params = new String[] { areaTmp.getLessonId(), areaTmp.getLessonTitle(), groupName };
		Cursor cur = DatabaseHelper.getInstance().rawQuery("select * from AREA where projectID=? and regionalAreaID=? and areaName=?", params);
		if (cur.getCount() > 0) {
			bln = true;
		}
		cur.close();
		return bln;
	}

	/**
	 * Empties all three area configuration tables, including their login types and API URLs, for
	 * every group.
	 */
	public static void clearAreas() {
		DatabaseHelper.getInstance().execSQL("delete from AREA");
		DatabaseHelper.getInstance().execSQL("delete from AREA_LOGIN_TYPE");
		DatabaseHelper.getInstance().execSQL("delete from AREA_API_URL");
	}

	/**
	 * A null Lesson is ignored. getLessonDescription supplies the area's display name.
	 */
	public static void insertArea(Lesson areaTmp, String groupName) {
		if (areaTmp == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("areaName", groupName);
		values.put("projectID", areaTmp.getLessonId());
		values.put("regionalAreaID", areaTmp.getLessonTitle());
		values.put("regionalAreaName", areaTmp.getLessonDescription());
		long result = DatabaseHelper.getInstance().insert("AREA", null, values);
		ToastUtil.show("插入到regionalArea表的id==" + result);
	}

	/**
	 * Each distinct areaName becomes a Module whose lessons come from queryAreas, which in turn
	 * fills login types and API URLs. The result is a three-level tree built by nested queries.
	 * Returns null when the AREA table is empty or a query throws.
	 */
	public static List<Module> queryAreaGroups() {
		List<Module> groups = null;
		try {
			Cursor c = DatabaseHelper.getInstance().rawQuery("select distinct areaName from AREA", null);
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					groups = new ArrayList<Module>();
					do {
						Module group = new Module();
						group.setModuleTitle(c.getString(0));
						group.setLessons(queryAreas(group.getModuleTitle()));
						groups.add(group);
					} while (c.moveToNext());
				}
			} else {
				groups = null;
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groups;
	}

	/**
	 * areaName is put into setLessonUrl. The chapter and contact lists are filled by separate
	 * queries and may each be null when that area has no rows.
	 */
	public static List<Lesson> queryAreas(String groupName) {
		List<Lesson> areas = null;
		try {
			String sql = "select areaName,projectID,regionalAreaID,regionalAreaName from AREA where "
					+ "areaName = ?";
			String[] params = new String[] { groupName };
			Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
			if (cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					areas = new ArrayList<Lesson>();
					do {
						Lesson area = new Lesson();
						area.setLessonUrl(cur.getString(0));
						area.setLessonId(cur.getString(1));
						area.setLessonTitle(cur.getString(2));
						area.setLessonDescription(cur.getString(3));
						area.setChapters(queryLoginTypes(area.getLessonId(),
								area.getLessonTitle(), groupName));
						area.setContacts(queryApiUrls(area.getLessonId(), area.getLessonTitle(),
								groupName));
						areas.add(area);
					} while (cur.moveToNext());
				}
			} else {
				areas = null;
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return areas;
	}

	/**
	 * Each loginType value becomes one Chapter title. Returns null when there are none or the
	 * query throws.
	 */
	public static List<Chapter> queryLoginTypes(String projectId, String areaId, String groupName) {
		List<Chapter> list = null;
		try {
			String sql = "select loginType from AREA_LOGIN_TYPE where "
					+ "projectID = ? and regionalAreaID = ? and areaName = ?";
			String[] params = new String[] { projectId, areaId, groupName };
			Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
			if (cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					list = new ArrayList<Chapter>();
					do {
						Chapter loginType = new Chapter();
						loginType.setChapterTitle(cur.getString(0));
						list.add(loginType);
					} while (cur.moveToNext());
				}
			} else {
				list = null;
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * dataURL goes to contactPhone, dataType to contactName and intro to contactEmail.
	 * insertApiUrl and hasApiUrl use the same mapping.
	 */
	public static List<ContactInfo> queryApiUrls(String projectId, String areaId, String groupName) {
		List<ContactInfo> list = null;
		try {
			String sql = "select dataURL,dataType,intro from AREA_API_URL where "
					+ "projectID = ? and regionalAreaID = ? and areaName = ?";
			String[] params = new String[] { projectId, areaId, groupName };
			Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
			if (cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					list = new ArrayList<ContactInfo>();
					do {
						ContactInfo dataApi = new ContactInfo();
						dataApi.setContactPhone(cur.getString(0));
						dataApi.setContactName(cur.getString(1));
						dataApi.setContactEmail(cur.getString(2));
						list.add(dataApi);
					} while (cur.moveToNext());
				}
			} else {
				list = null;
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Matches on project, area, login type and group, the four columns insertLoginType writes.
	 */
	public static boolean hasLoginType(Lesson areaTmp, String loginType, String groupName) {
		boolean bln = false;
		String[] params = new String[] { areaTmp.getLessonId(), areaTmp.getLessonTitle(),
				loginType, groupName };
		Cursor cur = DatabaseHelper.getInstance().rawQuery("select * from AREA_LOGIN_TYPE where"
				+ " projectID=? and regionalAreaID=? and loginType=? and areaName=?", params);

		if (cur.getCount() > 0) {
			bln = true;
		}
		cur.close();
		return bln;
	}

	/**
	 * Only a null loginType is guarded; areaTmp is read directly for the project and area keys.
	 */
	public static void insertLoginType(Chapter loginType, Lesson areaTmp, String groupName) {
		if (loginType == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("loginType", loginType.getChapterTitle());
		values.put("projectID", areaTmp.getLessonId());
		values.put("regionalAreaID", areaTmp.getLessonTitle());
		values.put("areaName", groupName);

		long result = DatabaseHelper.getInstance().insert("AREA_LOGIN_TYPE", null, values);
		ToastUtil.show("插入到login_type表的id==" + result);
	}

	/**
	 * The duplicate key uses dataType (getContactName), so one URL per type is expected for each
	 * area and group.
	 */
	public static boolean hasApiUrl(Lesson areaTmp, ContactInfo dataApi, String groupName) {
		boolean bln = false;
		String[] params = new String[] { areaTmp.getLessonId(), areaTmp.getLessonTitle(),
				dataApi.getContactName(), groupName };
		Cursor cur = DatabaseHelper.getInstance().rawQuery(
				"select * from AREA_API_URL where "
						+ "projectID=? and regionalAreaID=? and dataType=? and areaName=?", params);

		if (cur.getCount() > 0) {
			bln = true;
		}
		cur.close();
		return bln;
	}

	/**
	 * A null dataApi is ignored. The column mapping matches queryApiUrls.
	 */
	public static void insertApiUrl(ContactInfo dataApi, Lesson areaTmp, String groupName) {
		if (dataApi == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("dataURL", dataApi.getContactPhone());
		values.put("dataType", dataApi.getContactName());
		values.put("intro", dataApi.getContactEmail());
		values.put("projectID", areaTmp.getLessonId());
		values.put("regionalAreaID", areaTmp.getLessonTitle());
		values.put("areaName", groupName);

		long result = DatabaseHelper.getInstance().insert("AREA_API_URL", null, values);
		ToastUtil.show("插入到dataAPI表的id==" + result);
	}

	/**
	 * The signature takes areaId before projectId, but projectId is bound first to match the WHERE
	 * clause. Returns "" when no URL is stored or the query throws.
	 */
	public static String getApiUrl(String areaId, String projectId, String dataType, String groupName) {
		String apiUrl = "";
		String sql = "select dataURL from AREA_API_URL where "
				+ "projectID=? and regionalAreaID=? and dataType=? and areaName=?";
		String[] params = new String[] { projectId, areaId, dataType, groupName };
		try {
			Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
			if (cur.moveToFirst() && cur.getCount() > 0) {
				apiUrl = cur.getString(cur.getColumnIndex("dataURL"));
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apiUrl;
	}

	/**
	 * ResourceInfo carries the login keys: getResourceFormat is uid, getResourceHash the areaName,
	 * getResourceDate the projectID and getResourceOwner the regionalAreaID. The result is false
	 * for a null cursor, zero rows or a query exception, and the cursor is closed on both paths.
	 */
	public static boolean hasUserLogin(ResourceInfo login) {
		boolean bln = true;
		String sql = "select _id from USER_LOGIN "
				+ "where uid = ? and areaName = ? and projectID = ? and regionalAreaID = ?";
		String[] params = new String[] { login.getResourceFormat(), login.getResourceHash(),
				login.getResourceDate(), login.getResourceOwner() };
		Cursor cur = null;
		try {
			cur = DatabaseHelper.getInstance().rawQuery(sql, params);
			if (cur == null || cur.getCount() <= 0) {
				bln = false;
			}
		} catch (Exception e) {
			bln = false;
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
			e.printStackTrace();
			return bln;
		}
		// The normal path closes the cursor here, after the count has been read.
		try {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		} catch (Exception e) {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
			e.printStackTrace();
		}
		return bln;
	}

	/**
	 * A field is stored encrypted only when its flag is "1": the flag for field 1 comes from
	 * getResourceUrl and for field 2 from getResourceType. The flags are stored too, so a reader
	 * knows which values are encrypted. If the first encrypt throws, both fields stay null; if
	 * only the second throws, field 1 is kept and field 2 is null.
	 */
	public static void insertUserLogin(ResourceInfo login) {
		String uid = login.getResourceFormat();
		String username = login.getResourceVersion();
		String groupName = login.getResourceHash();
		String areaID = login.getResourceDate();
		String regionalAreaID = login.getResourceOwner();
		String loginType = login.getResourceSize();
		String userField1 = null;
		String userField2 = null;
		String field1Type = login.getResourceUrl();
		String field2Type = login.getResourceType();
		try {
			userField1 = "1".equals(login.getResourceUrl()) ? CryptoUtil.encrypt(AppConstants.rootDir,
					login.getResourceId()) : login.getResourceId();
			userField2 = "1".equals(login.getResourceType()) ? CryptoUtil.encrypt(AppConstants.rootDir,
					login.getResourceName()) : login.getResourceName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		DatabaseHelper.getInstance()
				.execSQL("insert into USER_LOGIN(uid,fullName,areaName,projectID,regionalAreaID,loginType,"
						+ "userField1,userField2,field1Type,field2Type) values (?,?,?,?,?,?,?,?,?,?)",
						new String[] { uid, username, groupName, areaID, regionalAreaID, loginType,
								userField1, userField2, field1Type, field2Type });
	}

	/**
	 * Same field and encryption handling as insertUserLogin, but fullName is left unchanged. The
	 * row is found by uid, group, project and area, and SQL errors are only printed.
	 */
	public static void updateUserLogin(ResourceInfo login) {
		String uid = login.getResourceFormat();
		String groupName = login.getResourceHash();
		String areaID = login.getResourceDate();
		String regionalAreaID = login.getResourceOwner();
		String loginType = login.getResourceSize();
		String userField1 = null;
		String userField2 = null;
		String field1Type = login.getResourceUrl();
		String field2Type = login.getResourceType();
		try {
			userField1 = "1".equals(login.getResourceUrl()) ? CryptoUtil.encrypt(AppConstants.rootDir,
					login.getResourceId()) : login.getResourceId();
			userField2 = "1".equals(login.getResourceType()) ? CryptoUtil.encrypt(AppConstants.rootDir,
					login.getResourceName()) : login.getResourceName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String sql = "update USER_LOGIN set loginType = ?, userField1 =?, userField2= ?, "
					+ "field1Type =?, field2Type= ? where uid = ? and areaName = ? "
					+ "and projectID = ? and regionalAreaID = ?";
			DatabaseHelper.getInstance().execSQL(sql, new String[] { loginType, userField1, userField2,
					field1Type, field2Type, uid, groupName, areaID, regionalAreaID });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reverses the insertUserLogin mapping from the first row for uid. userField1 and userField2
	 * come back exactly as stored, still encrypted when their type is "1". Returns null for an
	 * empty uid or when no row exists.
	 */
	public static ResourceInfo queryUserLogin(String uid) {
		ResourceInfo login = null;
		if (StringUtil.isNotEmpty(uid)) {
			String sql = "select * from USER_LOGIN where uid = ?";
			String[] params = new String[] { uid };
			Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
			if (cur != null) {
				if (cur.getCount() > 0 && cur.moveToFirst()) {
					login = new ResourceInfo();
					login.setResourceFormat(cur.getString(cur.getColumnIndex("uid")));
					login.setResourceVersion(cur.getString(cur.getColumnIndex("fullName")));
					login.setResourceHash(cur.getString(cur.getColumnIndex("areaName")));
					login.setResourceDate(cur.getString(cur.getColumnIndex("projectID")));
					login.setResourceOwner(cur.getString(cur.getColumnIndex("regionalAreaID")));
					login.setResourceSize(cur.getString(cur.getColumnIndex("loginType")));
					login.setResourceId(cur.getString(cur.getColumnIndex("userField1")));
					login.setResourceName(cur.getString(cur.getColumnIndex("userField2")));
					login.setResourceUrl(cur.getString(cur.getColumnIndex("field1Type")));
					login.setResourceType(cur.getString(cur.getColumnIndex("field2Type")));
				}
				cur.close();
			}
		}
		return login;
	}

	/**
	 * Deletes every stored login for all users.
	 */
	public static void clearUserLogins() {
		DatabaseHelper.getInstance().delete("USER_LOGIN", null, null);
	}

	/**
	 * StringPair holds batchID in first and batchName in second. The user keys follow the same
	 * ResourceInfo mapping as USER_LOGIN.
	 */
	public static boolean hasBatch(StringPair batchTmp, ResourceInfo userTmp) {
		boolean bln = false;
		String[] params = new String[] { batchTmp.getFirst(), userTmp.getResourceFormat(),
				userTmp.getResourceHash(), userTmp.getResourceDate(), userTmp.getResourceOwner() };
		Cursor cur = DatabaseHelper
				.getInstance()
				.rawQuery("select * from BATCH where batchID=? and uid=? and areaName=? and projectID=? and regionalAreaID=?",
						params);

		if (cur.getCount() > 0) {
			bln = true;
		}
		cur.close();
		return bln;
	}

	/**
	 * Pairs with hasBatch; the toast shows the insert result.
	 */
	public static void insertBatch(StringPair batchTmp, ResourceInfo userTmp) {
		ContentValues values = new ContentValues();
		values.put("areaName", userTmp.getResourceHash());
		values.put("projectID", userTmp.getResourceDate());
		values.put("regionalAreaID", userTmp.getResourceOwner());
		values.put("uid", userTmp.getResourceFormat());
		values.put("batchID", batchTmp.getFirst());
		values.put("batchName", batchTmp.getSecond());

		long result = DatabaseHelper.getInstance().insert("BATCH", null, values);
		ToastUtil.show("插入到BATCH表的id==" + result);
	}

	/**
	 * Changes only the name of an existing batch; if no row matches, nothing changes, and errors
	 * are only printed.
	 */
	public static void updateBatchName(StringPair batchTmp, ResourceInfo userTmp) {
		try {
			String sql = "update BATCH set batchName = ? where batchID = ? and uid = ? and"
					+ " areaName = ? and projectID = ? and regionalAreaID = ?";
			DatabaseHelper.getInstance().execSQL(
					sql,
					new String[] { batchTmp.getSecond(), batchTmp.getFirst(),
							userTmp.getResourceFormat(), userTmp.getResourceHash(),
							userTmp.getResourceDate(), userTmp.getResourceOwner() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists the user's batches as id/name pairs. Returns null when there are none or the query
	 * throws.
	 */
	public static List<StringPair> queryBatches(ResourceInfo userTmp) {
		List<StringPair> list = null;
		try {
			String sql = "select batchID,batchName from BATCH where"
					+ " uid = ? and areaName = ? and projectID = ? and regionalAreaID = ?";
			String[] params = new String[] { userTmp.getResourceFormat(),
					userTmp.getResourceHash(), userTmp.getResourceDate(),
					userTmp.getResourceOwner() };
			Cursor cur = DatabaseHelper.getInstance().rawQuery(sql, params);
			if (cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					list = new ArrayList<StringPair>();
					do {
						StringPair batch = new StringPair();
						batch.setFirst(cur.getString(0));
						batch.setSecond(cur.getString(1));
						list.add(batch);
					} while (cur.moveToNext());
				}
			} else {
				list = null;
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	// Names other files call the methods above by.

	public static List<CourseDetail> getChapters(String cId, String uid, String areaId, String projectId) {
		// Chapters here are course_cware rows, so this returns the coursewares of the course.
		return queryCoursewares(cId, uid, areaId, projectId);
	}

	public static ArrayList<Lecture> getLectures(String chapterId, String decryptKey, String areaId, String projectId, String uid) {
		return queryVideos(chapterId, decryptKey, areaId, projectId, uid);
	}

	/**
	 * Finished means isdownload 1; getTotalCount gives the matching denominator.
	 */
	public static int getFinishedCount(String cwid, String areaId, String projectId, String uid) {
		return countDownloadedVideos(cwid, areaId, projectId, uid);
	}

	public static int getTotalCount(String cwid, String areaId, String projectId, String uid) {
		return countCourseVideos(cwid, areaId, projectId, uid);
	}

	/**
	 * Counts download rows in every state, not only finished ones.
	 */
	public static int getDownloadCount(String cwid, String uid, String areaId, String projectId) {
		return countDownloadsByCware(cwid, uid, areaId, projectId);
	}

	public static boolean hasPosition(String vid, String cwId, String uid, String areaId, String projectId) {
		return hasVideoPosition(vid, cwId, uid, areaId, projectId);
	}

	public static List<LearnDetail> getDownloadedCourses(String uid, String areaId, String projectId, String bId) {
		return queryDownloadableCourses(uid, areaId, projectId, bId);
	}

	public static String getCourseDeadline(String uid, String cId) {
		return getCourseEndDate(uid, cId);
	}

	/**
	 * Returns the mediatype of a finished download, or -1, not the isdownload state itself.
	 */
	public static int getDownloadState(String cwid, String vid, String areaId, String projectId, String uid) {
		return getDownloadMediaType(cwid, vid, areaId, projectId, uid);
	}

	/**
	 * The values are PointTime entries, not backTime.
	 */
	public static ArrayList<Integer> getExamTimes(String videoId, String cwId, String areaId, String projectId, String uid) {
		return queryKnowledgeTimes(videoId, cwId, areaId, projectId, uid);
	}

	public static String getExamPointId(String videoId, String vTime, String cwId, String areaId, String projectId, String uid) {
		return findKnowledgePointId(videoId, vTime, cwId, areaId, projectId, uid);
	}

	/**
	 * Yields the backTime of the point, or 0 when no row matches.
	 */
	public static int getExamPointTime(String videoId, String pointId, String cwId, String areaId, String projectId, String uid) {
		return getKnowledgeBackTime(videoId, pointId, cwId, areaId, projectId, uid);
	}

	/**
	 * Not scoped by user, area or project.
	 */
	public static ArrayList<Integer> getQuestionIds(String pointId) {
		return queryQuestionIds(pointId);
	}

	/**
	 * Returns the newest createTime text from new_login_num, or "".
	 */
	public static String getLastVisitTime(String uid, String courseId) {
		return getLastLoginTime(uid, courseId);
	}

	/**
	 * Appends a visit row stamped with the current time.
	 */
	public static void saveVisit(String uid, String courseId, String classId, String forumId, String province) {
		insertLoginNum(uid, courseId, classId, forumId, province);
	}

	/**
	 * The answer is stored with isUpdate 0 until markExamUploaded runs.
	 */
	public static void saveAnswer(WareInfo ware, String uid, String isTrue, String lastTime, String province,
			String courseId, String pointId, String areaId, String projectId) {
		insertExamUpload(ware, uid, isTrue, lastTime, province, courseId, pointId, areaId, projectId);
	}

	/**
	 * Returns the dataURL for the data type, or "".
	 */
	public static String getPaperUrl(String areaId, String projectId, String dataType, String groupName) {
		return getApiUrl(areaId, projectId, dataType, groupName);
	}
}
