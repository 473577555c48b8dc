/*
 * Keeps the running application as a static singleton together with its context. It gives
 * subclasses a config-then-modules startup step and hands out a lazily created Volley request
 * queue and the shared download queue.
 */
package com.obdera.frame.activity;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.obdera.frame.cwarepackage.download.DownloadQueue;

/**
 * 应用程序基类：保存上下文，initFrame 时读取配置并初始化各模块.
 */
public abstract class BaseApplication extends Application {

	protected Context context;

	public static Context appContext;

	public static BaseApplication instance;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance and appContext stay null until this runs.
		instance = this;
		context = getApplicationContext();
		appContext = context;
	}

	/** 读取配置，再初始化各模块. */
	protected void initFrame() {
		// Config is loaded first so that initModules can read it.
		loadConfig();
		initModules();
	}

	protected abstract void initModules();

	protected abstract void loadConfig();

	private AppCallback appCallback;

	/** 下载队列. */
	public DownloadQueue getDownloadQueue() {
		return DownloadQueue.getInstance();
	}

	private RequestQueue requestQueue;

	/** 网络请求队列，首次使用时创建. */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// Built from the application context on first use and reused after that.
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request, String tag) {
		request.setTag(tag);
		getRequestQueue().add(request);
	}

	public <T> void addToRequestQueue(Request<T> request) {
		getRequestQueue().add(request);
	}

	/** 取消带该标签的未完成请求. */
	public void cancelPendingRequests(Object tag) {
		// If no queue was ever created, there are no requests to cancel.
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}

	/** 设置应用级回调（null 为清除）. */
	public void setAppCallback(AppCallback appCallback) {
		this.appCallback = appCallback;
	}
}
