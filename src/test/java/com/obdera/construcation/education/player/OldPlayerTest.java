/*
 * Drives the Player activity with Robolectric in three cases. The first streams a lecture from
 * EduServer with its notes and knowledge-point quiz. The second plays a downloaded lecture whose
 * files were encrypted with the device id. The third checks seeking and the keyguard around
 * pausing. Each test seeds the database and AppConfig with region, project and user, gives
 * ShadowMediaPlayer a duration for the source, builds the intent with a one-item VideoItem list,
 * and calls surfaceCreated itself. Requests finish on their own threads, so idleUntil alternates
 * main-looper time and real sleeps until a condition holds.
 */
package com.obdera.construcation.education.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.config.AppConfig;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.VideoItem;
import com.obdera.construcation.education.ui.ModelApplication;
import com.obdera.frame.db.DatabaseHelper;
import com.obdera.stub.EduServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/** The other version's player, opened by intent on the stand-in's lecture. */
@RunWith(RobolectricTestRunner.class)
public class OldPlayerTest {

	/**
	 * Runs up to 200 rounds of 100 ms looper time plus a 50 ms sleep, about 10 s of wall time. It
	 * returns silently on timeout, so the assertions after it report the failure.
	 */
	private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** Streams the lecture with its notes, asks the point's question at 02:00, saves the answer, position and time. */
	@Test
	public void playsNotesQuizAndRecords() throws Exception {
		EduServer.start();
		final DatabaseHelper db = DatabaseHelper.getInstance();
		// Rows for data types 6 and 7 hold the EduServer URLs for region 1101 and project 201, the
		// values set in AppConfig below.
		for (int type : new int[] { 6, 7 }) {
			db.execSQL("insert into dataAPI(dataurl, datatype, projectID, regionalAreaID) values(?,?,?,?)",
					new Object[] { EduServer.apiUrl("1101", type), String.valueOf(type), "201", "1101" });
		}
		AppConfig.getInstance().setProperty("regionAreaID", "1101");
		AppConfig.getInstance().setProperty("projectID", "201");
		((ModelApplication) RuntimeEnvironment.getApplication()).setUserID("1001");
		// Point 301 belongs to video 880101 and user 1001; its quiz is expected once playback
		// reaches 02:00.
		EducationDao.insertKnowledge("301", "880101", "安全生产方针", "120", "60", "9301", "7-88", "1101", "201", "1001");
		String url = EduServer.mediaUrl("7-88", "880101", "mp4");
		// Registers a 600000 ms (10 min) duration with no preparation delay for this URL;
		// ShadowMediaPlayer cannot take a data source it has no info for.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
		VideoItem video = new VideoItem();
		video.setVideoId("880101");
		video.setVideoName("1.1 安全生产法概述");
		video.setLectureTitle("00:10:00");
		video.setVideoLink(url);
		ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
		videos.add(video);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Player.class).putExtra("index", 0)
				.putExtra("cwID", "7-88").putExtra("courseid", "501").putExtra("classid", "8801")
				.putExtra("forumID", "501").putExtra("type", 0).putExtra("videos", videos);

		ActivityController<Player> controller = Robolectric.buildActivity(Player.class, intent).setup();
		final Player player = controller.get();
		// Robolectric creates no real surface, so the surface callback is called by hand with a
		// null holder.
		player.surfaceCreated(null);
		// Waits until the player is playing, the notes are loaded and the point's question ids are
		// stored, so the quiz can appear at 02:00.
		idleUntil(() -> player.isPlaying && player.paperContent != null
				&& !EducationDao.queryQuestionIds("301").isEmpty());
		assertTrue(player.isPlaying);
		assertTrue(player.paperContent, player.paperContent.contains("安全生产法的立法目的"));

		// 120000 ms is 02:00; updatePlayProgress is called directly so the time text changes
		// without waiting for a timer.
		player.seekTo(120000);
		shadowOf(Looper.getMainLooper()).idle();
		Player.updatePlayProgress(player);
		assertEquals("02:00", player.timeText.getText().toString());
		// 1.2 s of looper time lets the scheduled work pass 02:00, show the test layer and pause
		// playback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertEquals(View.VISIBLE, player.testLayer.getVisibility());
		assertFalse(player.isPlaying);

		// Option 0 is right for both of the point's questions (A, 正确).
		ListView options = (ListView) player.findViewById(R.id.option_listview);
		// Option 0 is right for both questions, so whichever one was picked, the row below records
		// IsTrue 1.
		shadowOf(options).performItemClick(0);
		player.questionButton.performClick();
		assertEquals(View.VISIBLE, player.resultText.getVisibility());
		Cursor answer = db.rawQuery("select IsTrue, PointID, TID from EXAMUPLOAD where UID = ?", new String[] { "1001" });
		assertTrue(answer.moveToFirst());
		assertEquals("1", answer.getString(0));
		assertEquals("301", answer.getString(1));
		// TID must be the id of the question shown, kept in the player's questionId field.
		assertEquals(String.valueOf(player.questionId), answer.getString(2));
		answer.close();

		// firstIcon resumes playback after the answer.
		player.firstIcon.performClick();
		assertTrue(player.isPlaying);
		// The position and study time checked below are read only after the activity has been
		// destroyed.
		controller.pause().stop().destroy();
		Cursor position = db.rawQuery("select position from COURSE_VIDEO_POSITION where vid = ? and uid = ?", new String[] { "880101", "1001" });
		assertTrue(position.moveToFirst());
		// The check uses >= because playback may have moved a little past the 120000 ms seek.
		assertTrue(position.getInt(0) >= 120000);
		position.close();
		// The study-time row is found by the player's startTime, used as createTime.
		assertTrue(db.rawQuery("select * from new_study_time where videoID = ? and createTime = ?",
				new String[] { "880101", String.valueOf(player.startTime) }).getCount() > 0);
	}

	/** A downloaded lecture (the old format: device-encrypted videofile.dat, paper.xml, timepoint.xml) plays with its notes. */
	@Test
	public void playsTheDownloadedCopy() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// The device id is the key for both the encrypted video and the encrypted notes, so the
		// player must derive the same key to read them.
		String key = com.obdera.lib.util.DeviceUtil.getDeviceId(app);
		java.io.File dir = new java.io.File(app.getFilesDir(), "7-88/880101");
		dir.mkdirs();
		java.io.File plain = new java.io.File(dir, "plain");
		// Writes 4096 zero bytes; only the length is checked after decryption.
		java.nio.file.Files.write(plain.toPath(), new byte[4096]);
		java.io.RandomAccessFile dat = new java.io.RandomAccessFile(new java.io.File(dir, "videofile.dat"), "rw");
		com.obdera.lib.crypto.FileCrypto.encrypt(plain, dat, key);
		dat.close();
		java.nio.file.Files.write(new java.io.File(dir, "paper.xml").toPath(), com.obdera.lib.crypto.CryptoUtil
				.encrypt(key, "<p id=\"n1\">下载的讲义</p>").getBytes("UTF-8"));
		java.nio.file.Files.write(new java.io.File(dir, "timepoint.xml").toPath(), ("<timeNodes><timeNode><id>n1</id>"
				+ "<timestart>00:00:00</timestart><timeEnd>00:05:00</timeEnd></timeNode></timeNodes>").getBytes("UTF-8"));
		// isdownload 1 marks the copy as complete for user 1001, region 1101 and project 201, with
		// saveDir pointing at the folder.
		DatabaseHelper.getInstance().execSQL("insert into course_download(cwID, videoid, mediatype, uid, saveDir, isdownload, regionalAreaID, projectID) values(?,?,?,?,?,?,?,?)",
				new Object[] { "7-88", "880101", 0, "1001", dir.getPath(), 1, "1101", "201" });
		AppConfig.getInstance().setProperty("regionAreaID", "1101");
		AppConfig.getInstance().setProperty("projectID", "201");
		((ModelApplication) app).setUserID("1001");
		String mp4 = new java.io.File(dir, "videofile.mp4").getAbsolutePath();
		// The duration is registered for videofile.mp4, the decrypted file the player opens, not
		// for videofile.dat.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp4), new ShadowMediaPlayer.MediaInfo(600000, 0));
		VideoItem video = new VideoItem();
		video.setVideoId("880101");
		// No video link is set, so the content can come only from the download folder.
		video.setLectureTitle("00:10:00");
		ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
		videos.add(video);
		Intent intent = new Intent(app, Player.class).putExtra("index", 0).putExtra("cwID", "7-88")
				.putExtra("courseid", "501").putExtra("type", 0).putExtra("videos", videos);

		final Player player = Robolectric.buildActivity(Player.class, intent).setup().get();
		player.surfaceCreated(null);
		// Four seconds of looper time covers decryption and preparation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(player.isPlaying);
		assertEquals("<p id=\"n1\">下载的讲义</p>", player.paperContent);
		// 60 s lies inside n1's span in timepoint.xml, 00:00:00 to 00:05:00.
		assertEquals("n1", player.getNodeId(60));
		// The decrypted file has the same 4096 bytes as plain.
		assertEquals(4096, new java.io.File(mp4).length());
	}

	/** Seeking while paused plays on and shows it; pausing the screen gives the lock screen back. */
	@Test
	public void seekWhilePausedPlaysOnAndPausingLocksAgain() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		AppConfig.getInstance().setProperty("regionAreaID", "1101");
		AppConfig.getInstance().setProperty("projectID", "201");
		((ModelApplication) app).setUserID("1001");
		// The provider answers every source with 10 minutes, so the streamed URL needs no
		// registration.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		VideoItem video = new VideoItem();
		video.setVideoId("880101");
		video.setLectureTitle("00:10:00");
		video.setVideoLink(EduServer.mediaUrl("7-88", "880101", "mp4"));
		ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
		videos.add(video);
		ActivityController<Player> controller = Robolectric.buildActivity(Player.class, new Intent(app, Player.class)
				.putExtra("index", 0).putExtra("cwID", "7-88").putExtra("courseid", "501").putExtra("type", 0)
				.putExtra("videos", videos)).setup();
		final Player player = controller.get();
		player.surfaceCreated(null);
		idleUntil(() -> player.isPlaying);
		// keyguardLock is private and read by reflection; its shadow shows whether the lock screen
		// is enabled.
		ShadowKeyguardManager.ShadowKeyguardLock lock = org.robolectric.shadow.api.Shadow.extract(
				ReflectionHelpers.getField(player, "keyguardLock"));
		// The lock screen is disabled while playing.
		assertFalse(lock.isEnabled());
		player.findViewById(R.id.button_play).performClick();
		assertFalse(player.isPlaying);
		// A seek made from the paused state must start playback again.
		player.seekTo(60000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(player.isPlaying);
		// Pausing the activity enables the lock again.
		controller.pause();
		assertTrue(lock.isEnabled());
	}
}
