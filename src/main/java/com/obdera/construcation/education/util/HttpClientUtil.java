/*
 * Sends one form-encoded POST per call on a fresh client and returns the response body as a
 * string, or null when the status is not 200 or anything throws.
 */
package com.obdera.construcation.education.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import com.obdera.lib.util.StringUtil;

public class HttpClientUtil {
	public static String post(String url, Map<String, String> params,
			String encode) {
		// A null or empty encoding falls back to UTF-8; it applies only to the request form, since
		// the response is always decoded as UTF-8.
		if (!(StringUtil.isNotEmpty(encode)))
			encode = "UTF-8";

		List nameValuePairs = new ArrayList();

		// A null map sends an empty form body.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(),
						entry.getValue()));
			}
		}
		DefaultHttpClient httpClient = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			// Connecting and waiting for data each give up after 10 seconds, which ends in the
			// catch and a null result.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);

			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			httpClient = new DefaultHttpClient(httpParams);

			HttpPost httpPost = new HttpPost(url);

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, encode));

			HttpResponse response = httpClient.execute(httpPost);
			String strResult;
			if (response.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
			} else {
				httpPost.abort();
				strResult = null;
			}
			return strResult;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			// Shuts the client down after every call, so no connection is reused between posts.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
