/*
 * Drives splash startup in a fixed order: layout, subclass registration and database open, then
 * the view, listener, version and data hooks that the subclass supplies.
 */
package com.obdera.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.obdera.frame.data.BaseTableUpgrader;
import com.obdera.frame.db.DatabaseHelper;

/**
 * 启动界面基类：设置布局、注册（子类在此注册表升级器）、打开数据库并执行升级器，
 * 然后依次查找控件、绑定监听、显示版本、初始化数据。
 */
public abstract class BaseSplashActivity extends Activity {
	protected final String TAG = getClass().getSimpleName();
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setLayout();
		registerActivity();
		// 打开数据库，执行已注册的表升级器
		DatabaseHelper.getInstance().getDatabase();
		findViews();
		bindListeners();
		setVersionText();
		initData();
	}

	protected abstract void setLayout();

	/**
	 * 注册界面所需的模块，子类覆盖时先调用父类实现
	 */
	protected void registerActivity() {
	}

	protected abstract void findViews();

	protected abstract void bindListeners();

	protected abstract void setVersionText();

	protected abstract void initData();

	/**
	 * 注册数据库表升级器，数据库打开时执行
	 */
	protected void setTableUpgrader(BaseTableUpgrader upgrader) {
		DatabaseHelper.getInstance().setTableUpgrader(upgrader);
	}
}
