/*
 * Static access to the database held by the frame DatabaseHelper singleton, so callers need no
 * instance.
 */
package com.obdera.construcation.education.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * The other version's database access: the one database of {@link com.obdera.frame.db.DatabaseHelper}.
 */
public class DatabaseHelper {

	public static SQLiteDatabase getDatabase() {
		return com.obdera.frame.db.DatabaseHelper.getInstance().getDatabase();
	}
}
