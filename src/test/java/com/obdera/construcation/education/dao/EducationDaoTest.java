/*
 * Drives EducationDao, and the download engine's DownloadDao through CourseDownloadDao, in the
 * order the login, splash, course, player and download screens call them. It then reads back what
 * those screens would see. setUp fixes BaseApplication.appContext and AppConstants.rootDir, so
 * values encrypted on write can be decrypted in the assertions. tearDown resets the singletons so
 * each test gets its own database.
 */
package com.obdera.construcation.education.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.obdera.construcation.education.Start;
import com.obdera.construcation.education.config.AppConstants;
import com.obdera.construcation.education.config.AppSettings;
import com.obdera.construcation.education.entity.Chapter;
import com.obdera.construcation.education.entity.ContactInfo;
import com.obdera.construcation.education.entity.CourseDetail;
import com.obdera.construcation.education.entity.LearnDetail;
import com.obdera.construcation.education.entity.Lecture;
import com.obdera.construcation.education.entity.Lesson;
import com.obdera.construcation.education.entity.Module;
import com.obdera.construcation.education.entity.ResourceInfo;
import com.obdera.construcation.education.entity.StringPair;
import com.obdera.construcation.education.entity.WareInfo;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.cwarepackage.download.dao.DownloadDao;
import com.obdera.lib.crypto.CipherUtil;
import com.obdera.lib.crypto.CryptoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * The DAO calls of each job, made as the screens make them, on the app's one database.
 */
@RunWith(RobolectricTestRunner.class)
public class EducationDaoTest {

	/**
	 * One set of keys for every insert and query, so the rows a test writes are the rows it reads.
	 */
	private static final String UID = "u1", AREA = "a1", PROJECT = "p1", BATCH = "b1";

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Set explicitly rather than left to start-up, so it is this test's application.
		BaseApplication.appContext = context;
		// The key the login fields are encrypted with; the test decrypts the stored login name
		// with it.
		AppConstants.rootDir = "device-1";
	}

	@After
	public void tearDown() {
		Start.resetSingletons();
	}

	/** Region list stored, login saved with encrypted fields, read back as SplashActivity reads it. */
	@Test
	public void regionsUserAndBatchesSavedThenReadAtSplash() throws Exception {
		// A region as a Lesson: the id is the project, the title is the area and the description
		// is the shown name.
		Lesson area = new Lesson();
		area.setLessonId(PROJECT);
		area.setLessonTitle(AREA);
		area.setLessonDescription("北京");
		Chapter loginType = new Chapter();
		loginType.setChapterTitle("1");
		ContactInfo api = new ContactInfo();
		api.setContactPhone("http://login.example/");
		api.setContactName("1");
		// Cleared first, so the group list read below holds only this region.
		EducationDao.clearAreas();
		// Each insert is guarded by its has-check, as the screens do, so running the block again
		// adds nothing.
		if (!EducationDao.hasArea(area, "华北"))
			EducationDao.insertArea(area, "华北");
		if (!EducationDao.hasLoginType(area, "1", "华北"))
			EducationDao.insertLoginType(loginType, area, "华北");
		if (!EducationDao.hasApiUrl(area, api, "华北"))
			EducationDao.insertApiUrl(api, area, "华北");
		// Groups come back with their regions nested inside, and each region with its login types.
		List<Module> groups = EducationDao.queryAreaGroups();
		assertEquals("华北", groups.get(0).getModuleTitle());
		Lesson stored = groups.get(0).getLessons().get(0);
		assertEquals("北京", stored.getLessonDescription());
		assertEquals("1", stored.getChapters().get(0).getChapterTitle());

		// LoginActivity: user, batches, last user id
		ResourceInfo user = new ResourceInfo();
		// ResourceInfo holds the user: format is the uid, hash the group, date the project and
		// owner the area.
		user.setResourceFormat(UID);
		user.setResourceVersion("张三");
		user.setResourceHash("华北");
		user.setResourceDate(PROJECT);
		user.setResourceOwner(AREA);
		user.setResourceSize("1");
		user.setResourceId("zhangsan");
		user.setResourceName("110101");
		user.setResourceUrl("1");
		user.setResourceType("0");
		// The user is absent before the insert. After the size changes from 1 to 2 the user still
		// matches, so size is not part of the lookup.
		assertTrue(!EducationDao.hasUserLogin(user));
		EducationDao.insertUserLogin(user);
		user.setResourceSize("2");
		assertTrue(EducationDao.hasUserLogin(user));
		EducationDao.updateUserLogin(user);
		StringPair batch = new StringPair();
		batch.setFirst(BATCH);
		batch.setSecond("2014");
		// Renaming the batch from 2014 to 2015 keeps hasBatch true, so batches match on their id,
		// and the update replaces only the name.
		EducationDao.insertBatch(batch, user);
		batch.setSecond("2015");
		assertTrue(EducationDao.hasBatch(batch, user));
		EducationDao.updateBatchName(batch, user);
		AppSettings.getInstance().setUserInfo(UID);

		// SplashActivity
		ResourceInfo cached = EducationDao.queryUserLogin(AppSettings.getInstance().getLastUserId());
		// 2 shows that updateUserLogin replaced the size from the first insert.
		assertEquals("2", cached.getResourceSize());
		assertEquals("1", cached.getResourceUrl());
		assertEquals("0", cached.getResourceType());
		// Stored encrypted with rootDir as the key, and decrypting gives back the login name.
		assertEquals("zhangsan", CipherUtil.decrypt(AppConstants.rootDir, cached.getResourceId()));
		assertEquals("110101", cached.getResourceName());
		// Looked up by area, project, login type 1 and group, as insertApiUrl stored it above.
		assertEquals("http://login.example/", EducationDao.getApiUrl(cached.getResourceOwner(),
				cached.getResourceDate(), "1", cached.getResourceHash()));
		List<StringPair> batches = EducationDao.queryBatches(cached);
		assertEquals(1, batches.size());
		assertEquals("2015", batches.get(0).getSecond());
	}

	/** CoursesActivity stores and updates a course; VideoActivity stores chapters and videos. */
	@Test
	public void coursesChaptersAndVideos() throws Exception {
		LearnDetail course = new LearnDetail();
		course.setCourseId("c1");
		course.setCwId("cw1");
		course.setCourseTitle("安全");
		course.setTotalStudyTime("10");
		// The course is inserted once, then updated in place when it exists, moving the study time
		// from 10 to 25.
		if (!EducationDao.hasCourse("c1", UID, AREA, PROJECT, BATCH))
			EducationDao.insertCourse(UID, course, "", AREA, PROJECT, BATCH);
		course.setTotalStudyTime("25");
		if (EducationDao.hasCourse("c1", UID, AREA, PROJECT, BATCH))
			EducationDao.updateCourseInfo(UID, course, AREA, PROJECT, BATCH);
		List<LearnDetail> courses = EducationDao.queryCoursesByBatch(UID, BATCH);
		// Still one row, which shows the second pass updated instead of inserting.
		assertEquals(1, courses.size());
		assertEquals("25", courses.get(0).getTotalStudyTime());
		assertEquals("cw1", courses.get(0).getCwId());

		CourseDetail chapter = new CourseDetail();
		chapter.setCwareId("ch1");
		chapter.setCwareName("第一章");
		// The chapter is stored under course c1 and found again by its id ch1.
		EducationDao.insertCourseware(UID, "c1", chapter, AREA, PROJECT);
		assertTrue(EducationDao.hasCourseware("ch1", UID, AREA, PROJECT));
		List<CourseDetail> chapters = EducationDao.getChapters("c1", UID, AREA, PROJECT);
		assertEquals("第一章", chapters.get(0).getCwareName());

		Lecture video = new Lecture();
		video.setVideoId("v1");
		video.setVideoName("第一节");
		// The chapter id ch1 is carried in setLectureDuration, and hasVideo and getLectures then
		// find the video by ch1.
		video.setLectureDuration("ch1");
		String key = "device-1";
		// The audio and video URLs are encrypted with the same key that is later passed to
		// getLectures.
		EducationDao.insertVideo("cw1", video, CryptoUtil.encrypt(key, "http://a/1.mp3"),
				CryptoUtil.encrypt(key, "http://v/1.mp4"), AREA, PROJECT, UID);
		assertTrue(EducationDao.hasVideo("v1", "cw1", "ch1", AREA, PROJECT, UID));
		assertEquals(1, EducationDao.getTotalCount("cw1", AREA, PROJECT, UID));
		List<Lecture> videos = EducationDao.getLectures("ch1", key, AREA, PROJECT, UID);
		assertEquals("v1", videos.get(0).getVideoId());
		assertEquals("第一节", videos.get(0).getVideoName());
	}

	/** Player: study time, play position, knowledge points, questions and answers. */
	@Test
	public void studyTimePositionsAndAnswers() throws Exception {
		// Two records of 30 and 20 for the same video give a total of 50 but only one unuploaded
		// row, so the second call adds to the first.
		EducationDao.recordStudyTime("v1", "cw1", 30, UID, "c1", "cl1", "f1", "sid", 1000L, AREA, PROJECT);
		EducationDao.recordStudyTime("v1", "cw1", 20, UID, "c1", "cl1", "f1", "sid", 1000L, AREA, PROJECT);
		assertEquals(50, EducationDao.getTotalStudyTime(UID, "c1"));
		Cursor cur = EducationDao.queryUnuploadedStudyTime(UID);
		assertEquals(1, cur.getCount());
		cur.close();
		EducationDao.markStudyTimeUploaded(UID);
		// After marking, nothing remains to upload for course c1.
		assertTrue(!EducationDao.hasUnuploadedStudyTime("c1"));

		// The position is inserted at 120 only if absent, then overwritten with 300.
		if (!EducationDao.hasVideoPosition("v1", "cw1", UID, AREA, PROJECT))
			EducationDao.insertVideoPosition("v1", "cw1", "120", UID, "c1", "2014-01-01 10:00:00", AREA, PROJECT);
		EducationDao.updateVideoPosition("v1", "cw1", "300", UID, "2014-01-01 11:00:00", AREA, PROJECT);
		assertEquals(300, EducationDao.getVideoPosition("v1", "cw1", UID, AREA, PROJECT));
		// c1 is the only course id written for this user, so it is expected as the last course.
		assertEquals("c1", EducationDao.getLastCourseId(UID, AREA, PROJECT));

		// Knowledge point 7 of v1 with values 65 and 40: getExamTimes lists 65, getExamPointId
		// maps v1 at 65 back to 7, and getExamPointTime gives 40.
		EducationDao.insertKnowledge("7", "v1", "安全帽", "65", "40", "7", "cw1", AREA, PROJECT, UID);
		assertEquals(65, EducationDao.getExamTimes("v1", "cw1", AREA, PROJECT, UID).get(0).intValue());
		String pointId = EducationDao.getExamPointId("v1", "65", "cw1", AREA, PROJECT, UID);
		assertEquals("7", pointId);
		assertEquals(40, EducationDao.getExamPointTime("v1", pointId, "cw1", AREA, PROJECT, UID));
		WareInfo question = new WareInfo();
		question.setWareType("501");
		question.setWareId("安全帽");
		question.setWareUrl("A");
		// The question is filed under point 7 and read back by the id getQuestionIds returns.
		EducationDao.insertQuestion(question, pointId, AREA, PROJECT, UID, "cw1");
		int tid = EducationDao.getQuestionIds(pointId).get(0);
		WareInfo read = EducationDao.getQuestion(tid);
		assertEquals("A", read.getWareUrl());
		// One saved answer makes one unuploaded exam row until markExamUploaded runs, after which
		// none remain.
		EducationDao.saveAnswer(read, UID, "1", "12", "sid", "cw1", "7", AREA, PROJECT);
		cur = EducationDao.queryUnuploadedExams(UID, AREA, PROJECT);
		assertEquals(1, cur.getCount());
		cur.close();
		EducationDao.markExamUploaded(UID, AREA, PROJECT);
		cur = EducationDao.queryUnuploadedExams(UID, AREA, PROJECT);
		assertEquals(0, cur.getCount());
		cur.close();
	}

	/** A knowledge point without a row gives back time 0 instead of throwing. */
	@Test
	public void missingKnowledgePointBackTimeIsZero() {
		assertEquals(0, EducationDao.getExamPointTime("v1", "99", "cw1", AREA, PROJECT, UID));
	}

	/** Download engine rows (DownloadDao calls on CourseDownloadDao) read by the download screens (EducationDao). */
	@Test
	public void downloads() {
		LearnDetail course = new LearnDetail();
		course.setCourseId("c1");
		course.setCwId("cw1");
		// The course must exist for getDownloadedCourses to return it at the end.
		EducationDao.insertCourse(UID, course, "", AREA, PROJECT, BATCH);
		// Rows written through this DownloadDao are read back through EducationDao.
		DownloadDao dao = new CourseDownloadDao(context);
		// Two records for cw1, v1 with 0 and v2 with 1 as the third argument, each with its own
		// save path.
		dao.addRecord("cw1", "v1", 0, UID, "/sd/cw1/v1");
		dao.addRecord("cw1", "v2", 1, UID, "/sd/cw1/v2");
		// Needed before the EducationDao reads below, which are keyed by area and project.
		EducationDao.updateDownloadCourseId("cw1", "v1", AREA, PROJECT);
		EducationDao.updateDownloadCourseId("cw1", "v2", AREA, PROJECT);
		dao.updateSize("cw1", "v1", 1000);
		// The value given to updatePercent is read back as downloadsize: 400 of 1000.
		dao.updatePercent("cw1", "v1", 400);
		Map<String, Object> info = EducationDao.getDownloadInfo("cw1", "v1", AREA, PROJECT, UID);
		assertEquals(400, info.get("downloadsize"));
		// The state is -1 while unfinished and 0 once markFinished has run.
		assertEquals(-1, EducationDao.getDownloadState("cw1", "v1", AREA, PROJECT, UID));
		dao.markFinished("cw1", "v1");
		assertEquals(0, EducationDao.getDownloadState("cw1", "v1", AREA, PROJECT, UID));
		assertEquals("/sd/cw1/v1", dao.getSavePath("cw1", "v1"));
		assertEquals(1, EducationDao.getFinishedCount("cw1", AREA, PROJECT, UID));
		assertEquals(2, EducationDao.getDownloadCount("cw1", UID, AREA, PROJECT));
		assertEquals("c1", EducationDao.getDownloadedCourses(UID, AREA, PROJECT, BATCH).get(0).getCourseId());
		EducationDao.pauseAllDownloads();
		// pauseAllDownloads sets the unfinished v2 to 4 and leaves the finished v1 at 1.
		assertEquals(4, EducationDao.getDownloadInfo("cw1", "v2", AREA, PROJECT, UID).get("isdownload"));
		assertEquals(1, EducationDao.getDownloadInfo("cw1", "v1", AREA, PROJECT, UID).get("isdownload"));
		dao.deleteRecord("cw1", "v2");
		assertNull(dao.getSavePath("cw1", "v2"));
	}
}
