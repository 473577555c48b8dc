/*
 * Adds a batchID TEXT column to course_course when the table's stored CREATE statement lacks it;
 * upgrade runs only this check.
 */
package com.obdera.construcation.education.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.frame.data.BaseTableUpgrader;
import com.obdera.frame.data.DatabaseManager;

/**
 * 升级教育模块相关的数据库表
 */
public class CourseTableUpgrader extends BaseTableUpgrader {
	

	private CourseDownloadDao dao;
	

	public CourseTableUpgrader(Context context) {
		super(context);
		dao = new CourseDownloadDao(context);
	}

	/**
	 * 为课程表添加batchID列（不存在时）
	 */
	private void createBatchIdColumn() {
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		// With no database, or a read-only one, nothing happens.
		if (db != null && !db.isReadOnly()) {
			Cursor c = db
					.rawQuery(
							"SELECT  sql FROM sqlite_master where tbl_name='COURSE_COURSE' or tbl_name='course_course'",
							null);
			// Only the first sqlite_master row is checked, and lowercasing means batchID in any
			// case counts as present, so repeated upgrades do not add the column twice. With no
			// matching table, nothing is altered.
			if (c.moveToFirst()) {
				String schema = c.getString(0);
				if (!schema.toLowerCase().contains("batchid")) {
					// SQL是字段不区分大小写的
					db.execSQL("alter table course_course add column batchID TEXT");
				}
			}
			c.close();
		}
	}

	@Override
	protected void upgrade() throws Exception {
		this.createBatchIdColumn();

	}
}
