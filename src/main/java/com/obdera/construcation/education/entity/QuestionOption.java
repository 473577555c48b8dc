/*
 * Keeps an option's name in questionAnswer, its text in optionContent and its state in recordScore
 * of the StudyRecord. Setting the state and setting the record score therefore write the same
 * field.
 */
package com.obdera.construcation.education.entity;

/**
 * The other version's answer option: a {@link StudyRecord} (the letter or 正确/错误 in recordTitle,
 * which ExamOptionsAdapter shows; the state in recordScore: 0 none, 1 right, 2 wrong pick,
 * 3 picked).
 */
public class QuestionOption extends StudyRecord {

	public void setName(String name) {
		setQuestionAnswer(name);
	}

	public String getName() {
		return getQuestionAnswer();
	}

	public void setText(String text) {
		setOptionContent(text);
	}

	public void setState(int state) {
		setRecordScore(state);
	}

	public int getState() {
		return getRecordScore();
	}
}
