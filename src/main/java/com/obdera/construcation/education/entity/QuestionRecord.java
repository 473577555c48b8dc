/*
 * Records one answered question with its title, answer, score and time spent; LearnDetail keeps a
 * list of these.
 */
package com.obdera.construcation.education.entity;

public class QuestionRecord {

    /**
     * questionTitle can be set but has no getter here.
     */
    private String questionTitle;
    private int score;
    private String answer;
    private int timeSpent; // 此题答题时间

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    public void setTimeSpent(int timeSpent) {
        this.timeSpent = timeSpent;
    }
}
