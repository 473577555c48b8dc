/*
 * Checks two things about PlayRecorder: a position saved for a node is read back, and recording
 * for course 501 marks it as the user's last course under the PageExtra title and page URL.
 * resetSingletons runs after each test, so the database and other singletons start fresh for the
 * next one.
 */
package com.obdera.construcation.education.player;

import static org.junit.Assert.assertEquals;

import com.obdera.construcation.education.Start;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.player.record.PlayRecorder;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayRecorderTest {
    @After
    public void closeDatabase() {
        Start.resetSingletons();
    }

    @Test
    public void positionIsResumedAndMarksTheLastCourse() {
        PageExtra.setTitle("a1");
        PageExtra.setPageUrl("p1");
        // As PlayerControler builds it: uid, cwID, cwID, course id.
        PlayRecorder recorder = new PlayRecorder(RuntimeEnvironment.getApplication(), "u1", "7-88",
                "7-88", "501");
        recorder.saveStartTime("n1", "2015-06-01 10:00:00");
        recorder.savePosition("n1", "2015-06-01 10:05:00", "42000");
        // The position was saved as the string 42000 and comes back as the int 42000.
        assertEquals(42000, recorder.getPosition("n1"));
        assertEquals("501", EducationDao.getLastCourseId("u1", "a1", "p1"));
    }
}
