/*
 * A Lesson that also carries the name of its area group, with getters that give the lesson's id,
 * title and description as project id, region id and region name. from builds a fresh area from
 * any lesson, copying those three fields and rebuilding chapters as LoginTypes and contacts as
 * DataApis, so the lists read back hold those subclasses.
 */
package com.obdera.construcation.education.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The other version's region: a {@link Lesson} (ProjectID in lessonId, RegionalAreaID in
 * lessonTitle, RegionalAreaName in lessonDescription, as AreaParser fills it) with the name of its
 * area group; its chapters are {@link LoginType}s and its contacts {@link DataApi}s.
 */
public class RegionalArea extends Lesson {

	/**
	 * Set only by from; null on an area built any other way.
	 */
	private String areaName;

	public String getAreaName() {
		return areaName;
	}

	public String getProjectID() {
		return getLessonId();
	}

	public String getRegionalAreaID() {
		return getLessonTitle();
	}

	public String getRegionalAreaName() {
		return getLessonDescription();
	}

	public List getLoginTypes() {
		return getChapters();
	}

	public List getDataApis() {
		return getContacts();
	}

	public static RegionalArea from(Lesson lesson, String areaName) {
		RegionalArea area = new RegionalArea();
		area.areaName = areaName;
		area.setLessonId(lesson.getLessonId());
		area.setLessonTitle(lesson.getLessonTitle());
		area.setLessonDescription(lesson.getLessonDescription());
		List<Chapter> types = new ArrayList<Chapter>();
		// Each chapter keeps only its title and attachments; other chapter fields are not carried
		// over.
		for (Chapter chapter : lesson.getChapters()) {
			LoginType type = new LoginType();
			type.setChapterTitle(chapter.getChapterTitle());
			type.setAttachments(chapter.getAttachments());
			types.add(type);
		}
		area.setChapters(types);
		List<ContactInfo> apis = new ArrayList<ContactInfo>();
		for (ContactInfo contact : lesson.getContacts()) {
			DataApi api = new DataApi();
			api.setContactName(contact.getContactName());
			api.setContactPhone(contact.getContactPhone());
			api.setContactEmail(contact.getContactEmail());
			apis.add(api);
		}
		area.setContacts(apis);
		return area;
	}
}
