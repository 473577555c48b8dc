/*
 * Runs HTTP requests off the main thread and builds XML upload bodies from database cursors.
 * executeRequest picks a parser from a type code and starts a RequestTask. The task calls onStart,
 * checks the network, sends with postStream, doGet or doPost according to the configured method,
 * and reports the parsed object or null through onResult and then onFinish. Each send method opens
 * its own connection, treats only status 200 as success and turns any exception into a null
 * result. buildCourseXml and buildPointXml consume a cursor and return an XML string with a device
 * and user header plus one element per row.
 */
package com.obdera.construcation.education.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Xml;

import com.obdera.construcation.education.entity.RequestConfig;
import com.obdera.construcation.education.entity.RequestConfig.HttpMethod;
import com.obdera.construcation.education.parser.AreaParser;
import com.obdera.construcation.education.parser.BatchParser;
import com.obdera.construcation.education.parser.CodeResponseParser;
import com.obdera.construcation.education.parser.CourseListParser;
import com.obdera.construcation.education.parser.CoursewareParser;
import com.obdera.construcation.education.parser.DomStatusParser;
import com.obdera.construcation.education.parser.KnowledgeParser;
import com.obdera.construcation.education.parser.QuestionParser;
import com.obdera.construcation.education.parser.ResultParser;
import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.DeviceUtil;
import com.obdera.lib.util.NetworkUtil;
import com.obdera.lib.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlSerializer;

public class RequestHelper {
	/**
	 * Must be called on the main thread, as AsyncTask.execute requires; type must not be null,
	 * since createParser calls equals on it.
	 */
	public static <T> void executeRequest(RequestConfig config, ResultCallback<T> callback,
			String type) {
		ResultParser parser = createParser(type);
		RequestTask<RequestConfig, Void, T> task = new RequestTask<RequestConfig, Void, T>(parser,
				config, callback);
		task.execute(config);
	}

	/**
	 * Delegates unchanged to executeRequest.
	 */
	public static <T> void request(RequestConfig config, ResultCallback<T> callback, String type) {
		executeRequest(config, callback, type);
	}

	/**
	 * Maps a type code to a new parser; "6" and any unlisted code give null, and on a 200 response
	 * the send method then throws when it calls parse, which its catch turns into a null result.
	 */
	public static ResultParser createParser(String code) {
		ResultParser parser = null;

		if (code.equals("0")) {
			parser = new AreaParser();
		} else if (code.equals("1")) {
			parser = new BatchParser();
		} else if (code.equals("2")) {
			parser = new CourseListParser();
		} else if (code.equals("3")) {
			parser = new DomStatusParser();
		} else if (code.equals("4")) {
			parser = new CodeResponseParser();
		} else if (code.equals("5")) {
			parser = new CoursewareParser();
		} else if (code.equals("6")) {
			// 此类型没有解析器
		} else if (code.equals("7")) {
			parser = new QuestionParser();
		} else if (code.equals("8")) {
			parser = new KnowledgeParser();
		}
		return parser;
	}

	/**
	 * Sends request.tag as the raw form-encoded body with a 10 s connect timeout; on 200 the whole
	 * response is buffered and parsed, while any other status or any exception returns null.
	 */
	public static Object postStream(RequestConfig request, ResultParser parser) {
		Object result = null;
		try {
			String data = request.tag;
			URL url = new URL(request.url);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(10000);
			httpURLConnection.setDoInput(true);// 设置可以输入流
			httpURLConnection.setDoOutput(true);// 设置可以输出流
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			// 设置传送的 data 的类型
			httpURLConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			OutputStreamWriter outStream = new OutputStreamWriter(
					httpURLConnection.getOutputStream(), "utf-8");
			outStream.write(data);
			outStream.flush();
			outStream.close();
			ToastUtil.show("coded===" + httpURLConnection.getResponseCode() + "message="
					+ httpURLConnection.getResponseMessage());
			if (httpURLConnection.getResponseCode() == 200) { // 请求正常
				ByteArrayInputStream input = new ByteArrayInputStream(readAllBytes(httpURLConnection
						.getInputStream()));
				if (input != null) {
					result = parser.parse(input);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Copies the stream into memory in 1 KB chunks until read returns -1, then closes it, so the
	 * caller must not read it again; a 2500-byte body takes reads of 1024, 1024 and 452.
	 */
	public static byte[] readAllBytes(InputStream inputStream) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];

		int len = 0;
		while ((len = inputStream.read(buf)) != -1) {

			bos.write(buf, 0, len);
		}
		bos.close();
		inputStream.close();
		return bos.toByteArray();
	}

	/**
	 * Returns null when the url is empty or params is null. A separator is always appended and the
	 * last character later removed, so "a?x=1" with {k=v} gives "a?x=1&k=v", and empty params
	 * return the url unchanged.
	 */
	public static String buildUrl(String url, Map<String, String> params) {
		String result = null;
		if (StringUtil.isNotEmpty(url) && params != null) {
			StringBuilder buffer = new StringBuilder(url);
			// 添加"?"或"&"组装参数
			if (!buffer.toString().contains("?")) {
				buffer.append("?");
			} else {
				buffer.append("&");
			}
			for (Entry<String, String> map : params.entrySet()) {
				String key = map.getKey();
				String value = map.getValue();
				// Values are percent-encoded; keys are appended as given.
				value = Uri.encode(value);
				if (value.contains(" ")) {
					value = value.replace(" ", "%20");
				}

				buffer.append(key).append("=");
				buffer.append(value);
				buffer.append("&");
			}
			buffer.deleteCharAt(buffer.length() - 1);
			result = buffer.toString();
		}
		return result;

	}

	/**
	 * Executes a HTTP GET method and returns the parsed result.
	 * 
	 * @param request
	 *            the RequestConfig.
	 * @param parser
	 *            the parser.
	 * @return the parsed result, or null on failure.
	 */
	public static Object doGet(RequestConfig request, ResultParser parser) {
		// A fresh client per call, shut down in finally, so no connection is shared between
		// requests; connect timeout 7 s, socket timeout 5 s.
		Object result = null;

		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 7000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		// Same query building as buildUrl, except that null params are allowed: the added "?" or
		// "&" is then simply removed again.
		StringBuilder builder = new StringBuilder(request.url);
		if (!builder.toString().contains("?")) {
			builder.append("?");
		} else {
			builder.append("&");
		}

		try {
			if (request.params != null) {
				// 添加参数
				for (Entry<String, String> map : request.params.entrySet()) {
					String key = map.getKey();
					String value = map.getValue();
					value = Uri.encode(value);
					if (value.contains(" ")) {
						value = value.replace(" ", "%20");
					}

					builder.append(key).append("=");
					builder.append(value);
					builder.append("&");
				}

			}
			builder.deleteCharAt(builder.length() - 1);
			ToastUtil.show(builder.toString());
			HttpGet httpGet = new HttpGet(builder.toString());
			httpGet.setParams(params);

			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { // 请求正常
																				// 200
				String string = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				ByteArrayInputStream stream = new ByteArrayInputStream(
						string.getBytes(HTTP.UTF_8));
				result = parser.parse(stream);
			} else {
				// A non-200 response aborts the request and leaves the result null.
				httpGet.abort();
			}
		}

		catch (Exception e) {
			ToastUtil.show("出现的异常===" + e.toString());
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Executes a HTTP POST method and returns the parsed result.
	 * 
	 * @param request
	 *            the RequestConfig.
	 * @param parser
	 *            the parser.
	 * @return the parsed result, or null on failure.
	 */
	public static Object doPost(RequestConfig request, ResultParser parser) {
		// Like doGet, but params go into a UTF-8 form body with 8 s timeouts, and null params send
		// a POST with no body. The raw response bytes go to the parser without being decoded
		// first.
		Object result = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost http = new HttpPost(request.url);
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 8000);
		HttpConnectionParams.setSoTimeout(params, 8000);
		http.setParams(params);

		try {
			if (request.params != null) {
				Map<String, String> map = request.params;
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				for (Entry<String, String> entry : map.entrySet()) {
					pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				http.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			}
			HttpResponse response = httpClient.execute(http);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { // 请求正常
				result = parser.parse(new ByteArrayInputStream(EntityUtils.toByteArray(response
						.getEntity())));
			} else {
				http.abort();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * One-shot AsyncTask holding the parser, config and callback; the arguments passed to execute
	 * are ignored and the stored config is used. onPreExecute and onPostExecute run on the main
	 * thread, the send on a background thread.
	 */
	@SuppressWarnings("unchecked")
	public static class RequestTask<T, K, V> extends
			AsyncTask<T, K, V> {
		private ResultParser parser;
		private RequestConfig request;
		private ResultCallback callback;

		public RequestTask(ResultParser parser, RequestConfig request, ResultCallback callback) {
			this.parser = parser;
			this.request = request;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			if (callback != null) {
				callback.onStart();
			}

		}

		@Override
		protected V doInBackground(T... request) {

			V result = null;
			// With no network nothing is sent and the result stays null. POST_STREAM and GET
			// select their methods; every other method value, including null, falls back to
			// doPost.
			if (NetworkUtil.isNetworkAvailable(this.request.context)) {
				if (this.request.method == HttpMethod.POST_STREAM) {
					result = (V) postStream(this.request, parser);
				} else if (this.request.method == HttpMethod.GET) {
					result = (V) doGet(this.request, parser);
				} else {

					result = (V) doPost(this.request, parser);
				}
			}

			return result;
		}

		/**
		 * A non-null result is reported with true. A null one is reported with the network state
		 * checked again, so a caller can tell an offline device (false) from a failed or unparsed
		 * request (true). onFinish always follows onResult.
		 */
		@Override
		protected void onPostExecute(V res) {
			if (callback != null) {
				if (res != null) {
					callback.onResult(res, true);
				} else {
					callback.onResult(null, NetworkUtil.isNetworkAvailable(this.request.context));
				}
			}

			if (callback != null) {
				callback.onFinish();
			}
		}
	}

	/**
	 * When used through RequestTask, the methods run on the main thread in the order onStart,
	 * onResult, onFinish.
	 */
	public interface ResultCallback<T> {
		void onStart();

		/**
		 * 请求完成后回掉接口
		 * 
		 * @param result
		 *            解析的结果
		 * @param isNetworkAlive
		 *            网络是否连接
		 */
		void onResult(T result, boolean isNetworkAlive);

		void onFinish();
	}

	/**
	 * Adds nothing to ResultCallback, so it can be passed wherever a ResultCallback is expected.
	 */
	public interface Callback<T> extends ResultCallback<T> {
	}

	/**
	 * 判断当前时间是否早于给定日期
	 * 
	 * @param date
	 * @return 当前时间早于该日期时为 true，解析失败时为 false
	 */
	public static boolean isDateExpired(String date) {
		// Parsing a date-only pattern gives the start of that day in the default time zone, so the
		// result is true until that moment; null or unparsable input is caught and gives false.
		boolean flag = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd");
		Date finishDate;
		try {
			finishDate = sdf.parse(date);
			flag = new Date().before(finishDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Returns exactly what isDateExpired returns for the same string.
	 */
	public static boolean isBeforeDeadline(String date) {
		return isDateExpired(date);
	}

	/**
	 * Writes a ret element holding DeviceID, DeviceType "1", UserID, BatchID, SendTime and Pkey,
	 * then an element named by type holding one Course per remaining cursor row. The cursor is
	 * read from its current position and closed on success; any exception returns null.
	 */
	public static String buildCourseXml(Cursor cursor, Context context, String userId,
			String batchId, String type, String typeText) {
		XmlSerializer xmlSerializer = null;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			xmlSerializer = Xml.newSerializer();
			String deviceId = DeviceUtil.getDeviceId(context);
			String time = DateUtil.formatDate(new Date());
			// The digest input reuses the time string written as SendTime and the device id
			// written as DeviceID, joined with batchId, userId, a fixed prefix and a trailing "1"
			// equal to DeviceType; changing any of these values or their order changes Pkey.
			String source = "PKEY_SALT" + batchId + userId + time + deviceId + "1";
			String pkey = DigestUtil.digest(source);
			xmlSerializer.setOutput(output, "UTF-8");
			xmlSerializer.startDocument(null, true);
			xmlSerializer.startTag("", "ret");

			// DeviceID
			xmlSerializer.startTag("", "DeviceID");
			xmlSerializer.text(deviceId);
			xmlSerializer.endTag("", "DeviceID");

			xmlSerializer.startTag("", "DeviceType");
			xmlSerializer.text("1");
			xmlSerializer.endTag("", "DeviceType");

			xmlSerializer.startTag("", "UserID");
			xmlSerializer.text(userId);
			xmlSerializer.endTag("", "UserID");

			xmlSerializer.startTag("", "BatchID");
			xmlSerializer.text(batchId);
			xmlSerializer.endTag("", "BatchID");

			xmlSerializer.startTag("", "SendTime");
			xmlSerializer.text(time);
			xmlSerializer.endTag("", "SendTime");

			// Pkey
			xmlSerializer.startTag("", "Pkey");
			xmlSerializer.text(pkey);
			xmlSerializer.endTag("", "Pkey");

			// type and, below, every cursor column name are used directly as tag names, so they
			// must be valid XML names.
			xmlSerializer.startTag("", type);

			while (cursor.moveToNext()) {
				xmlSerializer.startTag("", "Course");
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					xmlSerializer.startTag("", cursor.getColumnName(i));
					if (cursor.getString(i) != null) {
						// A VideoTime column becomes two elements: VideoTime holding the integer
						// formatted by TimeUtil.formatDuration, then StudyTime holding the raw
						// value, so "90" yields VideoTime with formatDuration(90) and StudyTime
						// with 90. A non-integer value throws, and the method returns null.
						if (cursor.getColumnName(i).equals("VideoTime")) {
							String studyTime = cursor.getString(i);
							xmlSerializer.text(TimeUtil.formatDuration(Integer
									.parseInt(studyTime)));
							xmlSerializer.endTag("", "VideoTime");
							xmlSerializer.startTag("", "StudyTime");
							xmlSerializer.text(studyTime);
						} else if (cursor.getColumnName(i).equals("CreateTime")) {
							// CreateTime must hold a long, which is formatted with the pattern
							// below; a non-numeric value throws, and the method returns null.
							xmlSerializer
									.text(TimeUtil.formatDate(
											Long.parseLong(cursor.getString(i)),
											"yyyy-MM-dd HH:mm:ss"));
						} else {
							xmlSerializer.text(cursor.getString(i));
						}
					} else {
						// A null column still produces its element, with empty text.
						xmlSerializer.text("");
					}
					// Closes StudyTime when the VideoTime branch opened it; a null VideoTime
					// opened nothing extra, so its own tag is closed.
					if (cursor.getColumnName(i).equals("VideoTime") && cursor.getString(i) != null) {
						xmlSerializer.endTag("", "StudyTime");
					} else {
						xmlSerializer.endTag("", cursor.getColumnName(i));
					}
				}
				xmlSerializer.endTag("", "Course");
			}
			xmlSerializer.endTag("", type);
			xmlSerializer.endTag("", "ret");
			xmlSerializer.endDocument();
			cursor.close();
			output.flush();
			output.close();
		} catch (Exception e) {
			return null;
		}
		return new String(output.toByteArray());

	}

	/**
	 * Uses the same header as buildCourseXml, but each row becomes a Point element. Only the
	 * non-null CreateTime, CourseID, IsTrue, LastTime, PointID and AddTime columns become
	 * elements; other columns and null values add none. CreateTime is formatted as in
	 * buildCourseXml; the rest are copied.
	 */
	public static String buildPointXml(Cursor cursor, Context context, String userId,
			String batchId, String type) {
		XmlSerializer xmlSerializer = null;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			xmlSerializer = Xml.newSerializer();
			String deviceId = DeviceUtil.getDeviceId(context);
			String time = DateUtil.formatDate(new Date());
			String source = "PKEY_SALT" + batchId + userId + time + deviceId + "1";
			String pkey = DigestUtil.digest(source);
			xmlSerializer.setOutput(output, "UTF-8");

			xmlSerializer.startDocument(null, true);
			xmlSerializer.startTag("", "ret");

			// DeviceID
			xmlSerializer.startTag("", "DeviceID");
			xmlSerializer.text(deviceId);
			xmlSerializer.endTag("", "DeviceID");

			xmlSerializer.startTag("", "DeviceType");
			xmlSerializer.text("1");
			xmlSerializer.endTag("", "DeviceType");

			xmlSerializer.startTag("", "UserID");
			xmlSerializer.text(userId);
			xmlSerializer.endTag("", "UserID");

			xmlSerializer.startTag("", "BatchID");
			xmlSerializer.text(batchId);
			xmlSerializer.endTag("", "BatchID");

			xmlSerializer.startTag("", "SendTime");
			xmlSerializer.text(time);
			xmlSerializer.endTag("", "SendTime");

			// Pkey
			xmlSerializer.startTag("", "Pkey");
			xmlSerializer.text(pkey);
			xmlSerializer.endTag("", "Pkey");

			xmlSerializer.startTag("", type);

			while (cursor.moveToNext()) {
				xmlSerializer.startTag("", "Point");
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					if (cursor.getString(i) != null) {
						if (cursor.getColumnName(i).equals("CreateTime")) {
							xmlSerializer.startTag("", "CreateTime");
							xmlSerializer
									.text(TimeUtil.formatDate(
											Long.parseLong(cursor.getString(i)),
											"yyyy-MM-dd HH:mm:ss"));
							xmlSerializer.endTag("", "CreateTime");
						} else if (cursor.getColumnName(i).equals("CourseID")) {
							xmlSerializer.startTag("", "CourseID");
							xmlSerializer.text(cursor.getString(i));
							xmlSerializer.endTag("", "CourseID");
						} else if (cursor.getColumnName(i).equals("IsTrue")) {
							xmlSerializer.startTag("", "IsTrue");
							xmlSerializer.text(cursor.getString(i));
							xmlSerializer.endTag("", "IsTrue");
						} else if (cursor.getColumnName(i).equals("LastTime")) {
							xmlSerializer.startTag("", "LastTime");
							xmlSerializer.text(cursor.getString(i));
							xmlSerializer.endTag("", "LastTime");
						} else if (cursor.getColumnName(i).equals("PointID")) {
							xmlSerializer.startTag("", "PointID");
							xmlSerializer.text(cursor.getString(i));
							xmlSerializer.endTag("", "PointID");
						} else if (cursor.getColumnName(i).equals("AddTime")) {
							xmlSerializer.startTag("", "AddTime");
							xmlSerializer.text(cursor.getString(i));
							xmlSerializer.endTag("", "AddTime");
						}
						xmlSerializer.text("");
					} else {
						xmlSerializer.text("");
					}
				}
				xmlSerializer.text("");

				xmlSerializer.endTag("", "Point");
			}
			xmlSerializer.endTag("", type);
			xmlSerializer.endTag("", "ret");
			xmlSerializer.endDocument();
			// The cursor is closed only after the document is complete, so the caller must not
			// reuse it after a successful call.
			cursor.close();
			output.flush();
			output.close();
		} catch (Exception e) {
			ToastUtil.show("bao yichang===" + e.toString());
			return null;
		}
		return new String(output.toByteArray());

	}

}
