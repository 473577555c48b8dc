/*
 * Turns an XML stream of areas into a result map. Each Area under a ret element becomes a Module,
 * each RegionalArea in it a Lesson, each Login a Chapter whose Field children become Attachment
 * objects, and each DataAPI under ProjectData a ContactInfo on the lesson. One pull parser is
 * walked by nested loops, one per element level. Each loop starts on its element's start tag and
 * ends at the next event bearing the same name, leaving the parser there for the enclosing loop to
 * advance. The map carries code "0" with areaList when at least one area is found and code "1"
 * otherwise; a parse that throws gives null.
 */
package com.obdera.construcation.education.parser;

import android.util.Xml;

import com.obdera.construcation.education.entity.Attachment;
import com.obdera.construcation.education.entity.Chapter;
import com.obdera.construcation.education.entity.ContactInfo;
import com.obdera.construcation.education.entity.Lesson;
import com.obdera.construcation.education.entity.Module;
import com.obdera.construcation.education.util.ToastUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析地区信息
 */
public class AreaParser extends ResultParser {

	/**
	 * Delegates to parseAreas. The argument must be an InputStream, because the cast there sits
	 * outside the try, so a ClassCastException reaches the caller instead of giving null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object parse(Object object) throws Exception {
		return parseAreas(object);
	}

	public Map<String, Object> parseAreas(Object is) throws Exception {
		InputStream inStream = (InputStream) is;
		Map<String, Object> map = new HashMap<String, Object>();
		List<Module> moduleList = new ArrayList<Module>();
		List<Lesson> lessonList = new ArrayList<Lesson>();
		List<Chapter> chapterList = new ArrayList<Chapter>();
		List<Attachment> attachmentList = new ArrayList<Attachment>();
		List<ContactInfo> contactInfoList = new ArrayList<ContactInfo>();

		XmlPullParser parser;
		try {
			parser = Xml.newPullParser();
			parser.setInput(inStream, "utf-8");
			// A freshly set parser starts at START_DOCUMENT, and each pass of the loop advances
			// exactly one event.
			int event = parser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:// 文档开始
					break;
				case XmlPullParser.START_TAG: // 开始节点，如果下个为text节点 则取提及内容
					String parentTag = parser.getName();
					// Only children of ret are examined, so Area elements outside a ret element
					// are passed over by this outer loop.
					if ("ret".equals(parentTag)) {
						int tag = parser.getEventType();
						String reTag = null;
						// Starts on ret's own start tag, so the first pass only tests names
						// against the checks below. getName() is null on text events, so
						// whitespace between tags never ends the loop. It ends at the next event
						// named ret, normally its end tag, and the outer next() then moves past
						// that tag.
						while (!"ret".equals(reTag)) {
							switch (tag) {
							// 分类信息
							case XmlPullParser.START_TAG:
								if ("Area".equals(parser.getName())) {
									int areaTag = parser.getEventType();
									String aTag = null;
									// A fresh Module and lesson list are made per Area, so lessons
									// never carry over from one area to the next.
									Module module = new Module();
								    List<Lesson> moduleLessons = new ArrayList<Lesson>();
								    List<Chapter> lessonChapters = new ArrayList<Chapter>();
									while (!"Area".equals(aTag)) {
										switch (areaTag) {
										case XmlPullParser.START_TAG:
											if ("AreaName".equals(parser.getName())) { //地区名称
												// nextText() leaves the parser on AreaName's end
												// tag. The next() at the bottom of the loop steps
												// past it, so that end tag never reaches the checks
												// here.
												String areaName = parser.nextText();
												module.setModuleTitle(areaName);
											} else if ("RegionalArea".equals(parser.getName())) {  //认定单位节点
												// chapters belongs to one RegionalArea, and each
												// Login inside it adds one Chapter.
												List<Chapter> chapters = new ArrayList<Chapter>();
												int ccTag = parser.getEventType();
												String cTag = null;
												Lesson lesson = new Lesson();
												while (!"RegionalArea".equals(cTag)) {
													switch (ccTag) {
													case XmlPullParser.START_TAG:
														//认定单位id
														if ("ProjectID".equals(parser.getName())) {
															String ProjectID = null;
															ProjectID = parser.nextText();
															lesson.setLessonId(ProjectID);
														} else if ("RegionalAreaID".equals(parser.getName())) {
															String RegionalAreaID = null;
															RegionalAreaID = parser.nextText();
															// RegionalAreaID is kept as raw text in the lesson
															// title, and RegionalAreaName goes into the
															// description.
															lesson.setLessonTitle(RegionalAreaID);
														} 
														//认定单位名称
														else if ("RegionalAreaName".equals(parser.getName())) {
															String RegionalAreaName = null;
															RegionalAreaName = parser.nextText();
															lesson.setLessonDescription(RegionalAreaName);
														} else if ("Login".equals(parser.getName())) { //登录方式
															int CTag = parser.getEventType();
															String Tag = null;
															Chapter chapter = new Chapter();
															List<Attachment> fields = new ArrayList<Attachment>();
															// Ends at the next event named Login. LoginType sets
															// the chapter title, and each Field child yields one
															// Attachment.
															while (!"Login"
																	.equals(Tag)) {
																switch (CTag) {
																case XmlPullParser.START_TAG:
																	//登录名称
																	if ("LoginType"
																			.equals(parser
																					.getName())) {
																		String ChapterTitle = null;
																		ChapterTitle = parser
																				.nextText();
																		chapter.setChapterTitle(ChapterTitle);
																	} else if ("Field"
																			.equals(parser
																					.getName())) {
																		int dTag = parser
																				.getEventType();
																		String dataTag = null;
																		// One Attachment per Field: FieldName sets its id,
																		// Intro its URL and FieldType its type, each as raw
																		// text.
																		Attachment field = new Attachment();
																		while (!"Field"
																				.equals(dataTag)) {
																			switch (dTag) {
																			case XmlPullParser.START_TAG:
																				//字段名称
																				if ("FieldName"
																						.equals(parser
																								.getName())) {
																					String FieldName = null;
																					FieldName = parser
																							.nextText();
																					field.setAttachmentId(FieldName);
																				} else if ("Intro"
																						.equals(parser
																								.getName())) {
																					String Intro = null;
																					Intro = parser
																							.nextText();
																					field.setAttachmentUrl(Intro);
																				} else if ("FieldType".equals(parser.getName())){
																					String FieldType = null;
																					FieldType = parser
																							.nextText();
																					field.setAttachmentType(FieldType);
																				}
																				break;
																			case XmlPullParser.END_TAG:
																				if ("Field"
																						.equals(parser
																								.getName())) {
																				}
																				break;
																			}
																			dTag = parser
																					.next();
																			dataTag = parser
																					.getName();
																		}
																		fields
																				.add(field);
																		// Shows the running count after each Field, e.g. 1
																		// and then 2 for a Login holding two fields.
																		ToastUtil.show("fieldList.size()="+fields.size());																		
																	}
																	// Runs on every start tag met inside Login, Login's
																	// own included. The chapter therefore holds the
																	// fields list even when no Field appears, and later
																	// fields are added to that same list.
																	chapter.setAttachments(fields);
																	break;
																case XmlPullParser.END_TAG:
																	if ("Login"
																			.equals(parser
																					.getName())) {
																	}
																	break;
																}
																CTag = parser.next();
																Tag = parser.getName();
															}	
															chapters.add(chapter);
															// Set again after each Login with the same list, so
															// a lesson with two Login elements ends up holding
															// both chapters.
															lesson.setChapters(chapters);
														} else if ("ProjectData".equals(parser.getName())) { //数据API
															int CTag = parser.getEventType();
															String Tag = null;
															List<ContactInfo> contacts = new ArrayList<ContactInfo>();
															// Ends at the next event named ProjectData, and each
															// DataAPI child yields one ContactInfo.
															while (!"ProjectData".equals(Tag)) {
																switch (CTag) {
																case XmlPullParser.START_TAG:
																	if ("DataAPI".equals(parser.getName())) {
																																			
																		int dTag = parser.getEventType();
																		String dataTag = null;
																		// DataType, DataUrl and Intro fill the contact's
																		// name, phone and email fields, as those setters are
																		// named on ContactInfo.
																		ContactInfo contactInfo = new ContactInfo();
																		while (!"DataAPI".equals(dataTag)) {
																			switch (dTag) {
																			case XmlPullParser.START_TAG:
																				if ("DataType".equals(parser.getName())) {
																					String DataType = null;
																					DataType = parser.nextText();
																					contactInfo.setContactName(DataType);
																				} else if ("DataUrl".equals(parser.getName())) {
																					String DataUrl = null;
																					DataUrl = parser.nextText();
																					contactInfo.setContactPhone(DataUrl);
																				} else if ("Intro".equals(parser.getName())) {
																					String Intro = null;
																					Intro = parser.nextText();
																					contactInfo.setContactEmail(Intro);
																				}
																				break;
																			case XmlPullParser.END_TAG:
																				if ("DataAPI"
																						.equals(parser.getName())) {
																				}
																				break;
																			}
																			dTag = parser.next();
																			dataTag = parser.getName();
																		}																		
																		contacts.add(contactInfo);
																	}
																	// This line and the next run on every start tag
																	// inside ProjectData, ProjectData's own included.
																	// The lesson therefore gets the contacts list even
																	// when no DataAPI appears, and each DataAPI appends
																	// to that list.
																	ToastUtil.show("dataApiList.size()=="+contacts.size());	
																	lesson.setContacts(contacts);																	
																	break;
																case XmlPullParser.END_TAG:
																	if ("ProjectData"
																			.equals(parser
																					.getName())) {
																	}
																	break;
																}
																CTag = parser.next();
																Tag = parser.getName();
															}	
														}
														break;
													case XmlPullParser.END_TAG:
														if ("RegionalArea".equals(parser.getName())) {
															ToastUtil.show("end RegionalArea.....");
														}
														break;
													}
													ccTag = parser.next();
													cTag = parser.getName();
												}
												// Each RegionalArea adds one lesson, e.g. an Area
												// with three RegionalArea elements gives a module
												// with three lessons.
												moduleLessons.add(lesson);
												module.setLessons(moduleLessons);
											}
											break;
										case XmlPullParser.END_TAG:
											if ("Area".equals(parser.getName())) {
											}
											break;
										}
										areaTag = parser.next();
										aTag = parser.getName();
									}
									// The module is added even when it has no AreaName or
									// RegionalArea children.
									moduleList.add(module);								
								}
								break;
							case XmlPullParser.END_TAG:
								break;
							}
							tag = parser.next();
							reTag = parser.getName();
						}
					}
					break;
				case XmlPullParser.END_TAG: // 结束节点
					break;
				}
				
				event = parser.next();
			}
		} catch (Exception e) {
			// A failed parse gives null, as a failed request does.
			ToastUtil.show("抛出的异常=="+e.toString());
			e.printStackTrace();
			return null;
		}
		// moduleList is never null here, so its size alone picks the code: two Area elements give
		// code 0 with an areaList of two modules, and none gives code 1 with no areaList key.
		if (moduleList != null && moduleList.size() > 0) {
			ToastUtil.show("解析到的地区个数===="+moduleList.size());
			map.put("code", "0");
			map.put("areaList", moduleList);
		} else {
			map.put("code", "1");
		}
		return map;
	}

}
