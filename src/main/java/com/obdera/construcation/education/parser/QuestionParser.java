/*
 * Turns an XML response into a map holding the text of the code, msg and totalRecord elements and,
 * under the capitalised key "Questions", a WareInfo for every record inside items. All element
 * names match in any case. It follows the same nested-loop layout as KnowledgeParser: an items
 * loop and a record loop each consume events up to their own end tag, so the outer loop resumes
 * after the list.
 */
package com.obdera.construcation.education.parser;

import android.util.Xml;

import com.obdera.construcation.education.entity.WareInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

/**
 * Raw ResultParser, so parse returns Object; the value is the map built by parseQuestions.
 */
public class QuestionParser extends ResultParser {

	@Override
	public Object parse(Object result) throws Exception {
		return parseQuestions(result);
	}

	/**
	 * XML原数据解析为map（题目列表）
	 * 
	 * @param object
	 * @throws JSONException
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> parseQuestions(Object object)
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
					// The map is created on START_DOCUMENT, the first event a fresh parser
					// reports, so later puts have a map.
					result = new HashMap<String, Object>();
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// 解析code
					if (parser.getName().equalsIgnoreCase("code")) {
						result.put("code", parser.nextText());
					}
					// 解析msg
					else if (parser.getName().equalsIgnoreCase("msg")) {
						result.put("msg", parser.nextText());
					}
					// 解析总条数
					else if (parser.getName().equalsIgnoreCase("totalRecord")) {
						// Kept as text, so a caller needing a count must convert it.
						result.put("totalRecord", parser.nextText());
					}
					// 解析items
					else if (parser.getName().equalsIgnoreCase("items")) {
						List<WareInfo> questions = new ArrayList<WareInfo>();
						// Starting with next skips the items start tag already handled; the loop
						// ends at the matching end tag, and a second items element replaces the
						// list.
						int eventType1 = parser.next();
						while (!(eventType1 == XmlPullParser.END_TAG && (parser
								.getName()).equalsIgnoreCase("items"))) {
							switch (eventType1) {
							case XmlPullParser.START_TAG:
								if (parser.getName().equalsIgnoreCase("record")) {
									WareInfo question = new WareInfo();
									// One WareInfo per record, added at its end tag even if empty;
									// unknown child elements are skipped.
									int eventType2 = parser.next();
									while (!(eventType2 == XmlPullParser.END_TAG && (parser
											.getName())
											.equalsIgnoreCase("record"))) {
										switch (eventType2) {
										case XmlPullParser.START_TAG:
											// PointTitle goes to setWareId, ForumID to
											// setWareName, PointNum to setWareCover, TID to
											// setWareType, TClass to setWareLevel, TContent to
											// setWareStatus, TAnswer to setWareUrl, TAnaly to
											// setWareDuration and TSelNum to setWareIntro.
											if (parser.getName()
													.equalsIgnoreCase(
															"PointTitle")) {
												question.setWareId(parser.nextText());
											} else if (parser.getName()
													.equalsIgnoreCase("ForumID")) {
												question.setWareName(parser.nextText());
											} else if (parser.getName()
													.equalsIgnoreCase("PointNum")) {
												question.setWareCover(parser.nextText());
											} else if (parser.getName()
													.equalsIgnoreCase("TID")) {
												question.setWareType(parser.nextText());
											} else if (parser.getName()
													.equalsIgnoreCase("TClass")) {
												question.setWareLevel(parser
														.nextText());
											} else if (parser.getName()
													.equalsIgnoreCase(
															"TContent")) {
												question.setWareStatus(parser
														.nextText());
											} else if (parser.getName()
													.equalsIgnoreCase("TAnswer")) {
												question.setWareUrl(parser.nextText());
											} else if (parser.getName()
													.equalsIgnoreCase("TAnaly")) {
												question.setWareDuration(parser
														.nextText());
											} else if (parser.getName()
													.equalsIgnoreCase("TSelNum")) {
												question.setWareIntro(parser
														.nextText());
											}
											break;
										}
										eventType2 = parser.next();
									}
									// For example, an items element with one record whose only
									// child is TID with text 7 yields a one-element list whose
									// WareInfo received 7 through setWareType and nothing else.
									questions.add(question);
								}
							}
							eventType1 = parser.next();
						}
						// Without an items element the Questions key is absent.
						result.put("Questions", questions);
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
