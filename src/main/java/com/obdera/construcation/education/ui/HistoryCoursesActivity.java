/*
 * Shows the user's stored courses in an expandable list and, on each resume or pull-to-refresh,
 * runs a chained sync with the server. The chain goes uploadStudyRecords, then uploadTestRecords,
 * then fetchOnlineCourses. A step with nothing to send passes straight on, and a request's
 * callback starts the next step only when the server replies with its success code. Course rows
 * live in the local database through EducationDao, and after a successful fetch the screen reloads
 * them from there rather than showing the server list directly. The courses and courseRecords
 * fields are rebuilt together so that child list i belongs to course i.
 */
package com.obdera.construcation.education.ui;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.adapter.HistoryCourseExpandableAdapter;
import com.obdera.construcation.education.config.AppSettings;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.LearnDetail;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.entity.QuestionRecord;
import com.obdera.construcation.education.entity.RequestConfig;
import com.obdera.construcation.education.util.LogUtil;
import com.obdera.construcation.education.util.MyListView;
import com.obdera.construcation.education.util.RequestHelper;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的课程列表（曾经浏览过的课程）
 */
public class HistoryCoursesActivity extends BaseActivity {

    /**
     * Courses of the current user, site, platform and batch as last read from the database;
     * hasLocalCourses replaces this list on every call.
     */
    private List<LearnDetail> courses = new ArrayList<>();
    /**
     * One child list per entry of courses, in the same order, each holding the single record built
     * by addCourseRecord; it is replaced, not cleared, before each rebuild.
     */
    private ArrayList<List<QuestionRecord>> courseRecords = new ArrayList<>();

    /**
     * Formatted timestamp written into inserted or updated course rows; saveCourses and
     * syncCourses read it, so it is set just before those writes.
     */
    private String syncTime;

    private TextView titleText;
    private RelativeLayout backLayout;
    private ImageView backImage;
    private LinearLayout syncHintLayout;
    private MyListView subjectList;
    private HistoryCourseExpandableAdapter adapter;

    /**
     * Hides the sync hint after a delay; it is created in initHandler, so its messages are handled
     * on the thread that ran that method.
     */
    private Handler hintHandler;

    @Override
    protected void initLayout() {
        setContentView(R.layout.history_course_layout);
    }

    @Override
    protected void registerActivity() {
        // Adds this screen to the shared static activity list kept in PageExtra.
        PageExtra.activityStack.add(this);
    }

    @Override
    protected void findViews() {
        subjectList = (MyListView) findViewById(R.id.subjectListView);
        backLayout = (RelativeLayout) findViewById(R.id.backButton);
        titleText = (TextView) findViewById(R.id.titlebarTextView);
        titleText.setText(R.string.history_tab);

        syncHintLayout = (LinearLayout) findViewById(R.id.upload_success_textview);
        // An alpha of 245 out of 255 keeps the hint background almost opaque.
        syncHintLayout.getBackground().setAlpha(245);

        backLayout.setVisibility(View.VISIBLE);
        backImage = (ImageView) findViewById(R.id.back_imageView);
        backImage.setImageResource(R.drawable.back_button_down1);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backImage.getLayoutParams();
        lp.leftMargin = 0;
        backImage.setLayoutParams(lp);
    }

    @Override
    protected void setListeners() {
        subjectList.setOnGroupClickListener(groupClickListener);
        // Pull-to-refresh starts the whole sync chain when online; offline it calls
        // updateLastUpdated, as every failing step does, and asks the user to connect.
        subjectList.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetUtil.isNetworkAvailable(HistoryCoursesActivity.this)) {
                    uploadStudyRecords();
                } else {
                    subjectList.updateLastUpdated();
                    ToastUtil.show(HistoryCoursesActivity.this, "请连接网络");
                }
            }
        });
        backLayout.setOnClickListener(backClickListener);
    }

    @Override
    protected void initHandler() {
        // Message 100 is the only one handled: it hides the hint that fetchCoursesCallback shows,
        // 2000 ms after showing it.
        hintHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        syncHintLayout.setVisibility(View.GONE);
                        break;
                }
            }
        };
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen reloads local courses and, when online, runs the full sync
        // chain again.
        refreshData();
    }

    /**
     * 课程是否已经从本地添加，如果添加就展开
     *
     */
    private void refreshData() {
        // With local data the list is filled from the database first, so it appears before any
        // network result. Without local data nothing is shown until the fetch succeeds.
        if (hasLocalCourses()) {

            courseRecords = new ArrayList<>();
            for (LearnDetail courseWare : courses) {
                addCourseRecord(courseWare);
            }
            refreshAdapter();

            // 网络是否可用
            if (NetUtil.isNetworkAvailable(this)) {
                uploadStudyRecords();
            }
        } else {
            if (NetUtil.isNetworkAvailable(this)) {
                uploadStudyRecords();
            } else {
                ToastUtil.show(this, "请连接网络");
            }
        }
    }

    /**
     * 查询本地是否有科目数据
     *
     */
    private boolean hasLocalCourses() {
        // Filters by user, site, platform and batch; the result is stored in the courses field,
        // which refreshData and fetchCoursesCallback then iterate.
        courses = EducationDao.queryCourses(PageExtra.getUserId(), PageExtra.getSiteId(), PageExtra.getPlatformId(), PageExtra.getBatchId());

        // 是否有创建的课程
        return courses != null && courses.size() > 0;
    }

    /**
     * 同步已学习时长
     */
    private void uploadStudyRecords() {
        // startSync runs at the start of every chain run; the callbacks call updateLastUpdated
        // when a step fails, and fetchCoursesCallback always calls it.
        subjectList.startSync();
        // 获取所有未同步的课程
        Cursor courseCursor = EducationDao.queryUnuploadedStudyTime(PageExtra.getUserId());
        // With no unsent study time the upload is skipped and the chain moves straight to the test
        // record step.
        if (courseCursor != null && courseCursor.getCount() > 0) {
            String studyRecordUrl = EducationDao.getApiUrl(PageExtra.getSiteId(), PageExtra.getPlatformId(), "3", PageExtra.getApiDomain());
            RequestConfig requestConfig = new RequestConfig();
            // The XML body is built from the cursor's rows before the cursor is closed on the next
            // line; closing first would leave the builder nothing to read.
            requestConfig.tag = RequestHelper.buildCourseXml(courseCursor, context, PageExtra.getUserId(), PageExtra.getBatchId(), "StudyRecord", PageExtra.getPlatformId());
            courseCursor.close();
            requestConfig.url = studyRecordUrl;
            requestConfig.method = RequestConfig.HttpMethod.POST_STREAM;
            requestConfig.context = HistoryCoursesActivity.this;

            // The reply arrives in uploadStudyCallback; "3" is the same API id used to look up the
            // URL above.
            RequestHelper.executeRequest(requestConfig, uploadStudyCallback, "3");
        } else {
            if (courseCursor != null) {
                courseCursor.close();
            }
            uploadTestRecords();
        }
    }

    /**
     * 上传未同步的测试记录
     */
    public void uploadTestRecords() {
        String testRecordUrl = EducationDao.getApiUrl(PageExtra.getSiteId(), PageExtra.getPlatformId(), "4", PageExtra.getApiDomain());
        // 判断是否存在些接口
        if (StringUtil.isNotEmpty(testRecordUrl)) {
            Cursor testCursor = EducationDao.queryUnuploadedExams(PageExtra.getUserId(), PageExtra.getSiteId(), PageExtra.getPlatformId());
            if (testCursor != null && testCursor.getCount() > 0) {
                RequestConfig requestConfig = new RequestConfig();
                // As with study time, the body is built before the cursor is closed.
                requestConfig.tag = RequestHelper.buildPointXml(testCursor, context, PageExtra.getUserId(), PageExtra.getBatchId(), "PointList");
                testCursor.close();

                requestConfig.url = testRecordUrl;
                requestConfig.method = RequestConfig.HttpMethod.POST_STREAM;
                requestConfig.context = HistoryCoursesActivity.this;

                RequestHelper.executeRequest(requestConfig, uploadTestCallback, "4");
            } else {
                if (testCursor != null) {
                    testCursor.close();
                }
                fetchOnlineCourses();
            }
        } else {
            // An empty URL for API "4" skips the test upload and goes on to fetching courses.
            fetchOnlineCourses();
        }
    }

    /**
     * 上传测试记录的回调
     */
    private RequestHelper.ResultCallback<Map<String, Object>> uploadTestCallback = new RequestHelper.ResultCallback<Map<String, Object>>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResult(Map<String, Object> resultMap, boolean successful) {
            if (!successful) {
                subjectList.updateLastUpdated();
                ToastUtil.show(HistoryCoursesActivity.this, "请连接网络");
            } else if (resultMap != null) {
                // Upload replies use the key "Code" with "1" for success, unlike the course fetch
                // reply, which uses "code" and "0".
                String code = (String) resultMap.get("Code");
                if ("1".equals(code)) {
                    // Exams are marked sent only after the server accepts them, so a failed upload
                    // leaves them queued for the next run.
                    EducationDao.markExamUploaded(PageExtra.getUserId(), PageExtra.getSiteId(), PageExtra.getPlatformId());
                    fetchOnlineCourses();
                } else {
                    subjectList.updateLastUpdated();
                    ToastUtil.show(HistoryCoursesActivity.this, "同步测试记录失败");
                }
            } else {
                subjectList.updateLastUpdated();
                ToastUtil.show(HistoryCoursesActivity.this, "同步测试记录失败");
            }
        }

        @Override
        public void onFinish() {
        }
    };

    /**
     * 从服务器获取在线课程
     */
    private void fetchOnlineCourses() {
        // Ptime and the signature must be built from this single formatted value.
        String currentTime = DateUtil.formatDate(new Date());
        Map<String, String> paramsMap = new HashMap<String, String>();
        String uid = PageExtra.getUserId();
        String batchId = PageExtra.getBatchId();

        paramsMap.put("UserID", uid);
        paramsMap.put("BatchID", batchId);
        paramsMap.put("Ptime", currentTime);

        // Pkey is the MD5 of a fixed prefix followed by user id, batch id and Ptime, joined with
        // no separators; changing any of these parameters without recomputing it breaks the match.
        String signStr = "YOUR_SIGN_KEY" + uid + batchId + currentTime;

        String md5Str = MD5.getMD5(signStr);

        paramsMap.put("Pkey", md5Str);

        String fetchCoursesUrl = EducationDao.getApiUrl(PageExtra.getSiteId(), PageExtra.getPlatformId(), "2", PageExtra.getApiDomain());

        // No method is set here, unlike the uploads, so the request uses whatever RequestConfig
        // starts with.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.params = paramsMap;
        requestConfig.url = fetchCoursesUrl;
        requestConfig.context = context;

        RequestHelper.executeRequest(requestConfig, fetchCoursesCallback, "2");
    }

    /**
     * 上传学习记录的回调
     */
    private RequestHelper.ResultCallback<Map<String, Object>> uploadStudyCallback = new RequestHelper.ResultCallback<Map<String, Object>>() {

        @Override
        public void onStart() {
        }

        @Override
        public void onResult(Map<String, Object> resultMap, boolean successful) {
            if (!successful) {
                subjectList.updateLastUpdated();
                ToastUtil.show(HistoryCoursesActivity.this, "请连接网络");
            } else if (resultMap != null) {
                String code = (String) resultMap.get("Code");
                if ("1".equals(code)) {
                    // The last upload time is saved only when the server returns code "1".
                    AppSettings.getInstance().setLastUploadTime(DateUtil.formatDate(new Date()));
                    // Passes the locally loaded courses, not a server list; syncCourses then marks
                    // study time sent and continues to uploadTestRecords.
                    syncCourses(courses);
                } else {
                    subjectList.updateLastUpdated();
                    ToastUtil.show(HistoryCoursesActivity.this, "同步学习时长失败");
                }
            } else {
                subjectList.updateLastUpdated();
                ToastUtil.show(HistoryCoursesActivity.this, "同步学习时长失败");
            }
        }

        @Override
        public void onFinish() {
        }
    };

    private RequestHelper.ResultCallback<Map<String, Object>> fetchCoursesCallback = new RequestHelper.ResultCallback<Map<String, Object>>() {
        @Override
        public void onStart() {
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onResult(Map<String, Object> resultMap, boolean successful) {
            // Called before any branch, so the list's refresh state is updated whether the fetch
            // succeeds or fails.
            subjectList.updateLastUpdated();

            if (!successful) {
                ToastUtil.show(HistoryCoursesActivity.this, "网络未连接");
            } else if (resultMap != null) {
                String code = (String) resultMap.get("code");
                if ("0".equals(code)) {
                    syncHintLayout.setVisibility(View.VISIBLE);
                    // The hint is shown for any code "0" reply, even when the subject list then
                    // turns out empty.
                    hintHandler.sendEmptyMessageDelayed(100, 2000);

                    List<LearnDetail> subjects = (List<LearnDetail>) resultMap.get("subjects");
                    if (subjects != null && subjects.size() > 0) {

                        LogUtil.log("成功获取我的课程...");

                        // 课程不存在，则插入；更新
                        syncTime = DateUtil.formatDate(new Date());
                        saveCourses(subjects);
                        // 课程是否存在
                        if (hasLocalCourses()) {
                            courseRecords = new ArrayList<>();
                            for (LearnDetail courseWare : courses) {
                                addCourseRecord(courseWare);
                            }
                            refreshAdapter();
                        } else {
                            ToastUtil.show(HistoryCoursesActivity.this, "获取在线学习记录失败");
                        }
                    } else {
                        ToastUtil.show(HistoryCoursesActivity.this, "获取在线学习记录失败");
                    }
                } else if ("-2".equals(code)) {
                    ToastUtil.show(HistoryCoursesActivity.this, "用户没有选课");
                } else if ("-3".equals(code)) {
                    ToastUtil.show(HistoryCoursesActivity.this, "获取在线学习记录失败");
                } else {
                    ToastUtil.show(HistoryCoursesActivity.this, "获取在线学习记录失败");
                }
            } else {
                ToastUtil.show(HistoryCoursesActivity.this, "获取在线学习记录失败");
            }
        }

        @Override
        public void onFinish() {
        }
    };
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Only the clicked group is expanded and all others collapsed. Returning true consumes
            // the click, so clicking an already open group keeps it open instead of toggling it
            // shut.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                if (groupPosition != i) {
                    subjectList.collapseGroup(i);
                } else {
                    subjectList.expandGroup(i);
                }
            }
            return true;
        }
    };

    /**
     * 更新课程
     */
    private void saveCourses(List<LearnDetail> courses) {

        // The parameter shadows the courses field and here is the server's list. Existing rows get
        // only their study time updated; new ones are inserted stamped with syncTime.
        if (courses != null) {

            int coursesSize = courses.size();
            for (int i = 0; i < coursesSize; i++) {
                LearnDetail courseWare = courses.get(i);

                // 课程是否存在于数据库
                if (!EducationDao.hasCourse(courseWare.getCourseId(), PageExtra.getUserId(), PageExtra.getSiteId(), PageExtra.getPlatformId(), PageExtra.getBatchId())) {
                    // 课程不存在，则插入
                    LogUtil.log("课程不存在，则插入...");
                    EducationDao.insertCourse(PageExtra.getUserId(), courseWare, syncTime, PageExtra.getSiteId(), PageExtra.getPlatformId(), PageExtra.getBatchId());
                } else {
                    // 课程存在，则更新
                    LogUtil.log("课程存在，则更新...");
                    EducationDao.updateCourseStudyTime(PageExtra.getUserId(), courseWare, syncTime);
                }
            }
        }
    }

    /**
     * 同步课程更新时间
     */
    private void syncCourses(List<LearnDetail> courses) {
        // A null or empty list skips the loop but still marks study time as sent and continues the
        // chain.
        if (courses != null && courses.size() > 0) {
            // 更新“更新时间”为同步时间
            syncTime = DateUtil.formatDate(new Date());
            // Missing courses are inserted; existing ones only get their last update time set to
            // syncTime.
            for (int i = 0; i < courses.size(); i++) {
                LearnDetail courseWare = courses.get(i);

                // 课程是否存在于数据库
                if (!EducationDao.hasCourse(courseWare.getCourseId(), PageExtra.getUserId(), PageExtra.getSiteId(), PageExtra.getPlatformId(),
                        PageExtra.getBatchId())) {
                    // 课程不存在，则插入
                    EducationDao.insertCourse(PageExtra.getUserId(), courseWare, syncTime, PageExtra.getSiteId(),
                            PageExtra.getPlatformId(), PageExtra.getBatchId());
                } else {
                    // 课程存在，则更新
                    EducationDao.updateCourseLastUpdateTime(PageExtra.getUserId(), courseWare, syncTime, PageExtra.getSiteId(),
                            PageExtra.getPlatformId());
                    // 课程存在，更新课程的同步上传状态
                    EducationDao.markStudyTimeUploaded(PageExtra.getUserId());
                }
            }
        }

        // 更新课程的同步上传状态
        EducationDao.markStudyTimeUploaded(PageExtra.getUserId());
        // 继续上传未同步的测试记录
        uploadTestRecords();
    }

    /**
     * 添加课页记录
     */
    private void addCourseRecord(LearnDetail courseWare) {
        // Each course gets a child list of exactly one record, appended to courseRecords and also
        // attached to the course, so both stay index-aligned when callers iterate courses in
        // order.
        List<QuestionRecord> records = new ArrayList<>();
        QuestionRecord record = new QuestionRecord();
        record.setQuestionTitle(courseWare.getCourseId());

        String courseScore = courseWare.getScore();
        // A null or empty score shows as 0; otherwise the string is parsed as a decimal integer,
        // for example "85" gives 85.
        if (courseScore == null || "".equals(courseScore)) {
            record.setScore(0);
        } else {
            record.setScore(Integer.parseInt(courseScore));
        }
        // 当存在课程的时候，将已经同步的时间显示在学习时长中
        try {
            // The time shown is the local total study time for this user and course, and the
            // answer field carries the course's last update time. If either lookup throws, the
            // trace is printed, the remaining fields stay unset and the record is still added.
            record.setTimeSpent(EducationDao.getTotalStudyTime(PageExtra.getUserId(), courseWare.getCourseId()));
            LogUtil.log("查询到本地未同步的时间---" + record.getTimeSpent());
            record.setAnswer(courseWare.getLastUpdateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        records.add(record);
        courseRecords.add(records);
        courseWare.setQuestions(records);
    }

    /**
     * 刷新课程
     */
    private void refreshAdapter() {
        // A new adapter is built on every refresh from the current courses list.
        adapter = new HistoryCourseExpandableAdapter(this, courses);
        subjectList.setAdapter(adapter);
        int groupLen = courses.size();
        int childLen = courseRecords.size();
        if (groupLen > 0 && childLen > 0) {
            // A single course is expanded automatically; with more, all start collapsed.
            if (groupLen == 1) {
                subjectList.expandGroup(0);
            }
        } else if (groupLen == 0) {
            ToastUtil.show(context, "no data");
        }
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the base handling of the back key, so the
        // title bar button is the way out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 标题栏返回键事件
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            // Called right after finish, so the exit uses no enter animation and anim_right_in as
            // the exit animation.
            overridePendingTransition(0, R.anim.anim_right_in);
        }
    };
}
