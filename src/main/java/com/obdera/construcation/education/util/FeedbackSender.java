/*
 * Collects a feedback text with time, signature and device fields into a form map, posts it off
 * the main thread, and reports the outcome to the caller's Handler as an empty message.
 * sendFeedback starts a FeedbackTask, whose doInBackground calls post, and onPostExecute passes
 * the body to handleResponse on the main thread.
 */
package com.obdera.construcation.education.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.DeviceUtil;
import com.obdera.lib.util.NetworkUtil;
import com.obdera.lib.util.StringUtil;

public class FeedbackSender {
	private Context context;
	private Handler handler;

	public FeedbackSender(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void sendFeedback(String contact, String suggest) {
		try {
			// Nothing is sent and no message reaches the handler when the suggestion is empty or
			// there is no connection.
			if (StringUtil.isNotEmpty(suggest) && NetworkUtil.isConnected(this.context)) {
				HashMap map = new HashMap();
				String now = DateUtil.formatDate(new Date());
				map.put("time", now);
				// The signature is a digest of the same timestamp string plus a fixed suffix, so
				// time and pkey must come from one value.
				map.put("pkey", DigestUtil.digest(now + "PKEY_SALT_PLACEHOLDER"));
				String deviceId = DeviceUtil.getDeviceId(this.context);
				map.put("deviceid",
						(deviceId == null) || ("".equals(deviceId)) ? DeviceUtil
								.getAlternateDeviceId(this.context) : deviceId);
				map.put("appkey", DeviceUtil.getAppKey(this.context));
				map.put("version", DeviceUtil.getVersion(this.context));
				map.put("email", contact);
				map.put("content", suggest);
				// AsyncTask requires execute to be called on the main thread; the map travels as
				// the single array element that post reads.
				new FeedbackTask(this.handler).execute(new HashMap[] { map });
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	class FeedbackTask extends AsyncTask<HashMap<String, String>, Void, String> {
		private final String uploadPath = "/uploadFeedback.shtm";

		private Handler handler;

		public FeedbackTask(Handler handler) {
			this.handler = handler;
		}

		protected String post(HashMap<String, String>[] map) {
			String url = "http://manage.mobile.example/analysisApi"
					+ "/uploadFeedback.shtm";

			return HttpClientUtil.post(url, map[0], "UTF-8");
		}

		protected void handleResponse(String json) {
			// Outcome codes: 2221 when the JSON field code equals "1", 2222 for any other code or
			// a parse failure, 222 when the body is null, empty or lacks the text code.
			if ((StringUtil.isNotEmpty(json)) && (json.contains("code"))) {
				try {
					JSONObject result = new JSONObject(json);
					if ("1".equals(result.getString("code")))
						this.handler.sendEmptyMessage(2221);
					else
						this.handler.sendEmptyMessage(2222);
				} catch (Exception ex) {
					this.handler.sendEmptyMessage(2222);
					ex.printStackTrace();
				}
			} else
				this.handler.sendEmptyMessage(222);
		}

		@Override
		protected String doInBackground(HashMap<String, String>[] maps) {
			return post(maps);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}
	}
}
