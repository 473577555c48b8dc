package com.obdera.construcation.education.player.record;

import android.content.Context;

import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.PageExtra;

/**
 * Saves per-content play position and study time through EducationDao. Records are scoped to the
 * user and courseware ids from the constructor and the current PageExtra title and URL. DAO
 * exceptions are printed and ignored.
 */
public class PlayRecorder {

    private String uid, cwId, pageId, courseId;

    public PlayRecorder(Context context, String uid, String cwId, String pageId, String courseId) {
        this.uid = uid;
        this.cwId = cwId;
        this.pageId = pageId;
        this.courseId = courseId;
    }

    /**
     * playTime is stored as the record's last play time.
     */
    public void savePosition(String contentId, String playTime, String playPosition) {
        try {
            EducationDao.updateVideoPosition(contentId, cwId, playPosition, uid, playTime, PageExtra.getTitle(), PageExtra.getPageUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveStartTime(String contentId, String startTime) {
        // hasRecord is called outside the try block, so its exceptions reach the caller.
        if (!hasRecord(contentId)) {
            try {
                EducationDao.insertVideoPosition(contentId, cwId, PageExtra.getPageName(), uid, courseId,
                        startTime, PageExtra.getTitle(), PageExtra.getPageUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when the lookup throws.
     */
    public int getPosition(String contentId) {
        int state = 0;
        try {
            state = EducationDao.getVideoPosition(contentId, cwId, uid, PageExtra.getTitle(), PageExtra.getPageUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    public boolean hasRecord(String contentId) {
        return EducationDao.hasVideoPosition(contentId, cwId, uid, PageExtra.getTitle(), PageExtra.getPageUrl());
    }

    public void savePlayCount(String contentId, int timeCount, String classId, String forumId) {
        try {
            // The timestamp is taken when this method is called.
            EducationDao.recordStudyTime(contentId, cwId, timeCount, uid, courseId, classId,
                    forumId, PageExtra.getPageName(),
                    System.currentTimeMillis(), PageExtra.getTitle(), PageExtra.getPageUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
