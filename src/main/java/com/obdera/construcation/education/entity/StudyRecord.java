package com.obdera.construcation.education.entity;

/**
 * @描述: 学习记录实体类：成绩
 */
public class StudyRecord {

    /**
     * recordScore starts at 0. recordId and recordNote are read back only through getType and
     * getMinutes below.
     */
    private int recordId;
    private String recordTitle;
    private String recordNote;
    private int recordScore = 0;

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setRecordNote(String recordNote) {
        this.recordNote = recordNote;
    }

    public void setRecordTitle(String recordTitle) {
        this.recordTitle = recordTitle;
    }

    public String getRecordTitle() {
        return recordTitle;
    }

    public void setRecordScore(int recordScore) {
        this.recordScore = recordScore;
    }

    public int getRecordScore() {
        return recordScore;
    }

    // Names other files call the members above by.

    public void setIndex(int index) {
        this.recordId = index;
    }

    public void setQuestionAnswer(String questionAnswer) {
        this.recordTitle = questionAnswer;
    }

    public String getQuestionAnswer() {
        return recordTitle;
    }

    public void setOptionContent(String optionContent) {
        this.recordNote = optionContent;
    }

    // HistoryContentActivity's names (db.CourseDao.getStudyRecords fills them).

    public String getType() {
        return String.valueOf(recordId);
    }

    public int getTimes() {
        return recordScore;
    }

    public String getMinutes() {
        return recordNote;
    }
}
