/*
 * Turns an XML response into a map holding the text of the code, msg and totalRecord elements and,
 * under "knowledges", a ProfileInfo for every record inside items. Element names match in any
 * case. Nested loops consume events up to their own end tags, first items and then record, so the
 * outer loop resumes after the list. parse returns this map unchanged.
 */
package com.obdera.construcation.education.parser;

import android.util.Xml;

import com.obdera.construcation.education.entity.ProfileInfo;
import com.obdera.lib.util.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

/**
 * Raw ResultParser, so parse returns Object; the value is the map built by parseKnowledge.
 */
public class KnowledgeParser extends ResultParser {

	@Override
	public Object parse(Object result) throws Exception {
		return parseKnowledge(result);
	}

	/**
	 * XML原数据解析为map（知识点列表）
	 * 
	 * @param object
	 * @throws JSONException
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> parseKnowledge(Object object)
			throws JSONException {

		// Expects an InputStream of UTF-8 XML. A failed parse gives null.
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		Map<String, Object> result = null;
		try {
			parser.setInput((InputStream) object, "UTF-8"); // 设置输入流 并指明编码方式
			// 判断结点类型
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// A fresh parser reports START_DOCUMENT first, so the map exists before any
					// put below.
					result = new HashMap<String, Object>();
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// 解析code
					if (parser.getName().equalsIgnoreCase("code")) {
						// code, msg and totalRecord are stored as raw text; totalRecord is not
						// turned into a number.
						result.put("code", parser.nextText());
						// 解析msg
					} else if (parser.getName().equalsIgnoreCase("msg")) {
						result.put("msg", parser.nextText());
					}
					// 解析总条数
					else if (parser.getName().equalsIgnoreCase("totalRecord")) {
						result.put("totalRecord", parser.nextText());
					}
					// 解析items
					else if (parser.getName().equalsIgnoreCase("items")) {
						List<ProfileInfo> knowledges = new ArrayList<ProfileInfo>();
						// Starting with next skips the items start tag already handled; the loop
						// stops at the matching end tag, and a second items element replaces the
						// list.
						int eventType1 = parser.next();
						while (!(eventType1 == XmlPullParser.END_TAG && (parser
								.getName()).equalsIgnoreCase("items"))) {
							switch (eventType1) {
							case XmlPullParser.START_TAG:
								if (parser.getName().equalsIgnoreCase("record")) {
									ProfileInfo knowledge = new ProfileInfo();
									// Each record becomes one ProfileInfo, added at its end tag
									// even if none of the known children appeared; other child
									// elements are passed over.
									int eventType2 = parser.next();
									while (!(eventType2 == XmlPullParser.END_TAG && (parser
											.getName())
											.equalsIgnoreCase("record"))) {
										switch (eventType2) {
										case XmlPullParser.START_TAG:
											// PointID goes to setUserId, VideoID to setPhone,
											// PointName to setEmail, PointTime to setAddress,
											// backTime to setNickname and TruePointID to
											// setAvatarUrl.
											if (parser.getName()
													.equalsIgnoreCase("PointID")) {
												knowledge.setUserId(parser
														.nextText());
											} else if (parser.getName()
													.equalsIgnoreCase("VideoID")) {
												// Only the VideoID text is passed through
												// StringUtil.convert before it is stored.
												knowledge.setPhone(StringUtil.convert(parser
														.nextText()));
											} else if (parser.getName()
													.equalsIgnoreCase(
															"PointName")) {
												knowledge.setEmail(parser
														.nextText());
											} else if (parser.getName()
													.equalsIgnoreCase(
															"PointTime")) {
												knowledge.setAddress(parser
														.nextText());
											} else if (parser.getName()
													.equalsIgnoreCase(
															"backTime")) {
												knowledge.setNickname(parser.nextText());
											} else if (parser.getName()
													.equalsIgnoreCase(
															"TruePointID")) {
												knowledge.setAvatarUrl(parser
														.nextText());
											}
											break;
										}
										eventType2 = parser.next();
									}
									knowledges.add(knowledge);
								}
							}
							eventType1 = parser.next();
						}
						// Without an items element the knowledges key is absent, so a caller's get
						// returns null.
						result.put("knowledges", knowledges);
					}
					break;
				case XmlPullParser.END_TAG:

					break;
				}
				// 获取下一个触发事件
				// 如果XML没有结束，则导航到下一个
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}
}
