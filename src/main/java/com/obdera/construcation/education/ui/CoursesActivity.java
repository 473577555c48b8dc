/*
 * Course list screen for the current class. loadCourses shows the loading state. When online, it
 * posts a signed request, and loadCallback sorts the reply by its code. A "0" reply with subjects
 * is written to the database on a background thread, which then sends message 100 so the
 * main-thread handler reloads the list from the database. When offline, and on other codes, the
 * stored courses are read directly. showState switches among list, loading and error. The courses
 * field is shared by the UI thread and the save thread.
 */
package com.obdera.construcation.education.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.adapter.CourseGroupAdapter;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.LearnDetail;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.entity.RequestConfig;
import com.obdera.construcation.education.util.LogUtil;
import com.obdera.construcation.education.util.RequestHelper;
import com.obdera.construcation.education.widget.LoadErrLayout;
import com.obdera.construcation.education.widget.LoadingLayout;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.NetworkUtil;
import com.obdera.lib.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 班级首页
 * ---------------------
 *
 *  有网络时请求线上课程，写入数据库，再显示从数据库取的数据
 *  无网络时显示从数据库取的数据
 */

public class CoursesActivity extends BaseActivity {
    /** 课程列表 */
    private ExpandableListView courseListView;


    /** titlebar上的返回按钮 */
    private RelativeLayout backButton;

    /** titlebar上的右边按钮 */
    private Button actionButton;

    /** titlebar上的标题 */
    private TextView titleText;

    /** 当前课程的列表 */
    private ArrayList<LearnDetail> courses = new ArrayList<LearnDetail>();

    /** 当前课程的课程列表的适配器 */
    private CourseGroupAdapter courseAdapter;

    /** 负责各种通知的Handler */
    private Handler handler;

    /** 正在加载时界面显示效果 */
    private LoadingLayout loadingLayout;

    /** 加载失败时界面显示效果 */
    private LoadErrLayout errorLayout;

    /** 标题栏返回图标 */
    private ImageView backImage;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.course_layout);
    }

    @Override
    protected void init() {
        // Adds this screen to the shared PageExtra.activityStack.
        PageExtra.activityStack.add(this);
    }

    @Override
    protected void findViews() {
        courseListView = (ExpandableListView) findViewById(R.id.courseListView);
        backButton = (RelativeLayout) findViewById(R.id.backButton);
        actionButton = (Button) findViewById(R.id.actionButton);
        actionButton.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.titlebarTextView);
        loadingLayout = (LoadingLayout) findViewById(R.id.loadingLayout);
        errorLayout = (LoadErrLayout) findViewById(R.id.loadErrLayout);
        backImage = (ImageView) findViewById(R.id.back_imageView);
        // Switches the back arrow icon and removes its left margin.
        backImage.setImageResource(R.drawable.back_button_down1);
        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) backImage.getLayoutParams();
        imageLayoutParams.leftMargin = 0;
        backImage.setLayoutParams(imageLayoutParams);
    }

    @Override
    protected void setListeners() {
        courseListView.setOnChildClickListener(childClickListener);
        courseListView.setOnGroupClickListener(groupClickListener);
        actionButton.setOnClickListener(settingClickListener);
        backButton.setOnClickListener(backClickListener);
        errorLayout.setRetryClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadCourses();
            }
        });
    }

    @Override
    protected void initData() {
        initTitleBar();
        // The handler must exist before loadCourses, because saveCoursesTask posts message 100 to
        // it.
        initHandler();

        loadCourses();
    }

    /**
     * 刷新listview中显示的课程列表
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the adapter from the current courses on every resume. This also re-reads the
        // last-studied course id, so returning from a video refreshes it.
        showCourseList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forces the list state on pause, hiding any loading or error overlay.
        showState(0);
    }

    /**
     * 
     * @描述：标题栏的设置
     */
    private void initTitleBar() {
        titleText.setText(R.string.my_classRoom);
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * @描述：负责各种消息通知的Handler
     */
    protected void initHandler() {
        // Created on the main thread, so handleMessage runs there even when the message comes from
        // the save thread.
        handler = new Handler() {


            public void handleMessage(Message msg) {
                switch (msg.what) {



                    case 100:
                        loadLocalCourses();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 
     * @描述：加载课程
     */
    private void loadCourses() {
        // Every path that follows ends in showState(0) or showState(2), which clears this loading
        // state.
        showState(1);

        // 判断网络是否可用
        if (NetworkUtil.isAvailable(activity)) {
            // 请求网络数据 进行更新

            requestCourses();

        } else {
            loadLocalCourses();
        }
    }


    /**
     * @功能：请求线上数据
     */
    private void requestCourses() {
        if (NetworkUtil.isAvailable(this)) {
            // Ptime and Pkey both use the same now string, so the digest matches the time that is
            // sent.
            String now = DateUtil.format(new Date());
            Map<String, String> params = new HashMap<String, String>();
            String uid = PageExtra.getCourseId();
            String batchid = PageExtra.getPageType();
            // UserID is filled from getCourseId and BatchID from getPageType. This is the same
            // pair used for the local database queries.
            params.put("UserID", uid);
            params.put("BatchID", batchid);
            params.put("Ptime", now);
            params.put(
                    "Pkey",
                    DigestUtil.digest("PKEY_SALT_PLACEHOLDER" + uid + batchid
                            + now));




            // Without a title and a page url, getApiUrl cannot be called. The list state is shown
            // and nothing is loaded.
            if(PageExtra.getTitle()==null ||  "".equals(PageExtra.getTitle())|| PageExtra.getPageUrl()==null|| "".equals(PageExtra.getPageUrl())){
                showState(0);
                return;
            }

            String url = EducationDao.getApiUrl(PageExtra.getTitle(), PageExtra.getPageUrl(), "2", PageExtra.getPageName());
            RequestConfig config = new RequestConfig();
            config.params = params;
            config.url = url ;
            config.context = activity;
            RequestHelper.request(config, loadCallback, "2");
        } else {
            loadLocalCourses();
        }
    }

    /**
     * @功能：从本地数据库加载课程
     */
    private void loadLocalCourses() {
        // Queries the batch with the same course id and page type that the request used. The cast
        // expects the DAO to return an ArrayList.
        courses=(ArrayList<LearnDetail>) EducationDao.queryCoursesByBatch(PageExtra.getCourseId(), PageExtra.getPageType());
        // A null result leaves courses null, so the next showCourseList shows "没有课程". An empty
        // list only shows the toast.
        if(courses!=null&&courses.size()>0){
            LogUtil.log("查询到本地的个数=="+courses.size());
            showCourseList();
        }else{
            ToastUtil.show(activity, "本地没有课程数据");
        }
      showState(0);
    }

    /**
     * @功能：用来加载课程的回调
     */
    private RequestHelper.ResultCallback<Map<String, Object>> loadCallback = new RequestHelper.ResultCallback<Map<String, Object>>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResult(Map<String, Object> res, boolean success) {
            // With success false only the error layout with its retry button is shown. There is no
            // local fallback.
            if (!success) {
                showState(2);
            } else {
                if (res != null) {
                    String code = (String) res.get("code");
                    LogUtil.log("解析到的code=="+code);
                    // Codes are compared as strings. "0" is success. "-2", "-3" and any other code
                    // each show their own toast, but all fall back to the stored courses.
                    if ("0".equals(code)) {
                        // success
                        courses = (ArrayList<LearnDetail>) res.get("subjects");
                        // With no subjects the stored courses are shown instead.
                        if (courses != null) {
                            // 启动线程开始存储
                            new Thread(saveCoursesTask).start();
                        } else {
                            // A "0" reply without subjects falls back to the local data without a
                            // toast.
                            loadLocalCourses();
                        }
                    } else if ("-2".equals(code)) {
                        // 用户没有选课
                        loadLocalCourses();
                        ToastUtil.show(activity,"用户没有选课");
                    } else if ("-3".equals(code)) {
                        // 非法请求
                        loadLocalCourses();
                        ToastUtil.show(activity,"参数错误");
                    } else {
                        loadLocalCourses();
                        ToastUtil.show(activity,"获取线上数据失败");
                    }
                } else {
                    loadLocalCourses();
                    ToastUtil.show(activity,"获取线上数据失败");
                }
            }
    }

        @Override
        public void onFinish() {
        }
    };

    /**
     * 
     * @描述：用来将线上课程插在数据库中的线程
     */
    private Runnable saveCoursesTask = new Runnable() {
        @Override
        public void run() {
            // Runs off the main thread and walks the list taken from the reply. Each course is
            // inserted or updated, matched by session id within the current course id, title, page
            // url and page type.
            int size = courses.size();
            for (int i = 0; i < size; i++) {
                LearnDetail course = courses.get(i);
                Boolean hasCourse = EducationDao.hasCourse(course.getSessionId(), PageExtra.getCourseId(), PageExtra.getTitle(), PageExtra.getPageUrl(), PageExtra.getPageType());
                if(!hasCourse){
                    //没有课程则插入
                    LogUtil.log("课程不存在，则插入....");
                    // New courses are inserted with an empty string as the third argument.
                    EducationDao.insertCourse(PageExtra.getCourseId(), course, "", PageExtra.getTitle(), PageExtra.getPageUrl(), PageExtra.getPageType());
                }else{
                    //课程存在则更新
                    LogUtil.log("课程存在则更新....");
                    EducationDao.updateCourseInfo(PageExtra.getCourseId(), course, PageExtra.getTitle(), PageExtra.getPageUrl(), PageExtra.getPageType());
                }
            }
            // 从数据库查出数据更新界面
            handler.sendEmptyMessage(100);
        }
    };

    /**
     * 标题栏返回点击按钮
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 
     * @描述：课程的group点击监听事件
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        public boolean onGroupClick(ExpandableListView parent, View v,
                int groupPosition, long id) {
            // Opens the course and returns true, which consumes the click so the group does not
            // expand or collapse.
            LearnDetail courseinfo = (LearnDetail) courseAdapter.getGroup(groupPosition);
            openCourse(courseinfo);
            return true;
        }
    };

    /**
     * 
     * @描述：课程的child点击监听事件
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        public boolean onChildClick(ExpandableListView parent, View v,
                int groupPosition, int childPosition, long id) {
            // Child clicks are consumed and do nothing.
            return true;
        }
    };

    /**
     * 
     * @描述：设置按钮监听事件
     */
    private View.OnClickListener settingClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent setting = new Intent(activity,
                    SettingActivity.class);
            startActivity(setting);
            // The transition is set on the parent activity, so this screen expects to run embedded
            // inside one.
            activity.getParent().overridePendingTransition(R.anim.anim_left_in,R.anim.anim_left_out);
        }
    };

    /**
     * 
     * @描述：显示课程列表
     */
    private void showCourseList() {

            // Only a null list gives the toast. An empty list still gets an empty adapter.
            if (courses == null)
                ToastUtil.show(activity, "没有课程");
            else {
                // 获取上次学的课程id
                String courseId = EducationDao
                        .getLastCourseId(PageExtra.getCourseId(), PageExtra.getTitle(), PageExtra.getPageUrl());
                // The last-studied course id goes to the adapter together with the list.
                courseAdapter = new CourseGroupAdapter(this, courses, courseId);
                courseListView.setAdapter(courseAdapter);
            }
    }

    /**
     * 
     * @描述：打开课程
     * @param course
     */
    private void openCourse(LearnDetail course) {

        Intent intent = new Intent(CoursesActivity.this, VideoActivity.class);
        Bundle bundle = new Bundle();

        // 课程id
        bundle.putString("cwid", course.getStatus());
        // 课程名称
        bundle.putString("cwareName", course.getProgress());
        bundle.putString("courseid", course.getSessionId());
        intent.putExtras(bundle);
        startActivity(intent);
        activity.getParent().overridePendingTransition(R.anim.anim_left_in,R.anim.anim_left_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns false without calling super, so this activity does not finish on back.
            // Leaving goes through the title-bar button.
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * 0 shows the list, 1 shows loading and 2 shows the error layout with retry. Any other value
     * changes nothing.
     */
    private void showState(int state) {
        switch (state){
            case 0:
                courseListView.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                break;
            case 1:
                courseListView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                break;
            case 2:
                courseListView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void release() {

    }

}
