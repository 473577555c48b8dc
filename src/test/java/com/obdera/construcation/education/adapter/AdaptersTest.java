/*
 * Binds each list adapter's rows against real layouts under Robolectric and checks the text and
 * drawable resource ids they show. Data goes into the app database through EducationDao or as raw
 * rows, then comes back through the DAO queries the screens use. Adapter and DAO therefore have to
 * agree on column names and keys. Rows use user u1, area a1 and project p1 throughout, so inserts
 * and queries match. resetSingletons after each test gives the next test a fresh database.
 */
package com.obdera.construcation.education.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.Start;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.CourseDetail;
import com.obdera.construcation.education.entity.LearnDetail;
import com.obdera.construcation.education.entity.Lecture;
import com.obdera.construcation.education.entity.Lesson;
import com.obdera.construcation.education.entity.StudyRecord;
import com.obdera.construcation.education.parser.CoursewareParser;
import com.obdera.construcation.education.util.ViewUtil;
import com.obdera.frame.cwarepackage.download.entity.DownloadIndex;
import com.obdera.frame.db.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Rows of each adapter, bound from data built the way its screen builds it. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * The application Robolectric created for this test; the adapters inflate their rows with it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final FrameLayout parent = new FrameLayout(context);

    /** Each test gets the database of its own application. */
    @After
    public void closeDatabase() {
        // Without this, the next test would reuse a database helper bound to this test's finished
        // application.
        Start.resetSingletons();
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // row lacks the id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int image(View row, int id) {
        // Reads which drawable resource the image was created from through Robolectric's shadow,
        // so icons compare as R ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A course as CourseListParser fills it, stored as CoursesActivity stores it. */
    private static void storeCourse(String courseId, String cwid, String title, String studyTime) {
        // The setters are used as named: the course id goes to setSessionId, the cwid to
        // setStatus, the title to setProgress and the study time to setTotalTime.
        LearnDetail course = new LearnDetail();
        course.setSessionId(courseId);
        course.setStatus(cwid);
        course.setProgress(title);
        course.setTotalTime(studyTime);
        // Stored for user u1, area a1, project p1 and batch b1, the keys the download query below
        // uses; the third argument is an empty string.
        EducationDao.insertCourse("u1", course, "", "a1", "p1", "b1");
    }

    private static void insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        // pairs alternate column name and value, so the array must have even length. Each value is
        // stored via String.valueOf, so 1 becomes "1".
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        DatabaseHelper.getInstance().insert(table, null, values);
    }

    @Test
    public void downloadTabCountsDownloadedVideosOfEachCourse() {
        // One course whose cwid 7-88 links it to the download and video rows below.
        storeCourse("501", "7-88", "Bridge design", "120");
        insert("course_download", "cwID", "7-88", "videoid", "n1", "isdownload", 1, "uid", "u1",
                "courseID", "501", "regionalAreaID", "a1", "projectID", "p1");
        for (String vid : new String[] { "n1", "n2" }) {
            insert("course_video", "vid", vid, "cwid", "7-88", "uid", "u1", "regionalAreaID", "a1",
                    "projectID", "p1");
        }
        List<LearnDetail> courses = EducationDao.getDownloadedCourses("u1", "a1", "p1", "b1");
        // A group row needs no child lists; the null convertView forces a fresh inflation.
        View row = new CourseExpandableAdapter(context, courses, new ArrayList<List<CourseDetail>>(),
                "501", "a1", "p1", "u1").getGroupView(0, false, null, parent);

        assertEquals("Bridge design", text(row, R.id.titleTextView));
        // Downloaded videos over all videos of the cwid: one of two gives 1/2.
        assertEquals("1/2", text(row, R.id.downloaded_number_textview));
        assertEquals(R.drawable.class_btn_play_highlight, image(row, R.id.imageViewLeft));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void videoListShowsChaptersLecturesAndFinishedDownloads() throws Exception {
        String xml = "<ret><chapterlist><c><chapterid>c1</chapterid><chaptertname>Ch1</chaptertname>"
                + "<order>1</order></c></chapterlist><courseware><NodeID>n1</NodeID><chapterid>c1"
                + "</chapterid><title>1.1 Loads</title><videoname>1.1 Loads</videoname></courseware>"
                + "<courseware><NodeID>n2</NodeID><chapterid>c1</chapterid><title>1.2 Spans</title>"
                + "<videoname>1.2 Spans</videoname></courseware></ret>";
        // The parser returns a map, whose "cwareList" entry is cast to chapters and
        // "coursewarelist" entry to lectures, hence the unchecked warning.
        Map<String, Object> map = new CoursewareParser().parseCoursewares(
                new ByteArrayInputStream(xml.getBytes("UTF-8")));
        // Only n2 gets a finished download row, so the two child rows must show different icons.
        insert("course_download", "cwID", "7-88", "videoid", "n2", "isdownload", 1, "mediatype", 0,
                "uid", "u1", "regionalAreaID", "a1", "projectID", "p1");
        VideoExpandableAdapter adapter = new VideoExpandableAdapter(context,
                (List<CourseDetail>) map.get("cwareList"), (List<Lecture>) map.get("coursewarelist"),
                "7-88", "u1", "a1", "p1");

        assertEquals("Ch1", text(adapter.getGroupView(0, true, null, parent), R.id.video_course_name));
        View first = adapter.getChildView(0, 0, false, null, parent);
        View second = adapter.getChildView(0, 1, true, null, parent);
        assertEquals("1.1 Loads", text(first, R.id.tv_video_name));
        // n1 has no download row and shows the start-download icon, while n2 shows the finished
        // icon.
        assertEquals(R.drawable.download_btn_downbegin_highlight, image(first, R.id.isDownload));
        assertEquals(R.drawable.download_btn_finished_bg, image(second, R.id.isDownload));
    }

    @Test
    public void downloadPageShowsFinishedAndRunningDownloads() {
        CourseDetail chapter = new CourseDetail();
        chapter.setCwareId("c1");
        for (String vid : new String[] { "n1", "n2" }) {
            // Two lectures of chapter c1 under cwid 7-88, named so their rows can be told apart.
            insert("course_video", "vid", vid, "name", vid + " Loads", "chapterid", "c1", "cwid", "7-88",
                    "uid", "u1", "regionalAreaID", "a1", "projectID", "p1");
        }
        // n1 is finished with mediatype 1 and 1000 of 1000 bytes; n2 is unfinished with mediatype
        // 0 and 500 of 1000.
        insert("course_download", "cwID", "7-88", "videoid", "n1", "isdownload", 1, "mediatype", 1,
                "downloadsize", 1000, "size", 1000, "uid", "u1", "regionalAreaID", "a1", "projectID", "p1");
        insert("course_download", "cwID", "7-88", "videoid", "n2", "isdownload", 0, "mediatype", 0,
                "downloadsize", 500, "size", 1000, "uid", "u1", "regionalAreaID", "a1", "projectID", "p1");
        // As DownloadVideoActivity loads them: lectures of the chapter, then each one's download row.
        List<Lecture> videos = EducationDao.getLectures("c1", "key", "a1", "p1", "u1");
        for (Lecture video : videos) {
            Map<String, Object> info = EducationDao.getDownloadInfo("7-88", video.getVideoId(), "a1", "p1", "u1");
            video.setMediaType((Integer) info.get("mediatype"));
            video.setDownloadSize((Integer) info.get("downloadsize"));
            video.setSize((Integer) info.get("size"));
            // isdownload 0 is mapped to status 4 and other values are kept, so n1 gets 1 and n2
            // gets 4.
            video.setDownloadStatus((Integer) info.get("isdownload") == 0 ? 4 : (Integer) info.get("isdownload"));
        }
        chapter.setLectures(videos);
        DownloadExpandableAdapter adapter = new DownloadExpandableAdapter(context, Arrays.asList(chapter),
                "0", new ArrayList<DownloadIndex>(), Arrays.asList(new DownloadIndex(1)), videos);

        View done = adapter.getChildView(0, 0, false, null, parent);
        assertEquals("n1 Loads", text(done, R.id.tv_video_name));
        // mediatype 1 is expected to show the audio icon.
        assertEquals(R.drawable.download_audio_btn_bg, image(done, R.id.image_type));
        assertEquals(R.drawable.download_btn_downloadfinished_bg,
                shadowOf(done.findViewById(R.id.image_download).getBackground()).getCreatedFromResId());
        // 500 of 1000 bytes is expected to read 50% on the download button.
        assertEquals("50%", text(adapter.getChildView(0, 1, true, null, parent), R.id.image_download));
    }

    @Test
    public void downloadRowsOfUnsizedOrUnlistedLecturesAndEveryChapterOpened() {
        Lecture running = new Lecture(), unlisted = new Lecture();
        running.setVideoId("n1");
        // With the size still 0, the row is expected to read 0% rather than fail on a zero
        // divisor.
        running.setDownloadSize(50); // its total size is not known yet (0)
        unlisted.setVideoId("n2");
        CourseDetail first = new CourseDetail(), second = new CourseDetail();
        first.setLectures(Arrays.asList(running));
        second.setLectures(Arrays.asList(unlisted));
        // The third argument is null, and the last list holds only the running lecture, leaving n2
        // out of it.
        DownloadExpandableAdapter adapter = new DownloadExpandableAdapter(context, Arrays.asList(first, second),
                "0", null, Arrays.asList(new DownloadIndex(0)), Arrays.asList(running));

        assertEquals("0%", text(adapter.getChildView(0, 0, true, null, parent), R.id.image_download));
        // n2 is not in that last list, so its download button is expected to be blank.
        assertEquals("", text(adapter.getChildView(1, 0, true, null, parent), R.id.image_download));
        ExpandableListView list = new ExpandableListView(context);
        list.setAdapter(adapter);
        // expandAllGroups must open every group, not just the first, which is why group 1 is
        // checked.
        ViewUtil.expandAllGroups(list);
        assertTrue(list.isGroupExpanded(1));
    }

    @Test
    public void examOptionsHighlightThePickedOne() {
        List<StudyRecord> options = new ArrayList<>();
        for (String letter : new String[] { "A", "B" }) {
            StudyRecord option = new StudyRecord();
            option.setQuestionAnswer(letter);
            // Only B carries a non-zero score, 3, and it is the option expected to be highlighted.
            option.setRecordScore("B".equals(letter) ? 3 : 0);
            options.add(option);
        }
        ExamOptionsAdapter adapter = new ExamOptionsAdapter(context, options);

        View picked = adapter.getView(1, null, parent);
        assertEquals("B", text(picked, R.id.valueTextView));
        // The picked option uses exam_help_option, and the one at position 0 uses
        // exam_help_option_norul.
        assertEquals(R.drawable.exam_help_option,
                shadowOf(picked.findViewById(R.id.contentLayout).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.exam_help_option_norul, shadowOf(adapter.getView(0, null, parent)
                .findViewById(R.id.contentLayout).getBackground()).getCreatedFromResId());
    }

    @Test
    public void regionListShowsStoredGroupsAndAreas() {
        Lesson area = new Lesson();
        // The Lesson fields as the region list uses them: the id is the project, the title is the
        // area and the description is the shown name.
        area.setLessonId("p1");
        area.setLessonTitle("a1");
        area.setLessonDescription("南京市");
        // Stored under a group name that queryAreaGroups returns as the adapter's first group.
        EducationDao.insertArea(area, "江苏省");
        CityListAdapter adapter = new CityListAdapter(context, EducationDao.queryAreaGroups());

        assertEquals("江苏省", text(adapter.getGroupView(0, false, null, parent), R.id.city_group_name));
        View child = adapter.getChildView(0, 0, true, null, parent);
        assertEquals("南京市", text(child, R.id.city_child_projectName));
        // Passed as the last child, the row is expected to hide line2.
        assertEquals(View.GONE, child.findViewById(R.id.line2).getVisibility());
    }
}
