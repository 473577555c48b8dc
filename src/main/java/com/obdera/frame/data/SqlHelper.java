/*
 * Another static accessor that returns that same DatabaseHelper singleton instance.
 */
package com.obdera.frame.data;

import com.obdera.frame.db.DatabaseHelper;

/**
 * 与 DatabaseHelper 是同一个数据库
 */
public class SqlHelper {

	public static DatabaseHelper getInstance() {
		return DatabaseHelper.getInstance();
	}
}
