package com.obdera.construcation.education.entity;

/**
 * @描述: 学习记录实体类：成绩
 */
public class StudyRecord {

    /**
     * recordScore starts at 0. recordId and recordNote can be set but have no getter in this
     * class.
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
}
