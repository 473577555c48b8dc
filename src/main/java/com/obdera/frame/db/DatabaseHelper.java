/*
 * Owns the app's single SQLite database as a lazily created singleton built on SQLiteOpenHelper.
 * It creates every table on first creation and reruns the same statements on upgrade. It keeps one
 * writable connection once requested, and its thin query, insert, update and delete wrappers all
 * go through getDatabase. An optional BaseTableUpgrader registered through setTableUpgrader runs
 * right after that connection first opens, or at once if it is already open.
 */
package com.obdera.frame.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.data.BaseTableUpgrader;

/**
 * 应用唯一的数据库（frame.data.SqlHelper、DatabaseManager 也指向它）
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "construcation.db";
	/**
	 * SQLiteOpenHelper calls onUpgrade only when this number is higher than the version recorded
	 * in the database file.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * 各DAO使用的表
	 */
	private static final String[] TABLES = {
			"create table if not exists new_study_time(_id integer primary key autoincrement, videoID TEXT, cwID TEXT, studyTime INTEGER, uid TEXT, createTime INTEGER, courseid TEXT, classid TEXT, forumID TEXT, province TEXT, isUpdate INTEGER, regionalAreaID TEXT, projectID TEXT)",
			"create table if not exists new_login_num(_id integer primary key autoincrement, uid TEXT, courseid TEXT, classid TEXT, forumID TEXT, province TEXT, createTime TEXT, isUpdate INTEGER)",
			"create table if not exists EXAMUPLOAD(_id integer primary key autoincrement, ForumID TEXT, PointNum TEXT, TID TEXT, UID TEXT, IsTrue TEXT, TAnswer TEXT, LastTime TEXT, Province TEXT, CourseID TEXT, isUpdate INTEGER, AddTime TEXT, PointID TEXT, regionalAreaID TEXT, projectID TEXT)",
			"create table if not exists KNOWLEDGE(_id integer primary key autoincrement, PointID INTEGER, VideoID TEXT, PointName TEXT, PointTime INTEGER, backTime INTEGER, TruePointID TEXT, cwID TEXT, regionalAreaID TEXT, projectID TEXT, uid TEXT)",
			"create table if not exists QUESTIONS(_id integer primary key autoincrement, PointTitle TEXT, ForumID TEXT, PointNum TEXT, PointID TEXT, TID INTEGER, TClass TEXT, TContent TEXT, TAnswer TEXT, TAnaly TEXT, TSelNum TEXT, regionalAreaID TEXT, projectID TEXT, cwid TEXT, uid TEXT)",
			"create table if not exists ISDOWN(_id integer primary key autoincrement, cwID TEXT, regionalAreaID TEXT, projectID TEXT, uid TEXT)",
			"create table if not exists COURSE_VIDEO_POSITION(_id integer primary key autoincrement, vid TEXT, cwId TEXT, position INTEGER, uid TEXT, courseid TEXT, createTime TEXT, regionalAreaID TEXT, projectID TEXT)",
			"create table if not exists course_course(_id integer primary key autoincrement, courseid TEXT, courseName TEXT, forumId TEXT, enddate TEXT, totalStudyTime INTEGER, uid TEXT, lastUpdateTime TEXT, cwid TEXT, CourseTitle TEXT, CourseSTitle TEXT, LastVideoID TEXT, LastVideoTime TEXT, LastVideoType TEXT, regionalAreaID TEXT, projectID TEXT, batchID TEXT)",
			"create table if not exists course_cware(_id integer primary key autoincrement, uid TEXT, courseid TEXT, cwareid TEXT, cwarename TEXT, cwid TEXT, pathurl TEXT, cwaretitle TEXT, cwaresubjectid TEXT, cwareclassid TEXT, classid TEXT, teachername TEXT, isopen TEXT, cwareorder TEXT, projectID TEXT, regionalAreaID TEXT)",
			"create table if not exists course_video(_id integer primary key autoincrement, vid TEXT, name TEXT, cwid TEXT, length TEXT, audiourl TEXT, videourl TEXT, chapterid TEXT, regionalAreaID TEXT, projectID TEXT, uid TEXT)",
			"create table if not exists course_download(_id integer primary key autoincrement, cwID TEXT, videoid TEXT, mediatype INTEGER, uid TEXT, saveDir TEXT, isdownload INTEGER, downloadsize INTEGER, size INTEGER, courseID TEXT, regionalAreaID TEXT, projectID TEXT)",
			"create table if not exists AREA(_id integer primary key autoincrement, areaName TEXT, projectID TEXT, regionalAreaID TEXT, regionalAreaName TEXT)",
			"create table if not exists AREA_LOGIN_TYPE(_id integer primary key autoincrement, loginType TEXT, projectID TEXT, regionalAreaID TEXT, areaName TEXT)",
			"create table if not exists AREA_API_URL(_id integer primary key autoincrement, dataURL TEXT, dataType TEXT, intro TEXT, projectID TEXT, regionalAreaID TEXT, areaName TEXT)",
			"create table if not exists USER_LOGIN(_id integer primary key autoincrement, uid TEXT, fullName TEXT, areaName TEXT, projectID TEXT, regionalAreaID TEXT, loginType TEXT, userField1 TEXT, userField2 TEXT, field1Type TEXT, field2Type TEXT)",
			"create table if not exists BATCH(_id integer primary key autoincrement, batchID TEXT, batchName TEXT, uid TEXT, areaName TEXT, projectID TEXT, regionalAreaID TEXT)",
			// 旧版本（SplashCity、swiftp）使用的表
			"create table if not exists regionalArea(_id integer primary key autoincrement, areaName TEXT, projectID TEXT, regionalAreaID TEXT, regionalAreaName TEXT)",
			"create table if not exists login_type(_id integer primary key autoincrement, logintype TEXT, projectID TEXT, regionalAreaID TEXT)",
			"create table if not exists dataAPI(_id integer primary key autoincrement, dataurl TEXT, datatype TEXT, Intro TEXT, projectID TEXT, regionalAreaID TEXT)",
			"create table if not exists download(_id integer primary key autoincrement, CwareID TEXT, isDownload INTEGER)" };

	/**
	 * Created on the first getInstance call from BaseApplication.appContext, which must be set by
	 * then.
	 */
	private static DatabaseHelper instance;

	/**
	 * Cached writable connection: null until getDatabase first runs, then reused by every wrapper
	 * method and never closed in this class.
	 */
	private SQLiteDatabase database;

	/**
	 * Holds at most one upgrader; registering another replaces it.
	 */
	private BaseTableUpgrader tableUpgrader;

	public static synchronized DatabaseHelper getInstance() {
		if (instance == null)
			instance = new DatabaseHelper(BaseApplication.appContext);
		return instance;
	}

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : TABLES) {
			// Runs only when the database file is first created, through getWritableDatabase.
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Reruns the create statements instead of migrating. Tables missing from the file are
		// added, but a column added to a statement is not applied to a table that already exists.
		onCreate(db);
	}

	/**
	 * 打开数据库，第一次打开时执行已注册的表升级器
	 */
	public synchronized SQLiteDatabase getDatabase() {
		if (database == null) {
			// getWritableDatabase runs onCreate or onUpgrade as needed, so the tables exist before
			// the upgrader runs.
			database = getWritableDatabase();
			// Inside the null check, so the upgrader runs only on the first open; later calls just
			// return the cached connection.
			runTableUpgrader();
		}
		return database;
	}

	/**
	 * 注册表升级器：数据库已打开则立即执行，否则在打开时执行
	 */
	public synchronized void setTableUpgrader(BaseTableUpgrader upgrader) {
		tableUpgrader = upgrader;
		// If the database is already open, the new upgrader runs immediately; otherwise the first
		// getDatabase runs it. Either way it runs once per registration.
		if (database != null) {
			runTableUpgrader();
		}
	}

	private void runTableUpgrader() {
		// With nothing registered nothing runs; exceptions from the upgrade itself are caught
		// inside execute.
		if (tableUpgrader != null) {
			tableUpgrader.execute();
		}
	}

	/**
	 * Like every wrapper below, this opens the database on demand, so the first call of any of
	 * them may run onCreate and the upgrader; the caller must close the returned Cursor.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return getDatabase().rawQuery(sql, selectionArgs);
	}

	public void execSQL(String sql) {
		getDatabase().execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		getDatabase().execSQL(sql, bindArgs);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		// Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
		return getDatabase().insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return getDatabase().update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return getDatabase().delete(table, whereClause, whereArgs);
	}
}
