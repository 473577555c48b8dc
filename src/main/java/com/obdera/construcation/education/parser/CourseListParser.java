/*
 * Reads an XML InputStream with a pull parser into a map holding the UserID and Code element text
 * under "UserID" and "code", plus, under "subjects", the LearnDetail objects built from each
 * Course inside Courses. parse only forwards to parseCourses. The stream is cast before the try,
 * so input that is not an InputStream throws ClassCastException instead of yielding null.
 */
package com.obdera.construcation.education.parser;

import android.util.Xml;

import com.obdera.construcation.education.entity.LearnDetail;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

public class CourseListParser extends ResultParser {
	@Override
	public Object parse(Object result) throws Exception {
		return parseCourses(result);
	}

	/**
	 * xml解析
	 * 
	 * @param xmlData
	 * @throws JSONException
	 */
	public Map<String, Object> parseCourses(Object xmlData)
			throws JSONException {

		InputStream inputStream = (InputStream) xmlData;
		List<LearnDetail> courses = null;

		// A failed parse gives null. "subjects" is null when no Courses element was seen.
		Map<String, Object> rsMap = new HashMap<String, Object>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "utf-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// UserID matches in any case, while Code, Courses and Course must match
					// exactly.
					if ("UserID".equalsIgnoreCase(parser.getName())) {
						rsMap.put("UserID", parser.nextText());
					} else if ("Code".equals(parser.getName())) {
						rsMap.put("code", String.valueOf(parser.nextText()));
					} else if ("Courses".equals(parser.getName())) {
						// The inner loop starts on the Courses start tag itself and runs until an
						// event named Courses, which is its end tag; text events have no name, so
						// they keep the loop going.
						int eventType = parser.getEventType();
						String curTag = null;
						// A second Courses element replaces the list built for the first.
						courses = new ArrayList<LearnDetail>();
						LearnDetail cW = null;
						while (!"Courses".equals(curTag)) {
							switch (eventType) {
							case XmlPullParser.START_TAG:
								// Fields go into the most recent Course, so each field needs an
								// enclosing Course element. CourseID goes to setSessionId, Cwid to
								// setStatus, CourseTitle to setProgress, CourseSTitle to
								// setLastAccess, StudyTime to setTotalTime, LastVideoID to
								// setRemark, LastVideoTime to setReviewer and LastVideoType to
								// setFeedback.
								if ("Course".equals(parser.getName())) {
									cW = new LearnDetail();
								} else if ("CourseID".equalsIgnoreCase(parser
										.getName())) {
									cW.setSessionId(parser.nextText());
								} else if ("Cwid".equalsIgnoreCase(parser
										.getName())) {
									cW.setStatus(parser.nextText());
								} else if ("CourseTitle".equalsIgnoreCase(parser
										.getName())) {
									cW.setProgress(parser.nextText());
								} else if ("CourseSTitle"
										.equalsIgnoreCase(parser.getName())) {
									cW.setLastAccess(parser.nextText());
								} else if ("StudyTime".equalsIgnoreCase(parser
										.getName())) {
									cW.setTotalTime(parser.nextText());
								} else if ("LastVideoID".equalsIgnoreCase(parser
										.getName())) {
									cW.setRemark(parser.nextText());
								} else if ("LastVideoTime"
										.equalsIgnoreCase(parser.getName())) {
									cW.setReviewer(parser.nextText());
								} else if ("LastVideoType"
										.equalsIgnoreCase(parser.getName())) {
									cW.setFeedback(parser.nextText());
								}
								break;
							case XmlPullParser.END_TAG:
								if ("Course".equals(parser.getName())) {
									// A Course is added to the list only when its end tag is
									// reached.
									courses.add(cW);
								}
								break;
							}
							eventType = parser.next();
							curTag = parser.getName();
						}

					}
					break;
				case XmlPullParser.END_TAG:
					if ("Courses".equals(parser.getName())) {
					}
					break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		rsMap.put("subjects", courses);
		return rsMap;
	}

}
