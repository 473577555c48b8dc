/*
 * Shows a course's chapters and their videos in a pull-to-refresh expandable list, and lets the
 * user play a video or open the download page. On resume and on pull refresh, it asks the server
 * for the chapter list through RequestHelper, or falls back to the local database through
 * EducationDao. A successful chapter result replaces chapterList and videoList and rebuilds the
 * adapter at once. It also starts a background thread that stores new chapters and videos, then
 * messages the handler, which reloads from the database and updates the downloaded count. When no
 * download record exists yet, a second request fetches knowledge entries and stores them. The
 * requests and queries read cwid and courseId from fields filled by readIntentExtras.
 */
package com.obdera.construcation.education.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.adapter.VideoExpandableAdapter;
import com.obdera.construcation.education.config.AppSettings;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.CourseDetail;
import com.obdera.construcation.education.entity.Lecture;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.entity.ProfileInfo;
import com.obdera.construcation.education.entity.RequestConfig;
import com.obdera.construcation.education.player.PlayerControler;
import com.obdera.construcation.education.util.LogUtil;
import com.obdera.construcation.education.util.RequestHelper;
import com.obdera.construcation.education.util.TimeUtil;
import com.obdera.construcation.education.util.ViewUtil;
import com.obdera.construcation.education.widget.MyRTPullListView;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.cwarepackage.download.DownloadUtil;
import com.obdera.lib.crypto.CryptoUtil;
import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.DeviceUtil;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.widget.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;

/**
 * Implements RefreshListener so that onRefresh below is called on pull-to-refresh once
 * setListeners registers this activity with videoListView.
 */
public class VideoActivity extends BaseActivity implements MyRTPullListView.RefreshListener {
	/** 列表 */
	private MyRTPullListView videoListView;

	/** 下载按钮 */
	private Button downloadButton;
	/** 返回按钮 */
	private RelativeLayout backButton;
	/** 课程名 */
	private TextView nameView;
	/** 标题 */
	private TextView titleView;
	/** 适配器 */
	private VideoExpandableAdapter adapter;
	/** 课件id */
	private String cwid;
	/** 课程id */
	private String courseId;
	/** 课件名称 */
	private String cwareName;
	/** 课件url */
	private String cwareUrl;
	/** 论坛id */
	private String forumId;
	/** 班级id */
	private String classId;
	/** 进度条 */
	private ProgressDialog progressDialog;
	/** 下载个数提示 */
	private TextView downloadNumView;

	/**
	 * Flat list of every lecture across all chapters, in chapter order. Indexes from
	 * findCurrentVideoIndex point into it, and the player receives it whole. loadLocalData and
	 * chapterCallback replace it with a new list rather than clearing it, so an existing adapter
	 * keeps the old list until refreshList builds a new adapter.
	 */
	protected ArrayList<Lecture> videoList = new ArrayList<Lecture>();
	/**
	 * Groups of the adapter; each chapter's lectures are its children, filled by the server result
	 * or by loadLocalData.
	 */
	protected List<CourseDetail> chapterList = new ArrayList<CourseDetail>();
	/**
	 * Set by the child click listener and read by findCurrentVideoIndex and startPlayer.
	 */
	private Lecture currentVideo = null;
	/**
	 * Set by playVideo and sent to the player as "index".
	 */
	private int currentIndex;
	/**
	 * Only its emptiness is checked, to decide whether the knowledge request runs.
	 */
	private ArrayList<Integer> downloadedIds;
	private AlertDialog.Builder dialogBuilder;
	private Handler handler;
	/**
	 * Message code that saveRunnable sends once its database writes finish; it is handled in
	 * createHandler.
	 */
	private final static int REFRESH_DOWNLOAD_NUM = 15;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.video_layout);

	}

	@Override
	protected void initVariables() {
		dialogBuilder = new AlertDialog.Builder(this);

		PageExtra.activityStack.add(VideoActivity.this);
	}

	@Override
	protected void findViews() {
		nameView = (TextView) findViewById(R.id.nameTextView);
		videoListView = (MyRTPullListView) findViewById(R.id.videoListView);
		titleView = (TextView) findViewById(R.id.titlebarTextView);
		downloadButton = (Button) findViewById(R.id.downloadButton);
		downloadNumView = (TextView) findViewById(R.id.downloadNumView);
		backButton = (RelativeLayout) findViewById(R.id.backButton);
	

	}

	@Override
	protected void setListeners() {

		this.videoListView.setOnChildClickListener(childClickListener);
		this.backButton.setOnClickListener(backClickListener);
		this.downloadButton.setOnClickListener(downloadClickListener);
		this.videoListView.setonRefreshListener(this);
	}

	@Override
	protected void initData() {
		setTitleText();
		readIntentExtras();
		// readIntentExtras runs before the adapter is built because cwid is passed into it; the
		// adapter starts with the two empty lists and is replaced by refreshList once data
		// arrives.
		createHandler();

		// getCourseId is passed as the userId argument here, as in loadLocalData, refreshList and
		// saveRunnable.
		String userId = PageExtra.getCourseId();
		adapter = new VideoExpandableAdapter(this, chapterList, videoList, cwid, userId, PageExtra.getTitle(),
				PageExtra.getPageUrl());
		videoListView.setAdapter(adapter);

	}

	/**
	 * 设置标题
	 */
	private void setTitleText() {
		titleView.setText("目录");

	}

	/**
	 * 填充activity所需要的数据
	 */
	private void readIntentExtras() {
		// With no extras bundle, every field stays null and loadLastRefreshTime is not called.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			cwid = extras.getString("cwid");
			cwareUrl = extras.getString("cwareUrl");
			courseId = extras.getString("courseid");
			cwareName = extras.getString("cwareName");

			// Uses videoListView, so findViews must already have run.
			videoListView.setMyTag(courseId);

			loadLastRefreshTime();

		}
	}

	/**
	 * 创建刷新下载个数的Handler
	 */
	private void createHandler() {
		// A Handler built without a Looper argument binds to the Looper of the thread that creates
		// it, so messages sent from saveRunnable's background thread are handled back on that
		// thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case REFRESH_DOWNLOAD_NUM:
					// Reloads the lists from the rows saveRunnable just wrote, then shows
					// downloaded/total; with counts 3 and 12 the label reads "已下载：3/12".
					loadLocalData();
					if (downloadNumView != null) {
						downloadNumView.setText("已下载：" + EducationDao.countDownloadedVideos(cwid, PageExtra.getTitle(), PageExtra.getPageUrl(), PageExtra.getCourseId()) + "/"
								+ EducationDao.countCourseVideos(cwid, PageExtra.getTitle(), PageExtra.getPageUrl(), PageExtra.getCourseId()));
					}
					break;
				default:
					break;
				}
			}
		};
	}

	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// 获得当前的节 哪个lecture
			currentVideo = (Lecture) adapter.getChild(groupPosition, childPosition);

			// 根据当前的节 获取索引
			int num = findCurrentVideoIndex();
			// Only a lecture with a non-empty encrypted media address can be played; any other
			// lecture gets a toast.
			if (currentVideo.getEncryptedMediaUrl() != null && !"".equals(currentVideo.getEncryptedMediaUrl())) {
				playVideo(num);
			} else {
				ToastUtil.show(context, "没有课程信息");
			}
			// Returning false leaves the click unconsumed under the ExpandableListView contract.
			return false;
		}
	};
	/**
	 * 返回按钮
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Closes with the same exit animation as the back key in onKeyDown.
			finish();
			overridePendingTransition(0, R.anim.anim_right_in);
		}
	};

	/**
	 * 下载按钮
	 */
	private View.OnClickListener downloadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			openDownloadPage();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the player or download page refreshes the
		// counts and list.
		refreshUi();
	}

	private void refreshUi() {
		nameView.setText(cwareName);

		// The count is set before the network check, so it also appears offline.
		downloadNumView.setText("已下载：" + EducationDao.countDownloadedVideos(cwid, PageExtra.getTitle(), PageExtra.getPageUrl(), PageExtra.getCourseId()) + "/"
				+ EducationDao.countCourseVideos(cwid, PageExtra.getTitle(), PageExtra.getPageUrl(), PageExtra.getCourseId()));

		// Online, the refresh indicator starts. A non-empty videoList from an earlier load is
		// reloaded from the database; an empty one triggers a chapter request. Offline, only the
		// database is read.
		if (NetUtil.isNetworkAvailable(context) == true) {

			// 进入该页面时自动开始刷新
			videoListView.startRefreshing();

			downloadNumView.setText("已下载：" + EducationDao.countDownloadedVideos(cwid, PageExtra.getTitle(), PageExtra.getPageUrl(), PageExtra.getCourseId()) + "/"
					+ EducationDao.countCourseVideos(cwid, PageExtra.getTitle(), PageExtra.getPageUrl(), PageExtra.getCourseId()));

			if (videoList != null && videoList.size() > 0) {
				LogUtil.log("在线登录 -- 读取本地video数据.");
				loadLocalData();
			} else {
				// 判断是否有网络
				if (NetUtil.isNetworkAvailable(this)) {
					LogUtil.log("获取网络数据..");
					loadChaptersFromNetwork();
				} else {
					loadLocalData();
				}
			}
		} else {
			// 转而读取本地数据
			LogUtil.log("本地登录 -- 读取本地video数据....");
			loadLocalData();
		}
	}

	/***
	 * 加载上次刷新时间
	 */
	public void loadLastRefreshTime() {
		// chapterCallback saves this value with DateUtil.format, and it is read back with
		// DateUtil.parse, so both sides use the same format.
		String lastTime = AppSettings.getInstance().getLastUploadTimeFor(courseId);

		LogUtil.log("TIME--" + "--" + lastTime);
		if (lastTime != null && !"".equals(lastTime)) {
			videoListView.lastUpdatedTextView.setText("上次刷新：" + TimeUtil.formatRelativeTimeShort(DateUtil.parse(lastTime)));
		} else {
			videoListView.lastUpdatedTextView.setText("上次刷新：未知");
		}

	}

	/**
	 * 把章节中的视频加入视频列表
	 * 
	 * @param chapter
	 */
	private void addChapterVideos(CourseDetail chapter) {
		List<Lecture> lectures = chapter.getLectures();
		// A chapter with null or empty lectures adds nothing.
		if (lectures == null || lectures.size() == 0) {
			return;
		}
		for (Lecture lecture : lectures) {
			videoList.add(lecture);
		}
	}

	/**
	 * 用网络请求 获取章节列表
	 */
	private void loadChaptersFromNetwork() {
		if (NetUtil.isNetworkAvailable(this)) {
			Map<String, String> paramMaps = new HashMap<String, String>();

			// ptime is local time to the second in the shown pattern; pkey is DigestUtil.encode of
			// a fixed prefix followed by that same ptime string, so the two are sent as a pair.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String ptime = simpleDateFormat.format(new Date());
			String pkey = DigestUtil.encode("YOUR_PKEY_SALT" + ptime);
			paramMaps.put("pkey", pkey);
			paramMaps.put("ptime", ptime);
			paramMaps.put("sid", PageExtra.getCourseId());
			// classid is the text after the first "-" of cwid: "12-345" sends "345". With no "-",
			// indexOf gives -1, so the whole cwid is sent.
			paramMaps.put("classid", cwid.substring(cwid.indexOf("-") + 1));

			RequestConfig config = new RequestConfig();
			config.params = paramMaps;// 参数对应键值对
			config.context = context;
			// 得到当前url地址
			config.url = EducationDao.getApiUrl(PageExtra.getTitle(), PageExtra.getPageUrl(), "5", PageExtra.getPageName());
			// 执行上面的request操作
			RequestHelper.executeRequest(config, chapterCallback, "5");
		} else {
			ToastUtil.show(context, "请连接网络");
			// Ends the pull state as failed so the list does not stay in refreshing mode.
			videoListView.finishRefresh(false);
		}
	}

	/**
	 * 用网络请求 获取知识点
	 */
	private void loadKnowledgeFromNetwork() {
		// Uses code "8". If getApiUrl returns an empty address, no request is sent and the refresh
		// state is left as it is.
		String interfaceUrl = EducationDao.getApiUrl(PageExtra.getTitle(), PageExtra.getPageUrl(), "8", PageExtra.getPageName());
		if (StringUtil.isNotEmpty(interfaceUrl)) {
			if (NetUtil.isNetworkAvailable(this)) {
				Map<String, String> params = new HashMap<String, String>();
				// This request takes ptime from DateUtil.format and pkey from DigestUtil.digest,
				// and sends cwid itself rather than sid and classid.
				String sTime = DateUtil.format(new Date());
				String pkey = DigestUtil.digest("YOUR_PKEY_SALT" + sTime);
				params.put("ptime", sTime);
				params.put("pkey", pkey);
				params.put("cwid", cwid);

				RequestConfig config = new RequestConfig();
				config.params = params;
				config.context = context;
				config.url = interfaceUrl;
				RequestHelper.executeRequest(config, knowledgeCallback, "8");
			} else {
				ToastUtil.show(context, "请连接网络");
				videoListView.finishRefresh(false);
			}
		}
	}

	/**
	 * 读取本地数据库中的章节和视频
	 */
	private void loadLocalData() {
		String userId = PageExtra.getCourseId();
		// Chapters are looked up by courseId and the getCourseId value.
		chapterList = EducationDao.getChapters(courseId, userId, PageExtra.getTitle(), PageExtra.getPageUrl());
		if (chapterList != null && chapterList.size() > 0) {
			// 根据各个章节的id获取视频
			videoList = new ArrayList<Lecture>();
			for (int i = 0, len = chapterList.size(); i < len; ++i) {
				// Videos are looked up per chapter by that chapter's getCourseDescription,
				// together with the device id.
				List<Lecture> videos = EducationDao.queryVideos(chapterList.get(i).getCourseDescription(), DeviceUtil.getDeviceId(this), PageExtra.getTitle(),
						PageExtra.getPageUrl(), PageExtra.getCourseId());
				// A chapter with no stored videos keeps whatever lectures it already had.
				if (videos != null && videos.size() > 0) {
					videoList.addAll(videos);
					chapterList.get(i).setLectures(videos);
				}
			}
			// 完成后 更新以章节为组、视频为子项的adapter
			refreshList(false);
		} else {
			// With no stored chapters, videoList is left unchanged.
			videoListView.finishRefresh(false);
			ToastUtil.show(context, "请连接网络");
		}
	}

	/**
	 * 刷新列表
	 */
	private void refreshList(boolean refreshSuccess) {
		// 更新每个视频的下载信息
		int videoSize = videoList.size();
		for (int i = 0; i < videoSize; i++) {
			// Looks up the download row for each video by lecture id; a null result leaves that
			// video's download fields unchanged.
			Map<String, Object> downloadInfo = EducationDao.getDownloadInfo(cwid, videoList.get(i).getLectureId(), PageExtra.getTitle(), PageExtra.getPageUrl(), PageExtra
					.getCourseId());

			if (downloadInfo != null) {
				videoList.get(i).setMediaType(((Integer) downloadInfo.get("mediatype")).intValue());
				videoList.get(i).setDownloadSize(((Integer) downloadInfo.get("downloadsize")).intValue());
				videoList.get(i).setFileSize(((Integer) downloadInfo.get("size")).intValue());
				videoList.get(i).setSaveDir((String) downloadInfo.get("saveDir"));

				// A stored isdownload of 0 becomes download state 4; any other value is copied as
				// is.
				if (((Integer) downloadInfo.get("isdownload")).intValue() == 0) {
					videoList.get(i).setDownloadState(4);
				} else {
					videoList.get(i).setDownloadState(((Integer) downloadInfo.get("isdownload")).intValue());
				}
			}
		}
		// A new adapter is made because the list fields now point at new list objects; with no
		// videos, the old adapter stays.
		if (videoList != null && videoList.size() > 0) {
			String userId = PageExtra.getCourseId();

			adapter = new VideoExpandableAdapter(this, chapterList, videoList, cwid, userId, PageExtra.getTitle(), PageExtra.getPageUrl());
			videoListView.setAdapter(adapter);
			ViewUtil.expandAllGroups(videoListView);

		}
		// Runs in every case, so each caller's refresh ends here with the flag it passed.
		videoListView.finishRefresh(refreshSuccess);
	}

	/**
	 * 响应 章节回调
	 */
	private RequestHelper.Callback<Map<String, Object>> chapterCallback = new RequestHelper.Callback<Map<String, Object>>() {
		@Override
		public void onStart() {

		}

		@Override
		public void onResult(Map<String, Object> result, boolean success) {
			// A failed request ends the refresh and keeps the current list.
			if (!success) {
				ToastUtil.show(context, "请连接网络");
				videoListView.finishRefresh(false);
			} else {
				if (result != null) {
					// Both keys must be present, but only "cwareList" is read, as the chapter
					// list.
					if (result.get("coursewarelist") != null) {
						if (result.get("cwareList") != null) {
							// 存储本次刷新时间
							String browTime = DateUtil.format(new Date());
							// The refresh time is stored as soon as a chapter list arrives, before
							// it is processed.
							AppSettings.getInstance().setLastUploadTimeFor(browTime, courseId);
							chapterList = (List<CourseDetail>) result.get("cwareList");
							// videoList is rebuilt from every chapter's lectures by the loop below
							// (the "coursewarelist" entries are the same lectures).
							videoList = new ArrayList<Lecture>();
							// query download records
							downloadedIds = EducationDao.queryDownloadIds(cwid, PageExtra.getTitle(), PageExtra.getPageUrl(), PageExtra.getCourseId());

							// The knowledge request runs only when queryDownloadIds returns an
							// empty list; handleKnowledges ends by calling insertDownloadRecord.
							if (downloadedIds.size() == 0) {
								// 加载知识点
								loadKnowledgeFromNetwork();
							} else {
								videoListView.finishRefresh(true);
							}

							// 把各章节的视频加入视频列表
							for (CourseDetail chapter : chapterList) {
								addChapterVideos(chapter);
							}

							// 新线程中存入数据库
							new Thread(saveRunnable).start();
							// 更新列表
							refreshList(true);
						}
					} else {
						// A missing chapter list, like a null result below, shows a toast, ends
						// the refresh and falls back to the database.
						ToastUtil.show(VideoActivity.this, "没有章节");
						videoListView.finishRefresh(false);
						loadLocalData();
					}
				} else {
					ToastUtil.show(VideoActivity.this, "获取章节失败");
					videoListView.finishRefresh(false);
					loadLocalData();
				}
			}

		}

		@Override
		public void onFinish() {
		}
	};

	/**
	 * 响应 知识点回调
	 */
	private RequestHelper.Callback<Map<String, Object>> knowledgeCallback = new RequestHelper.Callback<Map<String, Object>>() {

		@Override
		public void onStart() {
		}

		@Override
		public void onResult(Map<String, Object> result, boolean success) {
			if (!success) {
				ToastUtil.show(context, "请连接网络");
				videoListView.finishRefresh(false);
			} else {
				if (result != null) {
					List<ProfileInfo> knowledges = (List<ProfileInfo>) result.get("knowledges");
					String code = (String) result.get("code");
					// Code "0" stores the entries. Codes "-1", "-2" and "-3" and a null result end
					// the refresh as failed. Any other code leaves the refresh state as it is.
					if ("0".equals(code)) {
						handleKnowledges(knowledges);
					} else if ("-1".equals(code)) {
						videoListView.finishRefresh(false);
					} else if ("-2".equals(code)) {
						videoListView.finishRefresh(false);
					} else if ("-3".equals(code)) {
						videoListView.finishRefresh(false);
					}
				} else {
					videoListView.finishRefresh(false);
				}
			}
		}

		@Override
		public void onFinish() {
		}
	};

	/**
	 * 把章和节存入本地数据库
	 */
	private Runnable saveRunnable = new Runnable() {
		// Runs on its own thread and takes chapterList and videoList once at its start, so a later
		// result that refills the fields on the main thread does not change the lists it walks.
		@Override
		public void run() {
			List<CourseDetail> chapters = chapterList;
			List<Lecture> videos = videoList;
			String url = "";
			String mediaUrl = "";
			String userId = PageExtra.getCourseId();
			for (CourseDetail chapter : chapters) {
				// A chapter counts as present by its getCourseDescription and userId; only missing
				// chapters are inserted.
				if (!EducationDao.hasCourseware(chapter.getCourseDescription(), userId, PageExtra.getTitle(), PageExtra.getPageUrl())) {
					EducationDao.insertCourseware(userId, courseId, chapter, PageExtra.getTitle(), PageExtra.getPageUrl());
					LogUtil.log("章不存在,插入.......");
				} else {
					LogUtil.log("章存在，则不插入");
				}
			}

			for (Lecture video : videos) {
				// A video counts as present by lecture id, cwid and chapter description, so a
				// repeat fetch does not duplicate rows.
				if (!EducationDao.hasVideo(video.getLectureId(), cwid, video.getCourseDescription(), PageExtra.getTitle(), PageExtra.getPageUrl(), userId)) {

					// The addresses are stored encrypted; queryVideos decrypts them with the device id.
					try {
						// 存储加密的地址
						url = video.getEncryptedUrl();
						mediaUrl = video.getEncryptedMediaUrl();
					} catch (Exception e) {
						e.printStackTrace();
					}
					LogUtil.log("节不存在，插入.........");
					EducationDao.insertVideo(cwid, video, url, mediaUrl, PageExtra.getTitle(), PageExtra.getPageUrl(), userId);
				} else {
					LogUtil.log("节存在，不插入.........");
				}

				
			}
			// 发送消息
			handler.sendEmptyMessage(REFRESH_DOWNLOAD_NUM);
		}
	};

	/**
	 * 处理knowledges数据
	 * 
	 * @param knowledges
	 */
	private void handleKnowledges(List<ProfileInfo> knowledges) {
		// A null list skips the inserts, but the download record is still written and the refresh
		// still ends as a success.
		if (knowledges != null) {
			for (int i = 0, len = knowledges.size(); i < len; ++i) {
				ProfileInfo knowledge = knowledges.get(i);
				// An entry counts as present by getUserId and getPhone under this cwid.
				if (!EducationDao.hasKnowledgePoint(knowledge.getUserId(), knowledge.getPhone(), cwid, PageExtra.getTitle(), PageExtra.getPageUrl(),
						PageExtra.getCourseId())) {
					LogUtil.log("知识点不存在，则插入到本地数据库...");
					EducationDao.insertKnowledge(knowledge.getUserId(), knowledge.getPhone(), knowledge.getEmail(), knowledge.getAddress(), knowledge.getNickname(),
							knowledge.getAvatarUrl(), cwid, PageExtra.getTitle(), PageExtra.getPageUrl(), PageExtra.getCourseId());
				} else {
					LogUtil.log("知识点存在，则不需要插入到数据库...");
				}
			}
		}
		EducationDao.insertDownloadRecord(cwid, PageExtra.getTitle(), PageExtra.getPageUrl(), PageExtra.getCourseId());
		videoListView.finishRefresh(true);
	}

	/**
	 * 查询当前播放视频的索引值
	 * 
	 * @return
	 */
	private int findCurrentVideoIndex() {
		// A lecture matches only when both its id and chapter description equal those of
		// currentVideo. With no match, or when currentVideo lacks either value, the result stays
		// 0, so the player starts at the first video.
		int curentIndex = 0;
		int listSize = videoList.size();

		for (int index = 0; index < listSize; ++index) {
			if (currentVideo != null && currentVideo.getLectureId() != null && !"".equals(currentVideo.getLectureId()) && currentVideo.getCourseDescription() != null
					&& !"".equals(currentVideo.getCourseDescription())) {
				LogUtil.log("id=--" + currentVideo.getLectureId() + "" + " chapterID--" + currentVideo.getCourseDescription());
				if (currentVideo.getLectureId().equals(videoList.get(index).getLectureId())
						&& currentVideo.getCourseDescription().equals(videoList.get(index).getCourseDescription())) {
					curentIndex = index;
					LogUtil.log("返回的值为-----" + index);
					break;
				}
			} else {
				LogUtil.log("currentVideo为空?? --");
				break;
			}
		}

		return curentIndex;
	}

	/**
	 * 播放视频
	 */
	public void playVideo(int index) {
		currentIndex = index;
		// A result of -1 takes the streaming path; any other value is passed to the player as the
		// media type of the local copy.
		int mediaType = EducationDao.getDownloadMediaType(cwid, videoList.get(index).getLectureId(), PageExtra.getTitle(), PageExtra.getPageUrl(), PageExtra
				.getCourseId());
		if (mediaType != -1) {
			if (videoList.get(index) != null) {
				DownloadUtil.isFileReady(BaseApplication.instance, videoList.get(index).getCoverUrl());
			}
			startPlayer(mediaType);
		} else {
			if (NetUtil.isNetworkAvailable(BaseApplication.instance) == true) {
				// Streaming goes ahead on Wi-Fi, or on any network when isPlayOn3g() returns
				// true. Otherwise the user is asked to use Wi-Fi.
				if (NetUtil.isWifi(BaseApplication.instance) || AppSettings.getInstance().isPlayOn3g()) {
					// Streaming uses the media type from getMediaCheck in the settings.
					startPlayer(AppSettings.getInstance().getMediaCheck());
				} else {
					ToastUtil.show(context, R.string.global_please_use_wifi);
				}
			} else {
				ToastUtil.show(context, R.string.global_no_internet);
			}
		}
	}

	/**
	 * 打开播放页面
	 * 
	 * @param mediaType
	 *            视频类型
	 */

	private void startPlayer(int mediaType) {
		Intent intent = new Intent(VideoActivity.this, PlayerControler.class);

		Bundle bundle = new Bundle();
		// 得到 cwid classid cwareurl forumid index
		if (currentVideo != null) {
			// Overwrites the cwareUrl field with the chosen video's encrypted media address, so a
			// later openDownloadPage sends this value rather than the one from the intent.
			cwareUrl = currentVideo.getEncryptedMediaUrl();
		}

		bundle.putInt("index", currentIndex);// 当前索引
		bundle.putString("cwID", cwid);// 课件id
		bundle.putString("classID", classId);// 班级id
		bundle.putString("cwareName", cwareName);// 课件名称
		bundle.putString("cwareUrl", cwareUrl);// 课件url
		bundle.putString("forumID", forumId);// forumid
		PageExtra.setCourseName(courseId);
		// The whole list is serialized; "index" above points into it.
		bundle.putSerializable("videos", videoList);// 所有的视频集合
		intent.putExtras(bundle);

		startActivity(intent);
	}

	/**
	 * 打开下载页面
	 */
	private void openDownloadPage() {
		// Set before the download page starts.
		PageExtra.currentActivity = this;

		Intent intent = new Intent(VideoActivity.this, DownloadVideoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("cwID", cwid);
		bundle.putString("cwareUrl", cwareUrl);// 课件url
		bundle.putString("courseid", courseId);
		bundle.putString("classid", classId);// 班级id
		bundle.putString("forumID", forumId);// forumid
		bundle.putString("cwareName", cwareName);
		bundle.putString("activity", "video");// 从哪进入的
		// The PageExtra title and page url are sent under the keys regionalAreaID and projectID.
		bundle.putString("regionalAreaID", PageExtra.getTitle());
		bundle.putString("projectID", PageExtra.getPageUrl());

		intent.putExtras(bundle);

		startActivity(intent);
		// 动画
		overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and closes with the same animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtil.log("videoActivity -- 返回");
			finish();
			overridePendingTransition(0, R.anim.anim_right_in);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {

		// Updates the label before the request; the new time is stored only when a chapter list
		// arrives in chapterCallback.
		loadLastRefreshTime();

		if (NetUtil.isNetworkAvailable(this)) {

			LogUtil.log("获取网络数据..");

			loadLastRefreshTime();

			loadChaptersFromNetwork();

		} else {
			// Offline, the pull ends as failed and nothing is loaded.
			ToastUtil.show(this, "网络未连接");
			videoListView.finishRefresh(false);
		}

	}

	@Override
	protected void release() {
	}
}
