/*
 * Shows the lectures of one courseware, grouped by chapter in an expandable list, and lets the
 * user start, pause, restart, delete and play their downloads. On each resume, loadCourseData
 * reads the chapters and their lectures into chapters and one flat videos list. refreshVideoStates
 * then merges the stored download records into those lectures, and refreshAdapter rebuilds the
 * list. Progress and results arrive as broadcasts in DownloadReceiver, which updates the Lecture
 * at the broadcast index in videos and redraws the list. Positions in videos, wrapped in
 * DownloadIndex, are the shared key used by the selection list, the download manager's downloading
 * list and the broadcasts. editMode "1" turns taps from download actions into selection toggles.
 */
package com.obdera.construcation.education.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.adapter.DownloadExpandableAdapter;
import com.obdera.construcation.education.config.AppSettings;
import com.obdera.construcation.education.dao.CourseDownloadDao;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.download.CwareDownloadListener;
import com.obdera.construcation.education.entity.CourseDetail;
import com.obdera.construcation.education.entity.Lecture;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.player.PlayerControler;
import com.obdera.construcation.education.util.ToastUtil;
import com.obdera.construcation.education.util.ViewUtil;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.cwarepackage.download.DownloadUtil;
import com.obdera.frame.cwarepackage.download.entity.DownloadIndex;
import com.obdera.frame.cwarepackage.download.settings.DownloadSettings;
import com.obdera.lib.util.DeviceUtil;
import com.obdera.lib.util.FileUtil;
import com.obdera.lib.util.NetworkUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 视频下载页面
 */
public class DownloadVideoActivity extends BaseActivity {
    /**
     * Created in initData, then handed to each new CwareDownloadListener and used here to look up
     * a lecture's save path.
     */
    private CourseDownloadDao courseDownloadDao;
    /**
     * cwId filters incoming broadcasts and keys every count and record query. All of these values
     * are filled from the launching intent's extras.
     */
    private String cwId, cwareUrl, courseId, classId, forumId, cwareName, activityName;
    private ExpandableListView listView;
    private LinearLayout selectAllLayout, twoLayout, headerLayout;
    private RelativeLayout oneLayout;
    private TextView titleView, downloadNumView, nameView, courseNameView, downloadTypeView;
    /**
     * Chapter rows of the list; loadCourseData replaces the list and attaches each chapter's
     * lectures to it.
     */
    protected List<CourseDetail> chapters = new ArrayList<CourseDetail>();
    /**
     * All lectures of all chapters in chapter order; an index here is the number every
     * DownloadIndex carries, and the whole list is passed to the player.
     */
    protected ArrayList<Lecture> videos;
    private DownloadExpandableAdapter adapter;
    /**
     * Positions in videos picked in manage mode; start, pause and delete clear it after acting on
     * it.
     */
    private ArrayList<DownloadIndex> selectedItems = new ArrayList<DownloadIndex>();
    /**
     * Rebuilt on every resume; its downloading list is checked with contains() against freshly
     * built DownloadIndex objects, so those checks depend on DownloadIndex equality.
     */
    private CwareDownloadListener downloadManager;
    /**
     * While true, startAllDownloads does nothing; set when every lecture already has a download
     * record or after a pause, and cleared when the counts differ or the queueing thread ends.
     */
    private boolean isDownloadingAll = false;
    /** Set while startAllDownloads' thread queues the videos; the status refresh leaves it alone. */
    private volatile boolean queueingAll = false;
    /**
     * Position in videos of the lecture to play, passed to the player as "index".
     */
    private int playIndex;
    private Button manageButton, deleteButton, startDownButton, pauseButton, homeButton, downloadAllButton;
    private RelativeLayout backButton;
    private ImageView selectAllImage;

    // 是否为全选，默认为false
    private boolean allSelected = false;

    /**
     * Null or "0" means normal mode, "1" means manage mode; the value is given to each new
     * adapter, so a change only shows after refreshAdapter.
     */
    private String editMode;

    /**
     * Receives message 100 from the queueing thread so that adapter and label updates run on the
     * thread that created the handler.
     */
    private Handler handler;
    /**
     * False while the user drags the list; progress and completion broadcasts are then dropped
     * instead of redrawing rows under the finger.
     */
    private boolean allowRefresh = true;
    /**
     * Registered in onStart and unregistered in onStop, so download updates are handled only while
     * the page is visible.
     */
    private DownloadReceiver receiver;
    private IntentFilter receiverFilter;

    /**
     * List header holding the manage button, the downloaded count, the courseware name and the
     * mode label.
     */
    private View headerView;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.download_video_layout);
    }

    @Override
    protected void initData() {
        // Needs the base activity's context, so it is built here rather than in a field
        // initializer.
        courseDownloadDao = new CourseDownloadDao(context);
    }


    @Override
    protected void initViews() {
        // 获取控件对象
        listView = (ExpandableListView) findViewById(R.id.videoListView);
        // Inflated without a parent because the list itself attaches it as a header.
        headerView = LayoutInflater.from(this).inflate(R.layout.download_video_header, null);
        // Added before any adapter is set, which older list implementations require for header
        // views.
        listView.addHeaderView(headerView);
        headerLayout = (LinearLayout) headerView.findViewById(R.id.download_video_header_layout);

        downloadTypeView = (TextView) headerView.findViewById(R.id.videodownloadTypeView);
        // Uses downloadMode as it stands now, the field default 0 unless already set; initTitle
        // reads the real setting and rewrites the same label.
        downloadTypeView.setText(downloadMode == 0 ? "下载模式:视频" : "下载模式:音频");
        titleView = (TextView) findViewById(R.id.titlebarTextView);
        downloadAllButton = (Button) findViewById(R.id.downloadAllButton);
        selectAllImage = (ImageView) findViewById(R.id.selectAllBtn);
        selectAllLayout = (LinearLayout) findViewById(R.id.selectAllLayout);
        deleteButton = (Button) findViewById(R.id.deleteButton);
        startDownButton = (Button) findViewById(R.id.startDownButton);
        pauseButton = (Button) findViewById(R.id.pauseButton);
        manageButton = (Button) headerView.findViewById(R.id.manageButton);
        downloadNumView = (TextView) headerView.findViewById(R.id.downloadNumView);
        nameView = (TextView) headerView.findViewById(R.id.nameTextView);
        courseNameView = (TextView) findViewById(R.id.courseNameView);
        oneLayout = (RelativeLayout) findViewById(R.id.oneLayout);
        twoLayout = (LinearLayout) findViewById(R.id.twoLayout);
        // Both action bars stay hidden until manage mode shows twoLayout.
        oneLayout.setVisibility(View.GONE);
        twoLayout.setVisibility(View.GONE);
        backButton = (RelativeLayout) findViewById(R.id.backButton);
        homeButton = (Button) findViewById(R.id.zhuyeButton);
        homeButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListeners() {
        listView.setOnChildClickListener(onChildClickListener);
        // The scroll listener only toggles allowRefresh; it does not load more rows.
        listView.setOnScrollListener(scrollListener);

        backButton.setOnClickListener(backClickListener);
        homeButton.setOnClickListener(homeClickListener);

        manageButton.setOnClickListener(manageClickListener);

        selectAllImage.setOnClickListener(selectAllClickListener);

        deleteButton.setOnClickListener(deleteClickListener);

        startDownButton.setOnClickListener(startDownClickListener);

        pauseButton.setOnClickListener(pauseClickListener);

        downloadAllButton.setOnClickListener(downloadAllClickListener);
    }

    @Override
    protected void release() {
    }


    @Override
    protected void initialize() {
        // initTitle needs the views from initViews, readIntentExtras must run before anything
        // reads cwId, and the handler must exist before startAllDownloads can post to it.
        initTitle();
        readIntentExtras();
        initHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume rebuilds the manager, lectures and adapter, so the list
        // reflects downloads made while the page was away, for example from the player.
        loadCourseData();
    }

    @Override
    protected void onStart() {
        // A new receiver per start, always paired with the unregister in onStop.
        receiver = new DownloadReceiver();
        receiverFilter = new IntentFilter();
        // Only broadcasts sent with exactly this action string reach DownloadReceiver.
        receiverFilter.addAction("com.obdera.frame.downloadUpdate");
        registerReceiver(receiver, receiverFilter);
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(receiver);
        super.onStop();
    }

    private void initTitle() {
        titleView.setText("下载");
        // A media type of 0 is labelled video; any other value is labelled audio.
        downloadMode = DownloadSettings.getInstance().getMediaType();
        downloadTypeView.setText(downloadMode == 0 ? "下载模式:视频" : "下载模式:音频");
    }

    /**
     * 读取extra数据
     */
    private void readIntentExtras() {
        // The extras bundle is read without a null check, so this page must be started with
        // extras.
        Bundle bundle = getIntent().getExtras();
        // Keys are case-sensitive: the class id is read as "classid" here but sent to the player
        // as "classID".
        cwId = bundle.getString("cwID");
        cwareUrl = bundle.getString("cwareUrl");
        courseId = bundle.getString("courseid");
        classId = bundle.getString("classid");
        forumId = bundle.getString("forumID");
        cwareName = bundle.getString("cwareName");
        activityName = bundle.getString("activity");
    }

    /**
     * 初始化Handler
     */
    protected void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 100 is the only message handled; startAllDownloads posts it after queueing
                    // everything.
                    case 100:
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        refreshDownloadStatus();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 载入课程数据
     */
    private void loadCourseData() {
        // A fresh listener per load replaces the previous one, together with its downloading list.
        downloadManager = new CwareDownloadListener(context, PageExtra.getUserId(), cwId, courseId, cwareUrl, courseDownloadDao);
        titleView.setText("下载");
        nameView.setText(cwareName);
        courseNameView.setText(cwareName);
        // When no chapters come back, videos is not reassigned and keeps its earlier contents, or
        // stays null on the first load.
        chapters = EducationDao.getChapters(courseId, PageExtra.getUserId(), PageExtra.getMajorId(), PageExtra.getSubjectId());
        if (chapters != null && chapters.size() > 0) {
            videos = new ArrayList<Lecture>();
            int size = chapters.size();
            for (int i = 0; i < size; i++) {
                // Lectures are appended chapter by chapter, so an index is a running position:
                // with 3 lectures in the first chapter and 2 in the second, the second chapter's
                // last lecture sits at index 4.
                List<Lecture> lectures = EducationDao.getLectures(chapters.get(i).getChapterId(), DeviceUtil.getDeviceId(this),
                        PageExtra.getMajorId(), PageExtra.getSubjectId(), PageExtra.getUserId());
                if (lectures != null && lectures.size() > 0) {
                    videos.addAll(lectures);
                    // Only chapters that returned lectures get a lecture list attached.
                    chapters.get(i).setLectures(lectures);
                }
            }
        }
        refreshVideoStates();
    }

    private void refreshDownloadStatus() {
        // Finished and total counts for this courseware come from the database.
        int finished = EducationDao.getFinishedCount(cwId, PageExtra.getMajorId(), PageExtra.getSubjectId(), PageExtra.getUserId());
        int totalCwareNum = EducationDao.getTotalCount(cwId, PageExtra.getMajorId(), PageExtra.getSubjectId(), PageExtra.getUserId());
        // When the database has no total, the number of loaded lectures is used: 0 stored and 7
        // lectures gives "已下载：2/7" with 2 finished.
        if (totalCwareNum == 0 && videos != null) {
            totalCwareNum = videos.size();
        }
        downloadNumView.setText("已下载：" + finished + "/" + totalCwareNum);// 已下载：

        // Number of lectures that already have a download record; when it equals the total there
        // is nothing left to queue, so the download-all button hides.
        int size = EducationDao.getDownloadCount(cwId, PageExtra.getUserId(), PageExtra.getMajorId(), PageExtra.getSubjectId());
        ToastUtil.show("下载的个数===" + size + " 总个数=" + totalCwareNum);
        // The manage button is hidden only in manage mode, and there the download-all button is
        // always hidden.
        if (manageButton.getVisibility() == View.VISIBLE) {
            if (size == totalCwareNum) {
                ToastUtil.show("一键下载全部不可见.......");
                isDownloadingAll = true;
                ViewUtil.setVisible(downloadAllButton, false);
            } else {
                ToastUtil.show("一键下载全部可见........");
                isDownloadingAll = false;
                ViewUtil.setVisible(downloadAllButton, true);
            }

        } else {
            ToastUtil.show("设置不可见....");
            ViewUtil.setVisible(downloadAllButton, false);
        }
    }

    private void refreshVideoStates() {
        String userId = PageExtra.getUserId();
        if (videos != null && videos.size() > 0) {

            int size = videos.size();
            for (int i = 0; i < size; i++) {
                // Marks whether a stored playback position exists for the lecture.
                boolean hasPosition = EducationDao.hasPosition(videos.get(i).getVideoId(), cwId, userId, PageExtra.getMajorId(), PageExtra.getSubjectId());
                videos.get(i).setHasPosition(hasPosition);
                Map<String, Object> sizeMap = EducationDao.getDownloadInfo(cwId, videos.get(i).getVideoId(), PageExtra.getMajorId(), PageExtra.getSubjectId(),
                        PageExtra.getUserId());
                // Lectures without a stored record keep whatever state they already had.
                if (sizeMap != null) {
                    videos.get(i).setMediaType((Integer) sizeMap.get("mediatype"));
                    videos.get(i).setDownloadSize((Integer) sizeMap.get("downloadsize"));
                    videos.get(i).setSize((Integer) sizeMap.get("size"));
                    videos.get(i).setSavePath((String) sizeMap.get("saveDir"));
                    // Stored isdownload values 0 and 2 both become status 4, so a tap or batch
                    // start takes the restart path; other values are copied. A record with 2 shows
                    // as 4, a record with 1 stays 1. Status 0 therefore remains only on lectures
                    // with no record or just reset by delete.
                    if ((Integer) sizeMap.get("isdownload") == 0 || (Integer) sizeMap.get("isdownload") == 2) {
                        videos.get(i).setDownloadStatus(4);
                    } else {
                        videos.get(i).setDownloadStatus((Integer) sizeMap.get("isdownload"));
                    }
                }
            }
            // The adapter is rebuilt before the counts so that both reflect the merged states.
            refreshAdapter();
            refreshDownloadStatus();
        } else {
            // Shown when no lectures are loaded, including when chapters exist but none has
            // lectures.
            ToastHelper.showMessage(context, "没有章节");
        }

    }

    /**
     * 0 for video; set from DownloadSettings in initTitle.
     */
    private int downloadMode = 0;

    private void refreshAdapter() {
        // A new adapter each call carries the current editMode, selection and downloading list, so
        // mode switches and bulk changes go through here.
        adapter = new DownloadExpandableAdapter(context, chapters, editMode, selectedItems, downloadManager.getDownloadingList(), videos);
        listView.setAdapter(adapter);
        // Groups start expanded so every lecture row is visible.
        ViewUtil.expandAllGroups(listView);
    }

    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The adapter's child is mapped back to its flat position by video id, since the
            // broadcasts and the selection use flat positions.
            Lecture videoItem = (Lecture) adapter.getChild(groupPosition, childPosition);
            int index = findVideoIndex(videoItem);
            DownloadIndex downloadItem = new DownloadIndex(index);

            // Normal mode: a tap acts on the download itself.
            if (editMode == null || editMode.equals("0")) {
                // Tapping an active download pauses it; isDownloadingAll is set so download-all
                // stays off until refreshDownloadStatus recomputes it.
                if (downloadManager.getDownloadingList().contains(downloadItem)) {
                    isDownloadingAll = true;
                    downloadManager.pauseDownload(downloadItem, videoItem);
                    adapter.notifyDataSetChanged();
                } else {
                    // Resume position for the lecture as given by the manager, passed to start and
                    // restart.
                    int currentPosition = downloadManager.getCurrentPosition(videoItem, "0");
                    // 未下载
                    if (videoItem.getDownloadStatus() == 0) {
                        if (downloadManager.canDownload()) {
                            downloadManager.startDownload(downloadItem, videoItem, currentPosition);
                            adapter.notifyDataSetChanged();
                            refreshDownloadStatus();
                        }
                        // 已下载
                    } else if (videoItem.getDownloadStatus() == 1) {
                        // Playback needs the file check on the lecture's cover URL to pass;
                        // otherwise the tap does nothing.
                        if (DownloadUtil.isFileReady(context, videoItem.getCoverUrl())) {
                            playIndex = index;
                            startPlayer(AppSettings.getInstance().getMediaCheck());
                        }
                        // 下载错误
                    } else if (videoItem.getDownloadStatus() == 4) {
                        if (downloadManager.canDownload()) {
                            downloadManager.restartDownload(downloadItem, videoItem, currentPosition);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                // Manage mode: a tap toggles the lecture's position in the selection.
                if (selectedItems == null) {
                    selectedItems = new ArrayList<DownloadIndex>();
                }
                if (selectedItems.contains(downloadItem)) {
                    selectedItems.remove(downloadItem);
                } else {
                    selectedItems.add(downloadItem);
                }
                adapter.notifyDataSetChanged();
                // Recomputes the select-all box and the count on the delete button.
                updateSelectionUi();
            }
            // Returning false leaves the tap unconsumed.
            return false;
        }
    };

    private View.OnClickListener manageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Entering manage mode needs loaded lectures; with none the button does nothing.
            if (videos != null) {
                manageButton.setVisibility(View.GONE);
                oneLayout.setVisibility(View.GONE);
                twoLayout.setVisibility(View.VISIBLE);
                selectAllImage.setVisibility(View.VISIBLE);
                selectAllLayout.setVisibility(View.VISIBLE);
                downloadAllButton.setVisibility(View.GONE);

                // Set before refreshAdapter so the new adapter draws selection boxes.
                editMode = "1";
                titleView.setText("管理");
                headerLayout.setVisibility(View.GONE);

                // 刷新
                refreshAdapter();
            }
        }
    };

    private View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When opened from the video page, that page is closed as well, so home leaves both.
            if ("video".equals(activityName)) {
                if (PageExtra.currentActivity != null) {
                    PageExtra.currentActivity.finish();
                }
            }
            finish();
        }
    };

    private View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The selection list is recreated if it was nulled.
            if (selectedItems == null) {
                selectedItems = new ArrayList<DownloadIndex>();
            }
            // Unchecking removes positions 0 to size-1; checking adds only missing ones, so the
            // list ends with exactly videos.size() entries and updateSelectionUi reads it as full.
            if (allSelected) {
                for (int i = 0; i < videos.size(); i++) {
                    DownloadIndex downloadItem = new DownloadIndex(i);
                    if (selectedItems.contains(downloadItem)) {
                        selectedItems.remove(downloadItem);
                    }
                }
                // 设置全选标识为false，图片为未选中图片
                allSelected = false;
                selectAllImage.setImageResource(R.drawable.download_manager_checkbox_none);
            } else {
                // 防止重复添加
                for (int i = 0; i < videos.size(); i++) {
                    DownloadIndex downloadItem = new DownloadIndex(i);
                    if (!selectedItems.contains(downloadItem)) {
                        selectedItems.add(downloadItem);
                    }
                }
                // 设置全选标识为true，图片为选中图片
                allSelected = true;
                selectAllImage.setImageResource(R.drawable.download_manager_checkbox_select);
            }

            ToastUtil.show("点击后选中的个数===" + selectedItems.size());

            // The adapter is rebuilt so that every row's check mark is redrawn.
            refreshAdapter();
            updateSelectionUi();
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Needs loaded lectures and a non-empty selection; otherwise only a prompt is shown.
            if (videos == null || videos.size() == 0 || selectedItems == null || selectedItems.size() == 0) {
                ToastHelper.showToast(context, "请选择要删除的课程");
            } else {
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    // Computed before the loop resets the selected lectures.
                    boolean isNotStarted = isAllNotStarted();
                    for (DownloadIndex item : selectedItems) {
                        Lecture videoItem = videos.get(item.getIndex());
                        // An active download is paused before its record is deleted.
                        if (downloadManager.getDownloadingList().contains(item)) {
                            downloadManager.pauseDownload(item, videoItem);
                        }
                        // Only finished (1) or failed (4) lectures are deleted through the
                        // manager; the rest are only reset in memory.
                        if (videoItem.getDownloadStatus() == 1 || videoItem.getDownloadStatus() == 4) {
                            downloadManager.deleteDownload(videoItem);
                        }

                        // In-memory reset; refreshVideoStates below rereads the stored records and
                        // overrides this for any record that still exists.
                        videoItem.setDownloadStatus(0);
                        videoItem.setDownloadSize(0);
                        videoItem.setSavePath("");
                    }
                    selectedItems.clear();
                    if (isNotStarted) {
                        ToastHelper.showToast(context, "选择的课程还未开始下载");
                    } else {
                        ToastHelper.showToast(context, "删除成功");
                    }
                }
                // Reloads stored states, rebuilds the list and updates the counts.
                refreshVideoStates();
                refreshDownloadStatus();
                updateSelectionUi();
                handler.removeMessages(4);
            }
        }
    };

    private View.OnClickListener startDownClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The whole action is gated by canDownload; when it refuses, nothing happens, not even
            // a prompt.
            if (downloadManager.canDownload()) {
                // 若要开始按钮，需要确保videos和selectedItems不为null或空
                if (videos != null && selectedItems != null && !selectedItems.isEmpty()) {
                    // Computed before any download changes the selected lectures.
                    boolean isCompleted = isAllCompleted();
                    Lecture videoItem;
                    for (DownloadIndex item : selectedItems) {
                        videoItem = videos.get(item.getIndex());
                        // 不在下载列表中
                        if (!downloadManager.getDownloadingList().contains(item)) {
                            int currentPosition = downloadManager.getCurrentPosition(videoItem, "0");
                            // 未下载
                            if (videoItem.getDownloadStatus() == 0) {
                                downloadManager.startDownload(item, videoItem, currentPosition);
                                // 错误
                            } else if (videoItem.getDownloadStatus() == 4) {
                                downloadManager.restartDownload(item, videoItem, currentPosition);
                            }
                        }
                    }
                    // Selection cleared once every selected lecture has been handled.
                    selectedItems.clear();
                    updateSelectionUi();
                    if (isCompleted) {
                        ToastHelper.showToast(context, "选择的课程已下载完成");
                    } else {
                        ToastHelper.showToast(context, "选择的课程已开始下载");
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastHelper.showToast(context, "请选择要下载的课程");
                }
                // Runs even when nothing was selected, resetting the list and the select-all box.
                refreshAdapter();
                selectAllImage.setImageResource(R.drawable.download_manager_checkbox_none);
                refreshDownloadStatus();
            }
        }
    };

    private View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Same guard as delete: loaded lectures and a non-empty selection.
            if (videos == null || videos.size() == 0 || selectedItems == null || selectedItems.size() == 0) {
                ToastHelper.showToast(context, "请选择要暂停的课程");
            } else {
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    // Both flags come from the selection before any pause, to pick the message.
                    boolean isCompleted = isAllCompleted();
                    boolean isNotStarted = isAllNotStarted();
                    Lecture videoItem;
                    for (DownloadIndex item : selectedItems) {
                        videoItem = videos.get(item.getIndex());
                        // Only lectures with a status above 1 that are in the downloading list are
                        // paused.
                        if (videoItem.getDownloadStatus() > 1 && downloadManager.getDownloadingList().contains(item)) {
                            isDownloadingAll = true;
                            downloadManager.pauseDownload(item, videoItem);
                        }
                    }
                    selectedItems.clear();
                    if (isCompleted) {
                        ToastHelper.showToast(context, "选择的课程已下载完成");
                    } else if (isNotStarted) {
                        ToastHelper.showToast(context, "选择的课程还未开始下载");
                    } else {
                        ToastHelper.showToast(context, "选择的课程已暂停");
                    }
                    adapter.notifyDataSetChanged();
                }
                // Rebuilding the adapter redraws rows with the selection now empty.
                refreshAdapter();
                selectAllImage.setImageResource(R.drawable.download_manager_checkbox_none);
                updateSelectionUi();
            }
        }
    };

    private View.OnClickListener downloadAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Batch download runs only when the manager allows a new download.
            if (downloadManager.canDownload()) {
                startAllDownloads();
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A fling sets neither value, so allowRefresh stays false from the drag until the list
            // comes to rest.
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                allowRefresh = false;
            } else if (scrollState == SCROLL_STATE_IDLE) {
                allowRefresh = true;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Passes the whole lecture list plus playIndex so the player can move between lectures; type
     * comes from the media-check setting.
     */
    private void startPlayer(int type) {
        Intent intent = new Intent(this, PlayerControler.class);
        Bundle bundle = new Bundle();
        bundle.putInt("index", playIndex);
        bundle.putString("cwID", cwId);
        // The player receives the literal text "null" as cwareUrl, not a null value.
        bundle.putString("cwareUrl", "null");
        bundle.putString("courseid", courseId);
        bundle.putString("classID", classId);
        bundle.putString("forumID", forumId);
        bundle.putString("cwareName", cwareName);
        bundle.putSerializable("videos", videos);
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Linear search by video id; when no id matches it returns 0. Called once per lecture in
     * startAllDownloads and cancelAllDownloads, so those passes take time quadratic in the number
     * of lectures.
     */
    private int findVideoIndex(Lecture videoItem) {
        for (int i = 0; i < videos.size(); i++) {
            if (videoItem.getVideoId().equals(videos.get(i).getVideoId())) {
                return i;
            }
        }
        return 0;
    }

    private void updateSelectionUi() {
        // A full selection is recognised by size alone, which holds because the selection never
        // holds duplicates.
        if (selectedItems != null && selectedItems.size() == videos.size()) {
            selectAllImage.setImageResource(R.drawable.download_manager_checkbox_select);
            allSelected = true;
        } else {
            selectAllImage.setImageResource(R.drawable.download_manager_checkbox_none);
            allSelected = false;
        }

        // Shows the count on the delete button, for example "删除(3)".
        if (selectedItems != null && selectedItems.size() > 0) {
            deleteButton.setText("删除(" + selectedItems.size() + ")");
        } else {
            deleteButton.setText("删除");
        }
    }

    /**
     * True only if every selected lecture has status 1: statuses 1, 1, 4 give false. An empty
     * selection gives true, which callers avoid by checking for emptiness first.
     */
    private boolean isAllCompleted() {
        boolean isAllCompleted = true;
        for (DownloadIndex item : selectedItems) {
            boolean completed = videos.get(item.getIndex()).getDownloadStatus() == 1;
            isAllCompleted = isAllCompleted && completed;
        }
        return isAllCompleted;
    }

    /**
     * Checks the download flag for -1, not the download status, so it can disagree with
     * isAllCompleted's view.
     */
    private boolean isAllNotStarted() {
        boolean isNotStarted = true;
        for (DownloadIndex item : selectedItems) {
            boolean notStarted = videos.get(item.getIndex()).getDownloadFlag() == -1;
            isNotStarted = isNotStarted && notStarted;
        }
        return isNotStarted;
    }

    /**
     * 一键下载全部
     */
    public void startAllDownloads() {
        // Debug message showing the batch guard state.
        ToastUtil.show("isStartAllDownloading...=" + isDownloadingAll);
        // Both flags are raised before the thread starts, so a second tap while queueing falls
        // through.
        if (!isDownloadingAll && !queueingAll) {
            isDownloadingAll = true;
            queueingAll = true;
            // The video list is walked on a separate thread. queueingAll is set before the
            // thread starts and cleared only when it ends, so repeated taps do not start a second
            // pass. The flags are cleared even when videos is null.
            new Thread() {
                @Override
                public void run() {
                    if (videos != null) {
                        for (Object ob : videos) {
                            if ((ob instanceof String)) {
                                continue;
                            }
                            Lecture videoItem = (Lecture) ob;
                            // Each lecture's flat position is looked up again to build its
                            // DownloadIndex.
                            int index = findVideoIndex(videoItem);
                            DownloadIndex downloadItem = new DownloadIndex(index);
                            // Same rule as the start button: skip active downloads, start status
                            // 0, restart status 4.
                            if (!downloadManager.getDownloadingList().contains(downloadItem)) {
                                int currentPosition = downloadManager.getCurrentPosition(videoItem, "0");
                                // 未下载
                                if (videoItem.getDownloadStatus() == 0) {
                                    downloadManager.startDownload(downloadItem, videoItem, currentPosition);
                                    // 错误
                                } else if (videoItem.getDownloadStatus() == 4) {
                                    downloadManager.restartDownload(downloadItem, videoItem, currentPosition);
                                }
                            }
                        }
                        // Posted only when lectures exist; the handler redraws the list and
                        // recounts on its own thread.
                        handler.sendEmptyMessage(100);
                    }

                    isDownloadingAll = false;
                    queueingAll = false;
                }
            }.start();
        }
    }

    /**
     * Marks every active download with a status above 1 as failed (4) and empties the downloading
     * list; only in-memory state and that list change here.
     */
    private void cancelAllDownloads() {
        if (videos != null) {
            for (Lecture videoItem : videos) {
                int index = findVideoIndex(videoItem);
                DownloadIndex downloadItem = new DownloadIndex(index);
                if (videoItem.getDownloadStatus() > 1 && downloadManager.getDownloadingList().contains(downloadItem)) {
                    videoItem.setDownloadStatus(4);
                }
            }
            downloadManager.getDownloadingList().clear();
            adapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back always restores the manage button, since both exits from manage mode pass here.
            manageButton.setVisibility(View.VISIBLE);
            handleBack();
        }
    };

    private void handleBack() {
        // In manage mode, back returns to normal mode; otherwise it closes the page.
        if ("1".equals(editMode)) {
            titleView.setText("下载");
            oneLayout.setVisibility(View.GONE);
            twoLayout.setVisibility(View.GONE);
            selectAllImage.setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.GONE);
            // Set before refreshAdapter so the new adapter draws normal rows.
            editMode = "0";
            headerLayout.setVisibility(View.VISIBLE);
            // 刷新
            refreshAdapter();
            refreshDownloadStatus();
        } else {
            finish();
            // Custom exit animation applied right after finish.
            overridePendingTransition(0, R.anim.anim_right_in);
        }
    }

    /**
     * Inner class so it can update the activity's lectures and adapter; broadcasts registered
     * without a handler are delivered on the main thread.
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Commands handled: 0 cancels all, 5 reports progress, 6 marks completion, 7 reports
            // an unpack failure, -1 a download failure, 8 success; missing means -1.
            int cmd = intent.getIntExtra("cmd", -1);
            DownloadIndex item = null;
            try {
                // The index extra may be absent or of another type; item then stays null and each
                // per-lecture case stops at videoAt.
                Object extra = intent.getSerializableExtra("index");
                if (extra instanceof DownloadIndex) {
                    item = (DownloadIndex) extra;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            String cwareId = intent.getStringExtra("cwareID");
            Lecture videoItem;
            // Broadcasts for another courseware are ignored; those with no courseware id are still
            // handled.
            if (StringUtil.isNotEmpty(cwareId) && !cwareId.equals(cwId)) {
                return;
            }

            switch (cmd) {
                case 0:
                    // All downloads are cancelled either way; the network prompt shows only when
                    // offline.
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        ToastHelper.showToast(context, "网络异常，取消全部下载");
                    }
                    cancelAllDownloads();
                    break;
                case 6:
                    // Progress arriving during a drag is dropped; the next update carries fresh
                    // totals.
                    if (allowRefresh) {
                        videoItem = videoAt(item);
                        if (videoItem == null) {
                            break;
                        }
                        videoItem.setComplete(true);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 5:
                    if (allowRefresh) {
                        videoItem = videoAt(item);
                        if (videoItem == null) {
                            break;
                        }
                        // Missing extras count as 0.
                        int downloadSize = intent.getIntExtra("downloadSize", 0);
                        int size = intent.getIntExtra("size", 0);
                        int percent = intent.getIntExtra("percent", 0);
                        videoItem.setDownloadSize(downloadSize);
                        videoItem.setSize(size);
                        videoItem.setPercent(percent);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 7:
                    videoItem = videoAt(item);
                    if (videoItem == null) {
                        break;
                    }
                    // Set to 4 so a later tap restarts it; the message depends on whether the save
                    // path is available.
                    videoItem.setDownloadStatus(4);
                    if (FileUtil.isAvailable(courseDownloadDao.getSavePath(cwId, videoItem.getVideoId()))) {
                        ToastHelper.showToast(context, "解压失败，请重新下载或联系客服");
                    } else {
                        ToastHelper.showToast(context, "解压失败，存储卡空间不足");
                    }

                    try {
                        // The lecture leaves the downloading list so it no longer shows as active
                        // and can be restarted.
                        downloadManager.getDownloadingList().remove(item);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case -1:
                    videoItem = videoAt(item);
                    if (videoItem == null) {
                        break;
                    }
                    ToastHelper.showToast(context, "下载失败");
                    // Failed downloads also become status 4 and leave the downloading list.
                    videoItem.setDownloadStatus(4);
                    try {
                        downloadManager.getDownloadingList().remove(item);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 8:
                    videoItem = videoAt(item);
                    if (videoItem == null) {
                        break;
                    }
                    // 下载成功
                    downloadManager.getDownloadingList().remove(item);
                    // Downloaded size is set to the full size so the row shows complete.
                    videoItem.setDownloadSize(videoItem.getSize());
                    videoItem.setDownloadStatus(1);
                    // Stores the save path so playback and deletion can find the file.
                    videoItem.setSavePath(courseDownloadDao.getSavePath(cwId, videoItem.getVideoId()));

                    // 刷新列表
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Counts are refreshed only on success, when the finished number changes.
                    refreshDownloadStatus();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns null for a missing index, unloaded lectures or an index outside 0 to size-1: with 5
     * lectures, index 5 gives null.
     */
    private Lecture videoAt(DownloadIndex item) {
        if (item == null || videos == null) {
            return null;
        }
        int index = item.getIndex();
        if (index < 0 || index >= videos.size()) {
            return null;
        }
        return videos.get(index);
    }

    /**
     * 处理back按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key behaves like the back button and is consumed by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            manageButton.setVisibility(View.VISIBLE);
            handleBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
