package com.obdera.frame.update;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.obdera.frame.util.StreamUtil;
import com.obdera.lib.util.AppUtil;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查更新：向更新服务器（配置项 updateurl）GET ?appKey=包名&versionCode=当前版本号，
 * 询问是否有新版本，并以提示告诉用户结果。
 * 服务器回答 JSON：{"code":"1","versionCode":2,"versionName":"1.1","url":"…","intro":"…"}，
 * code "1" 表示有新版本，"0" 表示已是最新版本。
 */
public class UpdateChecker {
	private final Context context;
	private final String tag;

	public UpdateChecker(Context context, String tag) {
		this.context = context;
		this.tag = tag;
	}

	/**
	 * 后台检查更新，结果以 Toast 显示
	 */
	public void check() {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... urls) {
				return request(urls[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				Toast.makeText(context, result, Toast.LENGTH_LONG).show();
			}
		}.execute(AppUtil.getUpdateUrl(context) + "?appKey=" + context.getPackageName()
				+ "&versionCode=" + AppUtil.getVersionCode(context));
	}

	private String request(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			String text = StreamUtil.readString(conn.getInputStream());
			conn.disconnect();
			JSONObject json = new JSONObject(text);
			if ("1".equals(json.optString("code"))
					&& json.optInt("versionCode") > AppUtil.getVersionCode(context)) {
				return "发现新版本V" + json.optString("versionName") + "\n" + json.optString("intro");
			}
			return "当前已是最新版本";
		} catch (Exception e) {
			Log.e(tag, "检查更新失败", e);
			return "更新失败";
		}
	}
}
