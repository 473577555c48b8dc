/*
 * Checks the course download path against media served by EduServer. A half-written file plus a
 * dao record is resumed by CwareDownloadListener and completed by DownloadService. A restart of an
 * item whose status is 0 is ignored, and a progress message handed straight to the service's
 * handler still produces a broadcast. setUp clears course_download and registers a receiver that
 * records the cmd extra of every download-update broadcast. waitForCommand polls that list while
 * idling the main looper, so each test's assertions run only after the expected cmd arrived or 20
 * seconds passed.
 */
package com.obdera.construcation.education.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.obdera.construcation.education.dao.CourseDownloadDao;
import com.obdera.construcation.education.entity.Lecture;
import com.obdera.frame.cwarepackage.download.DownloadStorage;
import com.obdera.frame.cwarepackage.download.entity.DownloadIndex;
import com.obdera.frame.data.SqlHelper;
import com.obdera.stub.EduServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private static final String CWID = "7-88";
    private static final String VIDEO = "880101";

    private Application app;
    private CourseDownloadDao dao;
    /**
     * Filled by the receiver on the main looper and read by waitForCommand; a broadcast without a
     * cmd extra is recorded as -1.
     */
    private final List<Integer> commands = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        EduServer.start();
        app = RuntimeEnvironment.getApplication();
        dao = new CourseDownloadDao(app);
        // Rows left by an earlier test would make column() read a stale record, because it takes
        // the first matching row.
        SqlHelper.getInstance().execSQL("delete from course_download", new Object[0]);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                commands.add(intent.getIntExtra("cmd", -1));
            }
        }, new IntentFilter("com.obdera.frame.downloadUpdate"));
    }

    @Test
    public void pausedDownloadResumesIntoTheSameFile() throws Exception {
        byte[] served = served();
        Lecture lecture = lecture();
        CwareDownloadListener listener = new CwareDownloadListener(app, "u1", CWID, "", "", dao);
        DownloadIndex index = new DownloadIndex(0);
        // the first part saved by a download that was stopped
        String saveDir = DownloadStorage.getDownloadPath() + "/" + CWID + "/" + VIDEO;
        new File(saveDir).mkdirs();
        FileOutputStream out = new FileOutputStream(new File(saveDir, "videofile.mp4"));
        // Writes only the first half of the served bytes, e.g. 500 of 1000, so the final
        // byte-for-byte comparison passes only if the second half is written right after the
        // first.
        out.write(Arrays.copyOf(served, served.length / 2));
        out.close();
        dao.addRecord(CWID, VIDEO, 0, "u1", saveDir);
        lecture.setSavePath(saveDir);
        // Status 4 is the state this resume test starts from; the next test shows that status 0 is
        // left as it is.
        lecture.setDownloadStatus(4);

        // getCurrentPosition supplies the resume offset for the partial file, and the item is
        // queued before the service is created.
        listener.restartDownload(index, lecture, listener.getCurrentPosition(lecture, "0"));
        Robolectric.buildService(DownloadService.class).create();
        waitForCommand(8);

        assertArrayEquals(served, Files.readAllBytes(new File(saveDir, "videofile.mp4").toPath()));
        // The row must show isdownload 1 and a downloadsize equal to the full length, not just the
        // half that was appended.
        assertEquals(1, isDownload());
        assertEquals(served.length, column("downloadsize"));
    }

    @Test
    public void restartOfAnItemNotPausedLeavesItsState() {
        Lecture lecture = lecture();
        CwareDownloadListener listener = new CwareDownloadListener(app, "u1", CWID, "", "", dao);
        // The status is still 0 from lecture(), so restartDownload must change neither the status
        // nor the downloading list.
        listener.restartDownload(new DownloadIndex(0), lecture, 0);
        assertEquals(0, lecture.getDownloadStatus());
        assertTrue(listener.getDownloadingList().isEmpty());
    }

    /** A progress message that comes after the download thread took the record off the queue. */
    @Test
    public void progressAfterTheRecordLeftTheQueueIsPassedOn() throws Exception {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // The handler is a private field, so it is read by reflection and fed a message directly;
        // nothing was ever queued in this service.
        Handler handler = ReflectionHelpers.getField(service, "handler");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cwareID", CWID);
        params.put("videoId", VIDEO);
        params.put("downloadSize", 50);
        params.put("size", 100);
        params.put("percent", 50);
        // Message what 5 carries a map of cwareID, videoId, sizes and percent, and the test only
        // requires a broadcast with cmd 5 to follow.
        handler.handleMessage(handler.obtainMessage(5, params));
        waitForCommand(5);
    }

    private Lecture lecture() {
        Lecture lecture = new Lecture();
        lecture.setVideoId(VIDEO);
        lecture.setVideoName("1.1");
        lecture.setVideoLink(EduServer.mediaUrl(CWID, VIDEO, "mp4"));
        return lecture;
    }

    private byte[] served() throws Exception {
        // Fetches the full media once, so the test can compare bytes and length with what the
        // download wrote.
        InputStream in = new URL(EduServer.mediaUrl(CWID, VIDEO, "mp4")).openStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toByteArray();
    }

    private int isDownload() {
        return column("isdownload");
    }

    /**
     * Reads column 0 of the first row for this cwID and videoid. name is concatenated into the
     * SQL, so it must be a fixed column name. If there is no row, reading the value fails instead
     * of returning 0.
     */
    private int column(String name) {
        Cursor c = SqlHelper.getInstance().rawQuery(
                "select " + name + " from course_download where cwID = ? and videoid = ?", new String[] {CWID, VIDEO});
        c.moveToFirst();
        int state = c.getInt(0);
        c.close();
        return state;
    }

    /**
     * Polls every 50 ms for up to 20 s, idling the main looper each time so queued broadcasts are
     * delivered. The failure message lists every cmd seen so far.
     */
    private void waitForCommand(int cmd) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!commands.contains(cmd) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("broadcasts " + commands, commands.contains(cmd));
    }
}
