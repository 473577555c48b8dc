/*
 * Exercises PlayerControler end to end under Robolectric. EduServer provides the region's API URLs
 * and media, and ShadowMediaPlayer replaces the device player, with a duration for each lecture.
 * Every MediaPlayer created is appended to players, so player(), state() and source() always look
 * at the newest one. setUp seeds PageExtra and the dataAPI rows, and open() builds the intent,
 * calls the surface callbacks and waits for STARTED. Tests then drive controls, seek bar, touches,
 * sensor and lifecycle, advancing the main looper with idle() or waitFor(), and tearDown destroys
 * whatever controller is left.
 */
package com.obdera.construcation.education.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.config.AppSettings;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.ContactInfo;
import com.obdera.construcation.education.entity.Lecture;
import com.obdera.construcation.education.entity.Lesson;
import com.obdera.construcation.education.entity.PageNavigator;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.player.utils.LoadingCircleView;
import com.obdera.construcation.education.player.utils.ShakeListener;
import com.obdera.construcation.education.ui.CoursesVideoJobsTest;
import com.obdera.frame.player.paper.PaperUI;
import com.obdera.frame.player.playback.AbstractVideoPlayer;
import com.obdera.encode.Encode;
import com.obdera.frame.db.DatabaseHelper;
import com.obdera.stub.EduServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The current player, PlayerControler, opened with the intent VideoActivity sends, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlerTest {
    /**
     * These values are shared by the PageExtra fields and database rows; UID also appears as the
     * sid parameter in play URLs.
     */
    static final String UID = "1001", REGION = "1101", PROJECT = "201", AREA = "北京市", CWID = "7-88";
    /**
     * Video id and title of each lecture of course 7-88; the durations in setUp are chosen from
     * these ids.
     */
    static final String[][] LECTURES = {{"880101", "1.1 安全生产法概述"}, {"880102", "1.2 建设工程安全生产管理条例"},
            {"880201", "2.1 高处作业安全"}};
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every MediaPlayer in creation order; the last entry is treated as the current player.
     */
    final ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();
    ActivityController<PlayerControler> controller;
    PlayerControler pc;

    @Before
    public void setUp() throws Exception {
        EduServer.start();
        ShakeListener.instance = null; // a process singleton: this test's context
        // as the region list and the login leave them (SelectCityActivity, LoginActivity)
        PageExtra.setCourseId(UID);
        PageExtra.setTitle(REGION);
        PageExtra.setPageUrl(PROJECT);
        PageExtra.setPageName(AREA);
        // The region is stored as a Lesson with the project as id and the region as title, the
        // same mapping AreaParser produces.
        Lesson region = new Lesson();
        region.setLessonId(PROJECT);
        region.setLessonTitle(REGION);
        // For types 6 and 7, each API URL is stored as a contact phone and its type as the contact
        // name.
        for (int type : new int[] {6, 7}) {
            ContactInfo api = new ContactInfo();
            api.setContactPhone(EduServer.apiUrl(REGION, type));
            api.setContactName(String.valueOf(type));
            EducationDao.insertApiUrl(api, region, AREA);
        }
        // the host's media player: the stand-in's media, as long as the lecture (10 min, 8:20, 6:40)
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            String s = source(ds);
            // The duration is chosen by the video id in the source: 880101 gets 600000 ms, 880102
            // gets 500000 ms, and anything else 400000 ms. Each source prepares after 100 ms.
            int duration = s.contains("880101") ? 600000 : s.contains("880102") ? 500000 : 400000;
            return new ShadowMediaPlayer.MediaInfo(duration, 100);
        });
        // Records each player as it is created, so tests can reach it and its shadow.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        // controller is null when a test has already torn down and cleared it.
        if (controller != null) {
            controller.pause().stop().destroy(); // the player's local decoder stops with it
        }
    }

    /** Streamed through the play address; controls, swipes, next, auto-advance, tilt, exit popup. */
    @Test
    public void playsOnlineWithItsControls() throws Exception {
        open(0, lectures(null));
        // The play address carries sid=UID and a time parameter, and ends with msg= followed by 1
        // and five digits.
        assertTrue(source(), source().startsWith("http://127.0.0.1/media/7-88/880101.mp4?sid=" + UID + "&time="));
        assertTrue(source(), source().matches(".*&msg=1\\d{5}"));
        assertEquals(LECTURES[0][1], text(R.id.titleTextView));
        // play/pause
        pc.findViewById(R.id.playButton).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, state());
        pc.findViewById(R.id.playButton).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, state());
        // the seek bar
        SeekBar bar = (SeekBar) pc.findViewById(R.id.trackSeekbar);
        // The real max is set only by the first progress tick, so the bar must reach 600000 before
        // seeking.
        waitFor(() -> bar.getMax() == 600000); // set on the first progress tick
        seek(60000);
        assertEquals(60, player().getCurrentPosition() / 1000);
        // a swipe to the right over a tenth of the width: a minute on
        SurfaceView surface = (SurfaceView) pc.findViewById(R.id.surfaceView);
        int width = pc.getWindowManager().getDefaultDisplay().getWidth();
        // A swipe of width/10 to the right; the assertion allows 1 s around 120, which is the 60 s
        // seek plus a minute.
        swipe(surface, 10, 10, 10 + width / 10f, 10);
        idle(500);
        assertEquals(120, player().getCurrentPosition() / 1000, 1);
        // an upward swipe raises the volume
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int height = pc.getWindowManager().getDefaultDisplay().getHeight();
        // From 90% to 40% of the height, an upward move of half the screen.
        swipe(surface, 10, height * 0.9f, 10, height * 0.4f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        // controls hide after 10 s of playing, a tap shows them
        idle(11000);
        assertEquals(View.INVISIBLE, pc.findViewById(R.id.controlLayout).getVisibility());
        // A swipe of zero length acts as a tap.
        swipe(surface, 10, 10, 10, 10);
        idle(600);
        assertEquals(View.VISIBLE, pc.findViewById(R.id.controlLayout).getVisibility());
        // next, then the end of that lecture plays the one after it
        pc.findViewById(R.id.nextButton).performClick();
        waitFor(() -> state() == ShadowMediaPlayer.State.STARTED && source().contains("880102"));
        assertEquals(LECTURES[1][1], text(R.id.titleTextView));
        // 500000 ms is the whole of 880102, so playback reaches its end and moves on to 880201.
        idle(500000);
        waitFor(() -> state() == ShadowMediaPlayer.State.STARTED && source().contains("880201"));
        // tilt: the screen turns
        tilt(-9);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, pc.getRequestedOrientation());
        // Back: paused and the exit popup; cancel resumes, exit closes
        pc.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ShadowMediaPlayer.State.PAUSED, state());
        popup().getContentView().findViewById(R.id.bt_cancel).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, state());
        pc.findViewById(R.id.exitButton).performClick();
        popup().getContentView().findViewById(R.id.bt_exit).performClick();
        assertTrue(pc.isFinishing());
        // The first player is destroyed before the course-list flow opens a second one.
        controller.pause().stop().destroy();

        // a tap on the lecture of course 502, whose media are protected: streamed through the local decoder
        ExpandableListView courses = (ExpandableListView) CoursesVideoJobsTest.tab(CoursesVideoJobsTest.loginToMain())
                .findViewById(R.id.courseListView);
        waitFor(() -> CoursesVideoJobsTest.groups(courses) == 2);
        courses.performItemClick(null, 1, 0);
        ExpandableListView lectures = (ExpandableListView) CoursesVideoJobsTest.open(CoursesVideoJobsTest.next())
                .findViewById(R.id.videoListView);
        waitFor(() -> CoursesVideoJobsTest.groups(lectures) == 1);
        lectures.performItemClick(null, lectures.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        controller = Robolectric.buildActivity(PlayerControler.class, CoursesVideoJobsTest.next()).setup();
        pc = controller.get();
        surface(true);
        waitFor(() -> state() == ShadowMediaPlayer.State.STARTED && source().contains("890101"));
        // Protected media are played through the local decoder on port 11211, and reading through
        // it must give exactly the bytes EduServer serves.
        assertTrue(source(), source().startsWith("http://127.0.0.1:11211/ssec/7-89/890101.mp4?sid=" + UID));
        assertArrayEquals(read(new URL(EduServer.mediaUrl("7-89", "890101", "mp4")).openStream()),
                read(new URL(source()).openStream()));
    }

    /** Previous and next stop at the playlist's ends, also where a section title comes first. */
    @Test
    public void playlistStopsAtItsEnds() throws Exception {
        // A section title comes before the lectures, so position 1 is the first lecture and moving
        // back must not land on the title.
        ArrayList<Object> items = new ArrayList<Object>(lectures(null));
        items.add(0, "第一章");
        PageNavigator list = new PageNavigator(1, items);
        assertFalse(list.moveToPrevious());
        assertEquals(LECTURES[0][0], list.getCurrentId());
        // The last index is the last lecture, and moving forward from it fails.
        list = new PageNavigator(items.size() - 1, items);
        assertFalse(list.moveToNext());
        assertEquals(LECTURES[2][0], list.getCurrentId());
    }

    /** A downloaded lecture, with no network, plays from its file through the local decoder. */
    @Test
    public void playsADownloadedLectureFromItsFile() throws Exception {
        // as the download leaves it: videofile.mp4 in the lecture's folder, a finished download row
        File dir = new File(app.getFilesDir(), "download");
        byte[] media = read(new URL(EduServer.mediaUrl(CWID, "880101", "mp4")).openStream());
        new File(dir, "880101").mkdirs();
        Files.write(new File(dir, "880101/videofile.mp4").toPath(), media);
        DatabaseHelper.getInstance().execSQL("insert into course_download(cwID,videoid,mediatype,uid,saveDir,"
                + "isdownload,regionalAreaID,projectID) values(?,?,?,?,?,?,?,?)",
                new Object[] {CWID, "880101", 0, UID, dir + "/880101", 1, REGION, PROJECT});
        // No active network, so the player must use the saved file.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(0, lectures(dir.getPath()));
        // The local decoder's URL is its address followed by the file's absolute path.
        String url = "http://127.0.0.1:11211" + dir + "/880101/videofile.mp4";
        assertEquals(url, source());
        // the file is kept encoded for this device; the local decoder gives the media back
        assertEquals(1, Encode.isEncode(dir + "/880101/videofile.mp4"));
        assertTrue(java.util.Arrays.equals(media, read(new URL(url).openStream())));
    }

    /** The lecture's notes (type 6) are shown, follow the playback time, and a tap seeks. */
    @Test
    public void notesFollowPlaybackAndSeekTheVideo() throws Exception {
        open(0, lectures(null));
        pc.findViewById(R.id.paper_btn).performClick();
        assertEquals(View.VISIBLE, pc.findViewById(R.id.paperLayout).getVisibility());
        // PaperUI is the first child of the paper container, and its shadow records the HTML that
        // was loaded.
        PaperUI notes = (PaperUI) ((ViewGroup) pc.findViewById(R.id.paperView)).getChildAt(0);
        waitFor(() -> shadowOf(notes).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(notes).getLastLoadDataWithBaseURL().data.contains("生产经营单位的安全生产保障。"));
        // 310000 ms falls in the second notes section, whose div id is 880101_2.
        seek(310000);
        waitFor(() -> "880101_2".equals(notes.getDivID()));
        // a tap on the first paragraph: the page's script calls paper.seek(its id)
        Object bridge = shadowOf(notes).getJavascriptInterface("paper");
        java.lang.reflect.Method tap = bridge.getClass().getMethod("seek", String.class);
        tap.setAccessible(true);
        tap.invoke(bridge, "880101_1");
        idle(500);
        // Section 1 starts at the beginning of the video, so the position ends under 2 s.
        assertTrue(player().getCurrentPosition() < 2000);
    }

    /** The point's questions are stored; at its time a question pauses the video; answered. */
    @Test
    public void quizAtTheKnowledgePoint() throws Exception {
        // as VideoActivity stores the lecture's knowledge points (type 8)
        EducationDao.insertKnowledge("301", "880101", "安全生产方针", "120", "60", "9301", CWID, REGION, PROJECT, UID);
        open(0, lectures(null));
        // Both question ids of point 301 must be stored before the seek, or there would be no quiz
        // to show.
        waitFor(() -> EducationDao.getQuestionIds("301").size() == 2); // PointQuestionSync, type 7
        // 117000 ms is 3 s before 02:00, where the point's quiz appears.
        seek(117000);
        waitFor(() -> pc.findViewById(R.id.Exam).getVisibility() == View.VISIBLE);
        // Idles so the pause that follows the quiz takes effect.
        idle(1500);
        assertEquals(ShadowMediaPlayer.State.PAUSED, state());
        assertTrue(text(R.id.titlebarTextView).contains("安全生产方针"));
        // the second option is wrong for both questions (A; true/false Y)
        pick(1);
        pc.findViewById(R.id.Button_Submit).performClick();
        assertEquals("回答错误！", ShadowToast.getTextOfLatestToast());
        assertTrue(text(R.id.questionResolveTextView), text(R.id.questionResolveTextView).matches("(?s).*(A|正确).*安全.*"));
        android.database.Cursor row = DatabaseHelper.getInstance().rawQuery(
                "select IsTrue, isUpdate from EXAMUPLOAD where UID=? and PointID=?", new String[] {UID, "301"});
        // moveToLast takes the newest answer row for the point.
        assertTrue(row.moveToLast());
        // Appending "" turns a null IsTrue into the text null, so a failure message shows it.
        assertEquals("0", row.getString(0) + "");
        row.close();
        // again: another question of the point; right this time, then continue
        pc.findViewById(R.id.Button_again).performClick();
        // Again hides the previous explanation before the next question.
        assertEquals(View.GONE, pc.findViewById(R.id.questionResolveTextView).getVisibility());
        pick(0);
        pc.findViewById(R.id.Button_Submit).performClick();
        assertEquals("回答正确请点击继续学习！", ShadowToast.getTextOfLatestToast());
        pc.findViewById(R.id.Button_continue).performClick();
        assertEquals(View.GONE, pc.findViewById(R.id.Exam).getVisibility());
        assertEquals(ShadowMediaPlayer.State.STARTED, state());
    }

    /** The position is saved on leaving and resumed at the next opening; time and visit recorded. */
    @Test
    public void studyRecordsAndResumedPosition() throws Exception {
        // Index 1 is 880102, which is 500000 ms long. The test seeks to 200 s and then plays about
        // 3 s.
        open(1, lectures(null));
        seek(200000);
        play(3000);
        int left = player().getCurrentPosition() / 1000;
        pc.findViewById(R.id.exitButton).performClick();
        popup().getContentView().findViewById(R.id.bt_exit).performClick();
        // Destroys the activity so the visit, study time and position are written before the
        // queries.
        tearDown();
        // Expects one visit row for course 501, the course name open() puts in PageExtra.
        assertEquals(1, count("select * from new_login_num where uid=? and courseid=?", UID, "501"));
        assertEquals(1, count("select * from new_study_time where uid=? and videoID=? and studyTime>0", UID, "880102"));
        open(1, lectures(null));
        // Reopened at the same index, the player must resume within 1 s of where it left off and
        // show the last-position toast.
        assertEquals(left, player().getCurrentPosition() / 1000, 1);
        assertEquals(pc.getString(R.string.player_tip_lastposition), ShadowToast.getTextOfLatestToast());
    }

    /** Leaving the screen takes its surface; coming back plays on from where it was (not stopped). */
    @Test
    public void comesBackToTheScreenPlayingOn() throws Exception {
        open(0, lectures(null));
        seek(60000);
        // Pause, surface destroyed and stop, then restart, start, resume and a new surface, as
        // when the host leaves and returns. Playback must go on from 60 s, not from zero.
        controller.pause();
        surface(false);
        controller.stop();
        controller.restart().start().resume();
        surface(true);
        idle(200);
        assertEquals(ShadowMediaPlayer.State.STARTED, state());
        assertEquals(60, player().getCurrentPosition() / 1000);
    }

    /** A lecture whose stream the host can't open is told; leaving then closes the loading dialog. */
    @Test
    public void aStreamThatWontOpenIsToldAndLeavingClosesTheLoading() throws Exception {
        open(0, lectures(null));
        // With no media info for 880102, the shadow player cannot open that source, and the player
        // must show the connection-error toast.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> source(ds).contains("880102") ? null
                : new ShadowMediaPlayer.MediaInfo(600000, 100));
        pc.findViewById(R.id.nextButton).performClick();
        waitFor(() -> pc.getString(R.string.player_error_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Destroys the activity here; controller is cleared so @After doesn't destroy it a second
        // time.
        tearDown();
        controller = null;
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Wi-Fi only on mobile data: next is refused and the list stays at the lecture playing. */
    @Test
    public void wifiOnlyRefusesNextAndStaysAtThePlayingLecture() throws Exception {
        open(0, lectures(null));
        // Turns off playing over mobile data.
        AppSettings.getInstance().setPlayOn3g(false); // the host's network is mobile data
        pc.findViewById(R.id.nextButton).performClick();
        assertEquals(pc.getString(R.string.global_open_only_wifi), ShadowToast.getTextOfLatestToast());
        // At index 0, previous is refused as the first video, which shows the list did not move on
        // after the refused next.
        pc.findViewById(R.id.previousButton).performClick();
        assertEquals(pc.getString(R.string.player_first_video), ShadowToast.getTextOfLatestToast());
    }

    /** Ticks within the point's second open one quiz with one timer; leaving stops that timer. */
    @Test
    public void oneQuizTimerAtAPointAndNoneAfterLeaving() throws Exception {
        EducationDao.insertKnowledge("301", "880101", "安全生产方针", "120", "60", "9301", CWID, REGION, PROJECT, UID);
        open(0, lectures(null));
        waitFor(() -> EducationDao.getQuestionIds("301").size() == 2);
        seek(120000);
        // The private progress listener is called directly to give two ticks at the same position.
        AbstractVideoPlayer.ProgressListener tick = ReflectionHelpers.getField(pc, "progressListener");
        tick.onProgress(); // two ticks handled within one second of playback
        tick.onProgress();
        idle(1200);
        assertEquals(View.VISIBLE, pc.findViewById(R.id.Exam).getVisibility());
        idle(3000);
        // After three seconds the quiz timer reads 00:03; a second timer would push it further.
        assertEquals("00:03", text(R.id.viewUseTime));
        tearDown();
        controller = null;
        // After destroy the timer no longer advances, so the text stays at 00:03.
        idle(3000);
        assertEquals("00:03", text(R.id.viewUseTime));
    }

    /** The loading view draws its ring, then the progress arc over it. */
    @Test
    public void loadingViewDrawsItsRing() {
        LoadingCircleView view = new LoadingCircleView(app);
        // The view needs a size before it can draw.
        view.layout(0, 0, 100, 100);
        view.setProgress(25);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // One circle for the ring and one arc for progress 25.
        assertEquals(1, shadowOf(canvas).getCirclePaintHistoryCount());
        assertEquals(1, shadowOf(canvas).getArcPaintHistoryCount());
    }

    // ------------------------------------------------------------------ helpers

    /** The lectures as VideoActivity lists them (DownloadVideoActivity: with the save folder). */
    ArrayList<Lecture> lectures(String saveDir) {
        ArrayList<Lecture> list = new ArrayList<Lecture>();
        for (String[] l : LECTURES) {
            Lecture lecture = new Lecture();
            lecture.setVideoId(l[0]);
            lecture.setVideoName(l[1]);
            lecture.setLectureName(l[1]);
            lecture.setVideoLink(EduServer.mediaUrl(CWID, l[0], "mp4"));
            lecture.setAudioUrl(EduServer.mediaUrl(CWID, l[0], "mp3"));
            if (saveDir != null) {
                lecture.setSavePath(saveDir + File.separator + l[0]);
            }
            list.add(lecture);
        }
        return list;
    }

    /** Opens the player as VideoActivity.startPlayer does; the host then creates its surface. */
    void open(int index, ArrayList<Lecture> videos) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putString("cwID", CWID);
        bundle.putString("classID", "88");
        bundle.putString("cName", "建筑施工安全管理");
        // cwareUrl carries the selected lecture's encrypted media URL.
        bundle.putString("cwareUrl", videos.get(index).getEncryptedMediaUrl());
        bundle.putString("forumID", "501");
        PageExtra.setCourseName("501");
        bundle.putSerializable("videos", videos);
        controller = Robolectric.buildActivity(PlayerControler.class,
                new Intent(app, PlayerControler.class).putExtras(bundle)).setup();
        pc = controller.get();
        surface(true);
        // Returns only once the newest player is STARTED, or fails after 20 s.
        waitFor(() -> state() == ShadowMediaPlayer.State.STARTED);
    }

    /** The seek bar dragged to a position. */
    void seek(int millis) {
        SeekBar bar = (SeekBar) pc.findViewById(R.id.trackSeekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        // Raises the max to millis + 1 when needed, so setProgress is not clamped before the first
        // tick sets the real max.
        bar.setMax(Math.max(bar.getMax(), millis + 1));
        bar.setProgress(millis);
        // The listener sees start and stop of tracking around the new progress, as a drag would
        // give it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(200);
    }

    /** Lets the playback run about as fast as the player's one-second timer. */
    void play(long millis) throws InterruptedException {
        // Each 100 ms of looper time is matched by a real 100 ms sleep, so threads and timers keep
        // pace.
        for (long t = 0; t < millis; t += 100) {
            idle(100);
            Thread.sleep(100);
        }
    }

    void pick(int option) {
        ListView options = (ListView) pc.findViewById(R.id.exam_opions_list);
        // The adapter builds the row for the option, so the click listener gets a real view at
        // that position.
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
    }

    static int count(String sql, String... args) {
        android.database.Cursor c = DatabaseHelper.getInstance().rawQuery(sql, args);
        int n = c.getCount();
        c.close();
        return n;
    }

    public static byte[] read(InputStream in) throws java.io.IOException {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    /** The host creates or destroys the video surface. */
    void surface(boolean created) {
        SurfaceView surface = (SurfaceView) pc.findViewById(R.id.surfaceView);
        SurfaceHolder holder = surface.getHolder();
        // The callbacks are copied first, so the loop does not iterate the live list while calling
        // them.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
                shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    MediaPlayer player() {
        // Fails with an index error if no player has been created yet.
        return players.get(players.size() - 1);
    }

    ShadowMediaPlayer.State state() {
        // Returns null before any player exists, so waitFor can poll from the very start.
        return players.isEmpty() ? null : shadowOf(player()).getState();
    }

    String source() {
        return source(shadowOf(player()).getDataSource());
    }

    public static String source(DataSource ds) {
        try {
            // DataSource keeps its string in a private field, read here by reflection; any
            // reflection failure becomes an AssertionError.
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return (String) f.get(ds);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    String text(int id) {
        return ((TextView) pc.findViewById(id)).getText().toString();
    }

    PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    void swipe(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Four events 50 ms apart: down, a move to the midpoint, a move to the end, then up.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    void tilt(float x) throws Exception {
        // the host's accelerometer reading, as it reaches the registered listener
        SensorEvent event = SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER),
                new float[] {x, 0, 0}).build();
        Thread.sleep(100);
        // ShakeListener.instance was cleared in setUp, so this reaches the listener the player
        // under test registered.
        ShakeListener.instance.onSensorChanged(event);
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper (requests finish on their own threads) until the condition holds. */
    void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // Fails with "timed out" once 20 s of wall time have passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(100);
            Thread.sleep(100);
        }
    }
}
