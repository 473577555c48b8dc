/*
 * Holds nine string fields of one ware item, each with a getter and a setter; the alias block at
 * the end reads six of them under question-style names and has no storage of its own.
 */
package com.obdera.construcation.education.entity;

/**
 * @描述: 课程详情。
 */
public class WareInfo {
    private String wareId;
    private String wareName;
    private String wareCover;
    private String wareType;
    private String wareLevel;
    private String wareStatus;
    private String wareUrl;
    private String wareDuration;
    /**
     * wareName, wareCover and wareLevel have no alias; only their own getters read them.
     */
    private String wareIntro;

    public String getWareId() {
        return wareId;
    }

    public void setWareId(String wareId) {
        this.wareId = wareId;
    }

    public String getWareName() {
        return wareName;
    }

    public void setWareName(String wareName) {
        this.wareName = wareName;
    }

    public String getWareCover() {
        return wareCover;
    }

    public void setWareCover(String wareCover) {
        this.wareCover = wareCover;
    }

    public String getWareType() {
        return wareType;
    }

    public void setWareType(String wareType) {
        this.wareType = wareType;
    }

    public String getWareLevel() {
        return wareLevel;
    }

    public void setWareLevel(String wareLevel) {
        this.wareLevel = wareLevel;
    }

    public String getWareStatus() {
        return wareStatus;
    }

    public void setWareStatus(String wareStatus) {
        this.wareStatus = wareStatus;
    }

    public String getWareUrl() {
        return wareUrl;
    }

    public void setWareUrl(String wareUrl) {
        this.wareUrl = wareUrl;
    }

    public String getWareDuration() {
        return wareDuration;
    }

    public void setWareDuration(String wareDuration) {
        this.wareDuration = wareDuration;
    }

    public String getWareIntro() {
        return wareIntro;
    }

    public void setWareIntro(String wareIntro) {
        this.wareIntro = wareIntro;
    }

    // Names other files call the members above by.

    public String getPointName() {
        // The point name is wareId.
        return wareId;
    }

    /**
     * The option count is wareIntro, kept as a string, so parse it before counting.
     */
    public String getOptionCount() {
        return wareIntro;
    }

    /**
     * Question content comes from wareStatus.
     */
    public String getContent() {
        return wareStatus;
    }

    /**
     * The answer is wareUrl.
     */
    public String getAnswer() {
        return wareUrl;
    }

    /**
     * The analysis text is wareDuration.
     */
    public String getAnalysis() {
        return wareDuration;
    }

    /**
     * The question id is wareType: setWareType("q3") makes getQuestionId return "q3".
     */
    public String getQuestionId() {
        return wareType;
    }
}
