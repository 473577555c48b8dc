/*
 * Runs a fixed sequence of empty hook methods during onCreate, grouped as layout, variables,
 * views, listeners and data, and runs two release hooks before the framework's onDestroy.
 * Subclasses override only the hooks they need and can rely on this order.
 */
package com.obdera.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * 界面基类：onCreate 中依次调用布局、变量、控件、监听、数据各钩子，onDestroy 中调用释放钩子。
 * 子类只覆盖自己用到的钩子（各子类用的名称不同，这里都声明为空方法）。
 */
public abstract class BaseActivity extends Activity {
	/**
	 * Simple class name of the concrete subclass, used as a log tag.
	 */
	protected final String TAG = getClass().getSimpleName();
	protected Context context;
	protected Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any hook runs so every hook can use context and activity.
		context = this;
		activity = this;
		// 布局
		setLayout();
		initLayout();
		setContentLayout();
		// 变量
		init();
		initVariables();
		registerActivity();
		initExtra();
		// 控件
		findViews();
		initViews();
		// 监听
		bindListeners();
		setListeners();
		initListeners();
		// 数据
		initHandler();
		initData();
		loadContent();
		initialize();
		initComponents();
	}

	@Override
	protected void onDestroy() {
		// Both release hooks run before super.onDestroy, while the activity is still valid.
		release();
		onReleaseData();
		super.onDestroy();
	}

	protected void setLayout() {
	}

	protected void initLayout() {
	}

	protected void setContentLayout() {
	}

	protected void init() {
	}

	protected void initVariables() {
	}

	protected void registerActivity() {
	}

	protected void initExtra() {
	}

	protected void findViews() {
	}

	protected void initViews() {
	}

	protected void bindListeners() {
	}

	protected void setListeners() {
	}

	protected void initListeners() {
	}

	protected void initHandler() {
	}

	protected void initData() {
	}

	protected void loadContent() {
	}

	protected void initialize() {
	}

	protected void initComponents() {
	}

	protected void release() {
	}

	protected void onReleaseData() {
	}
}
