/*
 * Lists the current user's downloaded courses in an expandable list and opens the download video
 * screen for a chosen course. Each onResume starts a worker thread that queries EducationDao with
 * the user, major, subject and page type from PageExtra. The thread posts the result as message
 * 100 to the handler, which stores it in courseGroups and calls updateAdapter. updateAdapter
 * switches between the list and the no-history layout and builds a new adapter each time. Group
 * clicks open the video screen directly, while child clicks first check the course deadline and
 * the child's open flag.
 */
package com.obdera.construcation.education.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.adapter.CourseExpandableAdapter;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.CourseDetail;
import com.obdera.construcation.education.entity.LearnDetail;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.util.RequestHelper;
import com.obdera.construcation.education.util.ToastUtil;
import com.obdera.frame.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Title:下载课程列表页面
 */
public class DownloadCoursesActivity extends BaseActivity {

    private ExpandableListView courseListView;
    private RelativeLayout backButton;
    private TextView titleTextView;
    private ImageView backImageView;
    private CourseExpandableAdapter adapter;
    private Handler handler;

    /**
     * Groups shown in the list; replaced as a whole on every load, and never null once
     * updateAdapter has run.
     */
    private ArrayList<LearnDetail> courseGroups;
    /**
     * Child lists handed to the adapter, one per group; reset to a new empty list at the start of
     * each load.
     */
    private ArrayList<List<CourseDetail>> courseChildren;
    /**
     * 无下载记录
     */
    private RelativeLayout noHistoryLayout;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                    long id) {
            LearnDetail group = (LearnDetail) adapter.getGroup(groupPosition);
            CourseDetail child = (CourseDetail) adapter.getChild(groupPosition,
                    childPosition);
            // A child opens the video screen only when the group's course deadline, read for the
            // current user, has not passed and the child's open flag is the string "1"; otherwise
            // a toast gives the reason. Expiry is checked first, so an expired course reports
            // expiry even when it is not open.
            boolean courseDueEnable = RequestHelper.isBeforeDeadline(EducationDao
                    .getCourseDeadline(PageExtra.getUserId(), group.getCourseId()));
            if (courseDueEnable) {
                if ("1".equals(child.getOpenFlag())) {
                    // Passes null, so openDownloadVideo fills the extras from an empty LearnDetail
                    // rather than from this group or child.
                    openDownloadVideo(null, group.getCourseId(), group.getForumId());
                } else {
                    com.obdera.lib.widget.ToastUtil.show(activity, "未开通");
                }
            } else {
                com.obdera.lib.widget.ToastUtil.show(activity,
                        "课程已过期");
            }

            return true;
        }
    };
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                    long id) {
            LearnDetail group = (LearnDetail) adapter.getGroup(groupPosition);
            openDownloadVideo(group, group.getCourseId(), group.getForumId());
            // Returning true consumes the click, so the list does not expand or collapse the group
            // and a tap on a group always navigates instead.
            return true;
        }
    };

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.download_course_layout);
    }

    @Override
    protected void initData() {
        // Adds this activity to the static list shared through PageExtra.
        PageExtra.activityList.add(this);
    }

    @Override
    protected void findViews() {
        courseListView = (ExpandableListView) findViewById(R.id.courseListView);
        backButton = (RelativeLayout) findViewById(R.id.backButton);
        titleTextView = (TextView) findViewById(R.id.titlebarTextView);
        noHistoryLayout = (RelativeLayout) findViewById(R.id.download_course_no_history);
        backImageView = (ImageView) findViewById(R.id.back_imageView);
        backImageView.setImageResource(R.drawable.back_button_down1); // 设置back键的图片样式
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backImageView
                .getLayoutParams();
        // Zeroes the back icon's left margin so the replaced image sits flush with the button's
        // left edge.
        lp.leftMargin = 0;
        backImageView.setLayoutParams(lp);
    }

    @Override
    protected void setListeners() {
        courseListView.setOnChildClickListener(childClickListener);
        courseListView.setOnGroupClickListener(groupClickListener);
        backButton.setOnClickListener(backClickListener);
    }

    @Override
    protected void initComponents() {
        initTitle();
        initHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from the video screen shows the current download
        // records.
        refreshData();
    }

    /**
     * 初始化title页的信息
     */
    private void initTitle() {
        titleTextView.setText("下载管理");
        backButton.setVisibility(View.VISIBLE);
    }

    protected void initHandler() {
        handler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 100 is the only code handled and matches the message sent by
                    // loadDownloadCourses; any other code is ignored.
                    case 100:
                        courseGroups = (ArrayList<LearnDetail>) msg.obj;
                        updateAdapter();
                        break;
                }
            }
        };
    }

    /**
     * 刷新数据
     */
    @SuppressWarnings("static-access")
    private void refreshData() {
        loadDownloadCourses();
    }

    /**
     * 加载已下载的课程
     */
    @SuppressWarnings("static-access")
    private void loadDownloadCourses() {
        // The fields are replaced before the thread starts, but the list on screen keeps its
        // current adapter until message 100 arrives and updateAdapter builds a new one.
        courseGroups = new ArrayList<LearnDetail>();
        courseChildren = new ArrayList<List<CourseDetail>>();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The query runs on a worker thread, and message 100 hands its result to the
                // handler's thread, which replaces courseGroups with it. It may be null.
                ArrayList<LearnDetail> groups = (ArrayList<LearnDetail>) EducationDao.getDownloadedCourses(PageExtra.getUserId(),
                        PageExtra.getMajorId(), PageExtra.getSubjectId(),PageExtra.getPageType());
                if (groups != null) {
                    ToastUtil.show("下载的个数==" + groups.size());
                } else {
                    ToastUtil.show("查询到的下载个数竟然为空...");
                }
                // Sent even when groups is null, so updateAdapter still runs and falls back to the
                // no-history view.
                handler.obtainMessage(100, groups).sendToTarget();
            }
        });
        thread.start();
    }

    private void updateAdapter() {
        // A null or empty result becomes an empty list, so the adapter never receives null; the
        // list is hidden and the no-history layout is shown instead.
        if (courseGroups == null || courseGroups.size() == 0) {
            courseGroups = new ArrayList<LearnDetail>();
            courseListView.setVisibility(View.GONE);
            noHistoryLayout.setVisibility(View.VISIBLE);
        } else {
            noHistoryLayout.setVisibility(View.GONE);
            courseListView.setVisibility(View.VISIBLE);
        }
        // 适配器的初始化
        String lastCourseId = EducationDao.getLastCourseId(PageExtra.getUserId(), PageExtra.getMajorId(), PageExtra
                .getSubjectId());
        adapter = new CourseExpandableAdapter(DownloadCoursesActivity.this,
                courseGroups, courseChildren, lastCourseId, PageExtra.getMajorId(), PageExtra.getSubjectId(),PageExtra.getUserId());
        courseListView.setAdapter(adapter);
    }

    /**
     * @description 跳转到下载视频页面
     */
    private void openDownloadVideo(LearnDetail eduSubject, String courseId,
                                   String classId) {
        Intent intent = new Intent(this, DownloadVideoActivity.class);
        Bundle bundle = new Bundle();
        if (eduSubject == null) {
            eduSubject = new LearnDetail();
        }
        // Every extra is read from eduSubject, not from the courseId or classId arguments;
        // cwareUrl and classid are always empty strings and activity is fixed to "download".
        bundle.putString("cwID", eduSubject.getCwId());
        bundle.putString("cwareUrl", "");
        bundle.putString("courseid", eduSubject.getCourseId());
        bundle.putString("classid", "");
        bundle.putString("forumID", eduSubject.getForumId());
        bundle.putString("cwareName", eduSubject.getCwareName());
        bundle.putString("activity", "download");
        intent.putExtras(bundle);
        startActivity(intent);
        // The slide-in animation is applied on the activity returned by getParent() rather than on
        // this one.
        activity.getParent().overridePendingTransition(R.anim.anim_left_in,
                R.anim.anim_left_out);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as unhandled without calling super, so this activity skips the default
        // back handling and does not close itself from that key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void release() {

    }
}
