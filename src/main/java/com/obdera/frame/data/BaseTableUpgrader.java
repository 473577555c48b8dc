/*
 * Wraps a subclass's table upgrade so that any Exception thrown by upgrade is printed and not
 * passed back to whoever triggered execute.
 */
package com.obdera.frame.data;

import android.content.Context;

/**
 * 数据库表升级器，通过 DatabaseHelper.setTableUpgrader 注册，数据库打开时执行
 */
public abstract class BaseTableUpgrader {

	protected Context context;

	public BaseTableUpgrader(Context context) {
		this.context = context;
	}

	/**
	 * 执行升级
	 */
	public void execute() {
		try {
			upgrade();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected abstract void upgrade() throws Exception;
}
