/*
 * Builds lecture and chapter objects from a course XML stream and links them. Each courseware
 * element becomes a Lecture, and each c element inside chapterlist becomes a CourseDetail. After
 * the whole stream is read, every lecture is appended to each chapter whose chapter id matches its
 * own. The map holds cwareList (chapters) and coursewarelist (all lectures). If anything throws,
 * the error is shown and the map comes back empty rather than null.
 */
package com.obdera.construcation.education.parser;

import android.util.Xml;

import com.obdera.construcation.education.entity.CourseDetail;
import com.obdera.construcation.education.entity.Lecture;
import com.obdera.construcation.education.util.ToastUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析课程信息
 *
 */	
public class CoursewareParser extends ResultParser {

	/**
	 * Delegates to parseCoursewares. An argument that is not an InputStream fails at the cast
	 * before the try, and that exception reaches the caller.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object parse(Object object) throws Exception {
		return parseCoursewares(object);
	}

	public Map<String, Object> parseCoursewares(Object is) throws Exception {
		InputStream inStream = (InputStream) is;
		Map<String, Object> map = new HashMap<String, Object>();
		XmlPullParser parser;
		try {
			parser = Xml.newPullParser();
			parser.setInput(inStream, "utf-8");

			int event = parser.getEventType();
			// Both lists live across the whole stream, so chapters and lectures may appear in
			// either order; they are joined only after the end of the document.
			List<Lecture> lectureList = new ArrayList<Lecture>();
			List<CourseDetail> courseList = new ArrayList<CourseDetail>();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:// 文档开始
					break;
				case XmlPullParser.START_TAG: // 开始节点，如果下个为text节点 则取提及内容
					String parentTag = parser.getName();
					if ("courseware".equals(parentTag)) {
						int cTag = parser.getEventType();
						String Tag = null;
						Lecture courseware = new Lecture();
						// Starts on courseware's own start tag and ends at the next event named
						// courseware, normally its end tag. Elements not listed below are read
						// past with no effect.
						while (!"courseware".equals(Tag)) {
							switch (cTag) {
							case XmlPullParser.START_TAG:
								if ("NodeID".equals(parser.getName())) {
									String NodeID = null;
									NodeID = parser.nextText();
									courseware.setNodeId(NodeID);
								} else if ("chapterid".equals(parser.getName())) {
									String chapterid = null;
									chapterid = parser.nextText();
									// The chapter id is kept through setLectureDuration, and the
									// join below reads it back through getLectureDuration, so the
									// two must stay paired.
									courseware.setLectureDuration(chapterid);
								} else if ("demotype".equals(parser.getName())) {
									String demotype = null;
									demotype = parser.nextText();
									courseware.setVideoUrl(demotype);
								} else if ("videourl".equals(parser.getName())) {
									String videourl = null;
									videourl = parser.nextText();
									courseware.setVideoLink(videourl);
								} else if ("audiourl".equals(parser.getName())) {
									String audiourl = null;
									audiourl = parser.nextText();
									courseware.setAudioUrl(audiourl);
								} else if ("length".equals(parser.getName())) {
									String length = null;
									length = parser.nextText();
									courseware.setLectureTitle(length);
								} else if ("title".equals(parser.getName())) {
									String title = null;
									title = parser.nextText();
									courseware.setLectureName(title);
								} else if ("videoname".equals(parser.getName())) {
									String videoname = null;
									videoname = parser.nextText();
									courseware.setVideoName(videoname);
								} else if ("pointid".equals(parser.getName())) {
									String pointid = null;
									pointid = parser.nextText();
									courseware.setCoverUrl(pointid);
								} else if ("pointname".equals(parser.getName())) {
									String pointname = null;
									pointname = parser.nextText();
									courseware.setTranscriptUrl(pointname);
								} else if ("videozipurl".equals(parser.getName())) {
									String videozipurl = null;
									videozipurl = parser.nextText();
									courseware.setVideoZipUrl(videozipurl);
								} else if ("audiozipurl".equals(parser.getName())) {
									String audiozipurl = null;
									audiozipurl = parser.nextText();
									courseware.setAudioZipUrl(audiozipurl);
								} else if ("videoHDzipurl".equals(parser.getName())) {
									String videoHDzipurl = null;
									videoHDzipurl = parser.nextText();
									courseware.setVideoHdZipUrl(videoHDzipurl);
								} else if ("videoHDurl".equals(parser.getName())) {
									String videoHDurl = null;
									videoHDurl = parser.nextText();
									courseware.setVideoHdUrl(videoHDurl);
								} else if ("videotype".equals(parser.getName())) {
									String videotype = null;
									videotype = parser.nextText();
									courseware.setLectureFormat(videotype);
								}
								break;
							case XmlPullParser.END_TAG:
								if ("courseware".equals(parser.getName())) {

								}
								break;
							}
							cTag = parser.next();
							Tag = parser.getName();
						}
						lectureList.add(courseware);
					}
					//课件章节列表解析
					else if ("chapterlist".equals(parser.getName())) {
						int cTag = parser.getEventType();
						String Tag = null;
						CourseDetail courseModule=null;
						while (!"chapterlist".equals(Tag)) {
							switch (cTag) {
							case XmlPullParser.START_TAG:
								if ("c".equals(parser.getName())) {
									// Each c starts a new CourseDetail. chapterid, chaptertname
									// and order fill it only after this, and the object is listed
									// at c's end tag.
									courseModule = new CourseDetail();
								} else if ("chapterid".equals(parser.getName())) {
									String chapterid = null;
									chapterid = parser.nextText();
									// Stored as the course description, which is the value the
									// join compares with each lecture's chapter id.
									courseModule.setCourseDescription(chapterid);
								}
								else if ("chaptertname".equals(parser.getName())) {
									String chaptertname = null;
									chaptertname = parser.nextText();
									courseModule.setCourseTitle(chaptertname);
								}
								else if ("order".equals(parser.getName())) {
									String order = null;
									order = parser.nextText();
									courseModule.setCourseImage(order);
								}
								break;
							case XmlPullParser.END_TAG:
								if ("c".equals(parser.getName())) {
									courseList.add(courseModule);
								}
								break;
							}
							cTag = parser.next();
							Tag = parser.getName();
						}
					}
					break;
				case XmlPullParser.END_TAG: // 结束节点
					break;
				}
				event = parser.next();
			}
			// The join runs only when both lists are non-empty. For example, chapters 12 and 13
			// with lectures tagged 12, 12 and 13 give chapter 12 two lectures and chapter 13 one.
			// Matching is exact string equality, and a lecture whose id matches several chapters
			// goes into each of them.
			if (lectureList!=null&&lectureList.size()>0&&courseList!=null&&courseList.size()>0) {
				for (int i = 0; i < courseList.size(); i++) {
					for (int j = 0; j < lectureList.size(); j++) {
						if (courseList.get(i).getCourseDescription().equals(lectureList.get(j).getLectureDuration())) {
							courseList.get(i).getLectures().add(lectureList.get(j));
						}
					}
				}
			}
			// Both keys are put only here, after the join, so an exception anywhere above leaves
			// the returned map empty.
			map.put("cwareList", courseList);
			map.put("coursewarelist", lectureList);
		} catch (Exception e) {
			ToastUtil.show("抛出的异常=="+e.toString());
			e.printStackTrace();
		}
		return map;
	}

}
