package com.obdera.construcation.education.player.record;

import android.content.Context;

import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.PageExtra;

/**
 * Saves per-content play position and study time through EducationDao. Records are scoped to the
 * class and course ids from the constructor and the current PageExtra title and URL. DAO
 * exceptions are printed and ignored.
 */
public class PlayRecorder {

    private String courseId, classId, pageId, sessionId;

    public PlayRecorder(Context context, String courseId, String classId, String pageId, String sessionId) {
        this.courseId = courseId;
        this.classId = classId;
        this.pageId = pageId;
        this.sessionId = sessionId;
    }

    /**
     * Passes the sessionId argument, not the one given to the constructor.
     */
    public void savePosition(String contentId, String sessionId, String playPosition) {
        try {
            EducationDao.updateVideoPosition(contentId, classId, playPosition, courseId, sessionId, PageExtra.getTitle(), PageExtra.getPageUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveStartTime(String contentId, String playPosition) {
        // hasRecord is called outside the try block, so its exceptions reach the caller.
        if (!hasRecord(contentId)) {
            try {
                EducationDao.insertVideoPosition(contentId, classId, PageExtra.getPageName(), courseId, sessionId,
                        playPosition, PageExtra.getTitle(), PageExtra.getPageUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The courseId parameter goes where the other methods pass the content id, while this.courseId
     * is the course. Returns 0 when the lookup throws.
     */
    public int getPosition(String courseId) {
        int state = 0;
        try {
            state = EducationDao.getVideoPosition(courseId, classId, this.courseId, PageExtra.getTitle(), PageExtra.getPageUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    public boolean hasRecord(String courseId) {
        return EducationDao.hasVideoPosition(courseId, classId, this.courseId, PageExtra.getTitle(), PageExtra.getPageUrl());
    }

    public void savePlayCount(String cwareId, int timeCount, String sourceSessionId, String question) {
        try {
            // The timestamp is taken when this method is called.
            EducationDao.recordStudyTime(cwareId, classId, timeCount, courseId, sessionId, sourceSessionId,
                    question, PageExtra.getPageName(),
                    System.currentTimeMillis(), PageExtra.getTitle(), PageExtra.getPageUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
