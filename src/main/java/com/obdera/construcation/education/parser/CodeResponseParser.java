package com.obdera.construcation.education.parser;

import android.util.Xml;

import com.obdera.construcation.education.util.ToastUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/*
 * 解析返回的Code信息
 */
public class CodeResponseParser extends ResultParser {
	public static String successCode = "1";
	public static String failureCode = "0";
	public static String codeTag = "Code";
	public static String timeTag = "Time";
	public static String messageTag = "Message";

	@SuppressWarnings("unchecked")
	@Override
	public Object parse(Object is) throws Exception {
		return parseCode(is);
	}

	/*
	 * 解析状态信息
	 */
	public Map<String, String> parseCode(Object is) throws Exception {
		InputStream inStream = (InputStream) is;
		// The map holds at most one entry, "Code", with the element's raw text; the text is not
		// mapped to successCode or failureCode. The map stays empty if no Code element appears; a
		// failed parse gives null.
		Map<String, String> map = new HashMap<String, String>();
		XmlPullParser xmlParser;
		try {
			xmlParser = Xml.newPullParser();
			xmlParser.setInput(inStream, "utf-8");

			/* 触发第一个事件 */
			int eventType = xmlParser.getEventType();

			String key = "";
			String value = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Only Code elements are read, and with several of them the last one wins.
					if ("Code".equals(xmlParser.getName())) {
						key = "Code";
						value = xmlParser.nextText();
						ToastUtil.show("CODE==="+value);
						map.put(key, value);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				eventType = xmlParser.next();
			}
		} catch (Exception e) {
			ToastUtil.show("抛出的异常=="+e.toString());
			e.printStackTrace();
			return null;
		}

		return map;
	}
}
