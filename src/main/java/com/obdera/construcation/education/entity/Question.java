/*
 * Question-named setters that store each value in a WareInfo field, so a question can go wherever
 * a WareInfo does. Only the type and point title can be read back under these names; the rest come
 * back through WareInfo's own getters. Writing a WareInfo field directly changes the question
 * value that shares it.
 */
package com.obdera.construcation.education.entity;

/**
 * The other version's quiz question: a {@link WareInfo} filled as EducationDao stores questions
 * (TID in wareType, TClass in wareLevel, TContent in wareStatus, TAnswer in wareUrl, TAnaly in
 * wareDuration, TSelNum in wareIntro, PointTitle in wareId, ForumID in wareName, PointNum in
 * wareCover).
 */
public class Question extends WareInfo {

	public void setQuestionId(String id) {
		setWareType(id);
	}

	public void setQuestionType(String type) {
		setWareLevel(type);
	}

	public String getQuestionType() {
		return getWareLevel();
	}

	public void setContent(String content) {
		setWareStatus(content);
	}

	public void setAnswer(String answer) {
		setWareUrl(answer);
	}

	public void setAnalysis(String analysis) {
		setWareDuration(analysis);
	}

	public void setOptionCount(String count) {
		setWareIntro(count);
	}

	public void setPointTitle(String title) {
		setWareId(title);
	}

	public String getPointTitle() {
		return getWareId();
	}

	public void setForumId(String forumId) {
		setWareName(forumId);
	}

	public void setPointNum(String pointNum) {
		setWareCover(pointNum);
	}
}
