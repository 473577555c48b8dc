/*
 * Plays a course's list of items as a video player paired with a synced handout view, records
 * study progress and visits, and pauses playback for timed quiz questions. onCreate reads the
 * intent extras, then initData builds the recorder, the playlist navigator and the exam handler,
 * and initPlayer wires the video player's callbacks and the handout UI. Each progress callback
 * runs checkExamPoint, which updates the seek bar, time text and handout, and posts message 100
 * when the playback time matches a stored exam time. Message 100 pauses playback and loads a
 * random question; message 101 counts exam seconds. Selections live in userAnswers and
 * currentOptions, and their recordScore values drive the option list.
 */
package com.obdera.construcation.education.player;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.adapter.ExamOptionsAdapter;
import com.obdera.construcation.education.config.AppConstants;
import com.obdera.construcation.education.config.AppSettings;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.download.PointQuestionSync;
import com.obdera.construcation.education.entity.Lecture;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.entity.PageNavigator;
import com.obdera.construcation.education.entity.StudyRecord;
import com.obdera.construcation.education.entity.WareInfo;
import com.obdera.construcation.education.player.popup.ExitPopupWindow;
import com.obdera.construcation.education.player.record.PlayRecorder;
import com.obdera.construcation.education.player.utils.PanelAnimator;
import com.obdera.construcation.education.player.utils.ShakeListener;
import com.obdera.construcation.education.util.RequestHelper;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.BasePlayer;
import com.obdera.frame.player.listener.PlayStateListener;
import com.obdera.frame.player.paper.PaperDataListener;
import com.obdera.frame.player.paper.PaperEventListener;
import com.obdera.frame.player.paper.PaperLoadListener;
import com.obdera.frame.player.paper.PaperUI;
import com.obdera.frame.player.paper.PaperUIForClass;
import com.obdera.frame.player.playback.AbstractVideoPlayer;
import com.obdera.frame.player.playback.PlaybackController;
import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.crypto.StringCodec;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.NetworkUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.util.TimeFormatUtil;
import com.obdera.lib.widget.ToastUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerControler extends BasePlayer {

	/**
	 * Only message uiHandler acts on; each delivery calls hideControlsDelayed, which may post it
	 * again.
	 */
	private static final int HIDE_CONTROLS = 131072;

	/**
	 * Controls stay visible at least this long (10 s) before another hide attempt.
	 */
	private static final long AUTO_HIDE_DELAY_MILLIS = 10000L;

	/**
	 * Read from the intent; passed to saveVisit on start and to savePlayCount on destroy.
	 */
	private String classId;

	private String forumId;

	private LinearLayout controlLayout;
	private LinearLayout toolsLayout;
	private RelativeLayout titleLayout;

	private ImageView helpImage;

	private FrameLayout noteLayout;
	private LinearLayout videoListLayout;

	private TextView videoListButton;

	private TextView downloadButton;

	private TextView faqButton;

	private TextView examButton;

	private ImageView favoritesButton;

	private RelativeLayout paperLayout;

	private Button noteButton, paperButton, payButton;

	private ListView optionList;

	private ImageView submitButton, continueButton, againButton, backButton;

	private RelativeLayout examLayout;

	private ExamOptionsAdapter optionAdapter;

	/**
	 * True once an answer is submitted; option clicks are ignored while it holds.
	 * loadExamQuestion, the "again" button and an empty submit reset it.
	 */
	private boolean answerSubmitted;

	private TextView questionTopic, questionResolve, paperPartName,
			titlebarText, titleText;

	/**
	 * Question loaded by loadExamQuestion; its answer string is compared against the user's
	 * selection.
	 */
	private WareInfo currentQuestion;

	/**
	 * Maps the shown question id to the option indexes the user picked. loadExamQuestion recreates
	 * it, so it holds at most the current question.
	 */
	private HashMap<Integer, ArrayList<Integer>> userAnswers;

	/**
	 * One StudyRecord per option of the shown question. recordScore is 3 for a current selection,
	 * and after submit 1 for a correct option, 2 for a wrongly chosen one, 0 otherwise.
	 */
	private ArrayList<StudyRecord> currentOptions;

	private LinearLayout helpDialog;

	private ImageView helpShowButton;

	private ImageView helpButton;

	private TextView viewUseTime;

	/**
	 * Runs the exam flow: message 100 opens a question, message 101 is the once-per-second exam
	 * timer.
	 */
	private Handler examHandler;

	/**
	 * Seconds spent on the current question, shown through formatTime.
	 */
	private int examElapsed = 0;

	private PlayRecorder studyRecorder;

	/**
	 * Exam times in seconds for the item that was current in initPlayer; loadVideo leaves this
	 * list as it is.
	 */
	private ArrayList<Integer> examTimes;

	/**
	 * Id of the question on screen, picked at random from the exam point's question ids.
	 */
	private int currentKnowledgeId;

	private PageNavigator playlist;

	private PanelAnimator controlsManager;

	private String courseId = "";

	/**
	 * While true, message 101 keeps reposting itself, and cancelling the exit dialog leaves
	 * playback paused.
	 */
	private boolean examRunning;

	/**
	 * 1 for a correct answer, 0 for a wrong one; stored with the answer by saveAnswer.
	 */
	private int answerResult;

	private boolean isFirstLoad = false;

	protected boolean isActive = true;

	/**
	 * Position from onActivityResult. onStarted plays from it once, then clears it; 0 means none
	 * is pending.
	 */
	private int pendingSeekPosition;

	private View volumeBrightnessView;

	private ImageView operationBg;

	/**
	 * 手势拖动开始时的播放位置
	 */
	private int seekBaseline = -1;

	/**
	 * 手势拖动到的位置
	 */
	private int seekTargetPosition;

	/**
	 * Exam point matched by checkExamPoint; selects the question pool and is saved with each
	 * answer.
	 */
	private String examPointId;

	private TextView fastTextView;

	private ExitPopupWindow exitDialog;

	private boolean needResize;

	/**
	 * Incremented on every progress callback, not on completion; onDestroy saves it only when
	 * above 0.
	 */
	private int playCompleteCount = 0;

	/**
	 * Playback second of the previous syncPaperProgress call, reported when the handout section
	 * changes.
	 */
	private int lastPaperSecond = 0;

	/**
	 * Shake sensor that switches between the two landscape orientations; started in onCreate,
	 * stopped in onDestroy.
	 */
	ShakeListener orientationSensor;

	@Override
	protected void onCreate(Bundle bundle) {
		// The order matters: readIntentExtras supplies courseId, startIndex and videos to
		// initData, and initData builds playlist and controlsManager, which initPlayer uses.
		super.onCreate(bundle);
		Logger.info(TAG, "onCreate");
		readIntentExtras();
		initData();
		initPlayer();
		orientationSensor = ShakeListener.getInstance(activity);
		orientationSensor.setCallback(orientationListener);
		orientationSensor.start();// 开启监听
	}

	private void initData() {
		this.studyRecorder = new PlayRecorder(this.activity, PageExtra.getUid(),
				courseId, courseId, PageExtra.getCourseName());
		this.controlsManager = new PanelAnimator();
		playlist = new PageNavigator(startIndex, videos);
		// Created here so both messages run on the thread that builds the activity, as the view
		// updates they make require.
		examHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					// Only opens the exam when the exam point has at least one question. Otherwise
					// the message does nothing and playback continues.
					if (EducationDao
							.getQuestionIds(examPointId).size() != 0) {

						pausePlayback();
						examLayout.setVisibility(View.VISIBLE);
						examRunning = true;
						examElapsed = 0;
						// A new list is needed because loadExamQuestion appends options to
						// currentOptions rather than replacing it.
						currentOptions = new ArrayList<StudyRecord>();
						// Math.random() is in [0, 1), so the cast index always falls in range.
						// With 3 questions it yields 0, 1 or 2.
						currentKnowledgeId = EducationDao
								.getQuestionIds(examPointId)
								.get((int) (Math.random() * (EducationDao
										.getQuestionIds(examPointId).size())));
						loadExamQuestion(currentKnowledgeId);
						examHandler.sendEmptyMessageDelayed(101, 1000);
					}
					break;
				// Each tick posts the next one only while examRunning holds, so clearing that flag
				// stops the timer after the tick already pending.
				case 101:
					examElapsed++;
					viewUseTime.setText(formatTime(examElapsed));
					if (examRunning) {
						examHandler.sendEmptyMessageDelayed(101, 1000);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.player_layout);
	}

	@Override
	protected void initHandler() {
		// Handles only HIDE_CONTROLS; every other code is passed to the default Handler handling.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case HIDE_CONTROLS:
					hideControlsDelayed();
					break;
				default:
					break;
				}
				super.handleMessage(message);
			}

		};
	}

	@Override
	protected void findViews() {
		super.findViews();
		favoritesButton = (ImageView) findViewById(R.id.favoritesButton);
		noteButton = (Button) findViewById(R.id.note_btn);
		paperButton = (Button) findViewById(R.id.paper_btn);
		paperLayout = (RelativeLayout) findViewById(R.id.paperLayout);
		noteLayout = (FrameLayout) findViewById(R.id.noteRelative);
		paperView = (LinearLayout) findViewById(R.id.paperView);
		videoListButton = (TextView) findViewById(R.id.videolist_btn);
		downloadButton = (TextView) findViewById(R.id.download_btn);
		faqButton = (TextView) findViewById(R.id.faq_btn);
		examButton = (TextView) findViewById(R.id.exam_btn);
		videoListLayout = (LinearLayout) findViewById(R.id.videoListLayout);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		controlLayout = (LinearLayout) findViewById(R.id.controlLayout);
		toolsLayout = (LinearLayout) findViewById(R.id.tools_layout);
		// The tools row starts hidden; controlsManager shows and hides it later together with the
		// title and control bars.
		toolsLayout.setVisibility(View.GONE);
		helpImage = (ImageView) findViewById(R.id.helpImageView);
		volumeBrightnessView = findViewById(R.id.operation_volume_brightness);
		operationBg = (ImageView) findViewById(R.id.operation_bg);
		fastTextView = (TextView) findViewById(R.id.fast_textview);
		payButton = (Button) findViewById(R.id.payButton);
		speedButton = findViewById(R.id.speed_btn);
		showToolView = findViewById(R.id.player_show_tool);
		titleText = (TextView) findViewById(R.id.titleTextView);
		titlebarText = (TextView) findViewById(R.id.titlebarTextView);
		questionResolve = (TextView) findViewById(R.id.questionResolveTextView);
		paperPartName = (TextView) findViewById(R.id.paperPartNameTextView);
		questionTopic = (TextView) findViewById(R.id.questionTopicTextView);
		examLayout = (RelativeLayout) findViewById(R.id.Exam);
		helpDialog = (LinearLayout) findViewById(R.id.help_dialog);
		helpShowButton = (ImageView) findViewById(R.id.btn_help_show);
		helpButton = (ImageView) findViewById(R.id.btn_help);
		optionList = (ListView) activity.findViewById(R.id.exam_opions_list);
		viewUseTime = (TextView) findViewById(R.id.viewUseTime);
		submitButton = (ImageView) findViewById(R.id.Button_Submit);
		continueButton = (ImageView) findViewById(R.id.Button_continue);
		againButton = (ImageView) findViewById(R.id.Button_again);
		backButton = (ImageView) findViewById(R.id.Button_back);
		backButton.setVisibility(View.GONE);
	}

	private void initPlayer() {

		onPrepare();
		// Exam times are looked up for the starting item only, using the same site, page and user
		// keys as the other DAO calls.
		examTimes = EducationDao
				.getExamTimes(playlist.getCurrent().getId(),
						courseId, PageExtra.getSiteId(),
						PageExtra.getPageUrl(), PageExtra.getUid());

		// Constructed only with the current item's ids; the instance is not stored.
		new PointQuestionSync(activity, playlist.getCurrentId(), courseId,
				PageExtra.getSiteId(), PageExtra.getPageUrl(), PageExtra.getUid());
		// The handout view is created for the current item and placed in paperView. Its loader
		// reports timeline records to paperDataListener.
		paperUI = new PaperUIForClass(activity, courseId, cwareUrl, playlist.getCurrentId(),
				paperLoadListener);
		paperView.addView(paperUI);
		paperUI.loader.setDataListener(paperDataListener);
		paperUI.loader.setEventListener(paperEventListener);
		titleText.setText(playlist.getCurrent().getDisplayName());
		int downloadState = EducationDao.getDownloadState(courseId,
				playlist.getCurrentId(), PageExtra.getSiteId(), PageExtra.getPageUrl(),
				PageExtra.getUid());
		// Page state 0 is the state used when an item is first opened; loadVideo passes the
		// caller's state instead.
		playlist.setState(downloadState, 0);
		// Type 0 items start with the handout hidden and the video marked as showing. Every other
		// type starts with the handout visible.
		if (playlist.getType() == 0) {
			showLectureMode();
		} else {
			showVideoMode();
		}
		// 初始化控制条
		controlsManager.init(titleLayout, toolsLayout, controlLayout);
		// Both branches build the same VideoPlayer; without the "hasVitamio" feature the speed
		// button is hidden as well.
		if (config.getProperty("hasVitamio").equals("false")) {
			// 没有vitamio时隐藏加速按钮
			this.needResize = false;
			player = new VideoPlayer(activity, playlist,courseId);
			speedButton.setVisibility(View.GONE);
		} else {
			this.needResize = false;
			player = new VideoPlayer(activity, playlist,courseId);
		}
		// The ready callback advances to the next item, and the start callback applies the speed
		// and the resume position.
		player.setReadyCallback(nextVideoListener);
		player.setErrorCallback(errorListener);
		player.setPlaybackController(playerControlListener);
		player.setPlayStateListener(playStateListener);
		player.setProgressListener(progressListener);
		paperUI.setOnSyncPlayerListener(paperSeekListener);
		helpImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				helpImage.setVisibility(View.GONE);
			}
		});

		player.setStartCallback(speedChangeListener);
		this.payButton.setVisibility(View.GONE);
	}

	private void onPrepare() {
	}

	@Override
	protected void onStart() {
		Logger.info(TAG, "onStart");
		// Resumes only an already prepared player, so the first start waits for the start
		// callback.
		resumePlayer();
		super.onStart();
	}

	@Override
	protected void onResume() {
		Logger.info(TAG, "onResume");
		// showControls toggles: if the controls are already shown, this call starts hiding them
		// instead.
		showControls();
		if (needResize) {
			int width = getWindowManager().getDefaultDisplay().getWidth();
			int height = getWindowManager().getDefaultDisplay().getHeight();
			// The larger side is always passed as the width. A 1080x1920 or a 1920x1080 screen
			// both give (1920, 1080).
			if (width > height) {
				player.setDisplaySize(width, height);
			} else {
				player.setDisplaySize(height, width);
			}
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		Logger.info(TAG, "onPause");
		// Progress is saved only for a prepared player. Type 0 items are also paused, while other
		// types only save.
		if (player.isPrepared()) {
			if (playlist.getType() == 0) {
				saveStudyProgress();
				pausePlayback();
			} else {
				saveStudyProgress();
			}
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		Logger.info(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Logger.info(TAG, "onDestroy");
		if (NetworkUtil.isNetworkAvailable(this)) {
		}
		this.player.destroy();
		// Drops pending exam messages so a delayed 100 or 101 doesn't touch views after
		// destruction.
		examHandler.removeCallbacksAndMessages(null);
		if (playCompleteCount > 0) {
			studyRecorder.savePlayCount(playlist.getCurrentId(), playCompleteCount,classId,forumId);
		}

		orientationSensor.stop();
		super.onDestroy();
	}

	@Override
	protected void resumePlayer() {
		// Ignored until the player is prepared; after resuming, it tries to hide the controls.
		if (player.isPrepared()) {
			resumePlayback();
			hideControlsDelayed();
		}
	}

	@Override
	protected void pausePlayer() {
		// Pausing also brings the controls up so the user can resume.
		if (player.isPrepared()) {
			pausePlayback();
			showControls();
		}
	}

	@Override
	protected void releaseResources() {
		// 释放试卷
		paperUI.release();
		// 释放播放器
		player.release();
	}

	@Override
	protected void resumeIfStarted() {
		if (player != null) {
			if (player.isStarted()) {
				resumePlayback();
			}
		}
	}

	@Override
	protected void pauseIfStarted() {
		if (player != null) {
			if (player.isStarted()) {
				pausePlayback();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 1 for request 0 carries a target position in ms, 0 if missing. It also goes
		// to pendingSeekPosition, so a start callback plays from there rather than from the
		// recorded position.
		if (requestCode == 0 && resultCode == 1) {
			Logger.debug(TAG,
					"position=" + data.getIntExtra("position", 0));
			pendingSeekPosition = data.getIntExtra("position", 0);
			player.seekTo(data.getIntExtra("position", 0));
			setPlayProgress(data.getIntExtra("position", 0));
			resumePlayback();
			showControls();
		}
		// This request and result pair closes the player.
		if (requestCode == 131074 && resultCode == 131075) {
			finish();
		}
	}

	@Override
	protected void initListeners() {
		// Most tool buttons are hidden here; only exit, previous, play, next, the handout switch,
		// the tool toggle, the seek bar, help and the exam controls are wired.
		exitButton.setOnClickListener(exitClickListener);
		favoritesButton.setVisibility(View.INVISIBLE);
		prevButton.setOnClickListener(prevClickListener);
		playButton.setOnClickListener(playPauseListener);
		nextButton.setOnClickListener(nextClickListener);
		paperButton.setOnClickListener(mainPlayListener);
		noteButton.setVisibility(View.INVISIBLE);

		speedButton.setVisibility(View.GONE);
		videoListButton.setVisibility(View.INVISIBLE);
		faqButton.setVisibility(View.INVISIBLE);
		examButton.setVisibility(View.INVISIBLE);
		downloadButton.setVisibility(View.INVISIBLE);
		showToolView.setOnClickListener(toggleControlsListener);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		payButton.setVisibility(View.INVISIBLE);
		helpShowButton.setOnClickListener(helpToggleListener);
		bindExamButtons();
		optionList.setOnItemClickListener(optionClickListener);
	}

	/**
	 * 记录播放进度
	 */
	private void saveStudyProgress() {
		try {
			// Nothing is saved without a current item, or while the player is neither prepared nor
			// completed.
			if (playlist.getCurrent() == null
					|| (!(player.isPrepared()) && !(player.isCompleted()))) {
				return;
			}
			// A completed item saves position 0, so the next start begins from the beginning.
			int videoSeek = 0;
			if (!player.isCompleted()) {
				videoSeek = player.getCurrentPosition();
				// A position of 0 or less during playback is not saved, so any earlier record
				// stays.
				if (videoSeek <= 0) {
					return;
				}
			}
			studyRecorder.savePosition(playlist.getCurrentId(),
					DateUtil.format(new Date()), videoSeek + "");
		} catch (Exception e) {
			Logger.info(TAG, String.valueOf(e.getMessage()));
		}
	}

	/**
	 * 加载视频
	 *
	 * @param pageState
	 *            视频打开时的状态
	 */
	private boolean loadVideo(int pageState) {
		// Returns false when the item's download state is -1 and there is no network, or Wi-Fi-only
		// is on without Wi-Fi; callers then undo their playlist move.
		boolean hasMore = false;
		Lecture item = playlist.getCurrent();
		if (item != null) {
			int state = EducationDao.getDownloadState(courseId,
					playlist.getCurrentId(), PageExtra.getSiteId(), PageExtra.getPageUrl(),
					PageExtra.getUid());
			// The network and Wi-Fi-only checks run only for download state -1; any other state
			// opens the item without them.
			if (state == -1) {
				if (!NetworkUtil.isNetworkAvailable(activity)) {
					ToastUtil.show(getApplicationContext(),
							R.string.global_no_internet);
					return false;
				} else {
					if (AppSettings.getInstance().isOnlyWifi()) {
						if (!NetworkUtil.isWifi(activity)) {
							ToastUtil.show(getApplicationContext(),
									R.string.global_open_only_wifi);
							return false;
						}
					}
				}
			}
			titleText.setText(item.getDisplayName());
			playlist.setState(state, pageState);
			if (item.getType() == 0) {
				showLectureMode();
			} else {
				showVideoMode();
			}
			// The current item is paused before the new one is opened in the same player.
			player.pause();
			if (NetworkUtil.isNetworkAvailable(activity)) {
				player.setNetworkAvailable(true);
			} else {
				player.setNetworkAvailable(false);
			}
			// Passing isStarted() carries the current started state over to the newly opened item.
			player.open(playlist.getCurrent(), player.isStarted(),
					playlist.getLocalPath(), playlist.getVideoUrl(),
					"");
			// Success is reported before the handout loads; loadPaperUrl's outcome does not change
			// the return value.
			hasMore = true;
			// 加载试卷
			loadPaperUrl();
		}

		return hasMore;
	}

	/**
	 * Despite the name, this hides the handout, marks the video as showing and labels the switch
	 * button for the handout.
	 */
	private void showLectureMode() {
		videoShowing = true;
		paperLayout.setVisibility(View.GONE);
		paperButton.setVisibility(View.VISIBLE);
		paperButton.setText("讲义");
		timeText.setTextColor(getResources().getColor(
				R.color.player_time_text));
		showToolView.setVisibility(View.GONE);
	}

	/**
	 * Shows the handout layout, clears videoShowing and labels the switch button for the video.
	 */
	private void showVideoMode() {
		videoShowing = false;
		paperLayout.setVisibility(View.VISIBLE);
		paperButton.setVisibility(View.VISIBLE);
		paperButton.setText("视频");
		timeText.setTextColor(getResources().getColor(
				R.color.player_paper_time_text));
		showToolView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏提示条
	 */
	private void hideControlsDelayed() {
		// Controls hide only while the player is playing and not buffering. Otherwise the hide is
		// retried every 10 s, so paused or buffering playback keeps its controls.
		if (controlsShown) {
			if (player.isPlaying() && !player.isBuffering()) {
				if (videoShowing) {
					showToolView.setVisibility(View.GONE);
				} else {
					showToolView.setVisibility(View.VISIBLE);
				}
				controlsShown = false;
				controlsManager.hide();
				videoListLayout.setVisibility(View.GONE);
			} else {
				// Removing first keeps at most one pending hide message.
				uiHandler.removeMessages(HIDE_CONTROLS);
				uiHandler.sendEmptyMessageDelayed(HIDE_CONTROLS,
						AUTO_HIDE_DELAY_MILLIS);
			}
		}
	}

	/**
	 * 显示悬浮窗
	 */
	private void showControls() {
		// If the controls are hidden, they are shown and a hide is scheduled. If they are shown,
		// the pending hide is cancelled and a hide is tried at once.
		if (!controlsShown) {
			controlsShown = true;
			showToolView.setVisibility(View.GONE);
			controlsManager.show();
			uiHandler.removeMessages(HIDE_CONTROLS);
			uiHandler.sendEmptyMessageDelayed(HIDE_CONTROLS,
					AUTO_HIDE_DELAY_MILLIS);
		} else {
			uiHandler.removeMessages(HIDE_CONTROLS);
			hideControlsDelayed();
		}
	}

	private View.OnClickListener prevClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Progress is saved before the index moves, because saveStudyProgress uses the current
			// item id.
			saveStudyProgress();
			if (playlist.isFirst()) {
				ToastUtil.show(activity,
						R.string.player_first_video);
			} else {
				if (playlist.movePrevious()) {
					// If the previous item can't be opened, moveNext puts the index back so the
					// playlist matches what is playing.
					if (!loadVideo(0)) {
						playlist.moveNext();
					}
				}
			}
		}
	};

	private void exitPlayer() {
		saveStudyProgress();
		finish();
	}

	/**
	 * 加载试卷完成
	 */
	private PaperLoadListener paperLoadListener = new PaperLoadListener() {

		@Override
		public void onLoadFinish(String paperId) {
			// The id is decoded with StringCodec before the handout is shown.
			paperUI.shwoPaper(StringCodec.decode(paperId));
		}

		@Override
		public void onLoadStart(String cwid) {
		}

	};

	/** 设置播放进度 */
	private void setPlayProgress(int position) {

		// An unknown duration of 0 falls back to 180000 ms (3 min) for the bar. A position outside
		// [0, max) leaves the progress as it was; for example, 200000 with an unknown duration is
		// ignored.
		int max = player.getDuration();
		if (max == 0) {
			max = 180 * 1000;
		}
		seekBar.setMax(max);
		if ((position >= 0) && (position < seekBar.getMax())) {
			seekBar.setProgress(position);
		}
	}

	/**
	 * 播放进度回调
	 */
	private AbstractVideoPlayer.ProgressListener progressListener = new AbstractVideoPlayer.ProgressListener() {

		@Override
		public boolean onProgress() {
			// Every tick checks for exam points, so exams only trigger while progress callbacks
			// arrive.
			checkExamPoint();
			playCompleteCount++;
			return false;
		}
	};

	/**
	 * 播放过程中监听
	 */
	private PlayStateListener playStateListener = new PlayStateListener() {
		@Override
		public void setControllerVisible(boolean isPlaying) {
			// Per this callback's contract, true brings up the controls and false lets them hide.
			if (isPlaying) {
				showControls();
			} else {
				hideControlsDelayed();
			}
		}
	};

	/**
	 * 跳转事件监听
	 */
	private PaperUI.PaperSeekListener paperSeekListener = new PaperUI.PaperSeekListener() {

		@Override
		public void onSeek(String answerTime) {
			// The handout time is converted to seconds by paperTimeline, then to ms. An answer at
			// 75 s seeks to 75000.
			int jumpTime = paperTimeline.getSeconds(answerTime) * 1000;
			player.seekTo(jumpTime);
			setPlayProgress(jumpTime);
		}

	};

	/**
	 * 退出按钮
	 */
	private View.OnClickListener exitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Playback is paused before the dialog so nothing plays behind it.
			pausePlayback();
			showExitDialog();
		}
	};

	/** 开始播放 */
	private void resumePlayback() {
		// The user-paused flag is cleared first, so the player does not treat the start as
		// overridden by a manual pause.
		player.setUserPaused(false);
		player.start();
		playButton.setBackgroundResource(R.drawable.pause_button);
	}

	/**
	 * 暂停播放
	 */
	private void pausePlayback() {
		player.pause();
		playButton.setBackgroundResource(R.drawable.play_button);

	}

	/**
	 * 退出对话框的点击事件
	 */
	private View.OnClickListener exitDialogListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog closes before either action, so it never stays up over an exit or a
			// resume.
			dismissExitDialog();
			int id = v.getId();
			if (id == R.id.bt_exit) {
				exitPlayer();
			} else if (id == R.id.bt_cancel) {
				// 答题中保持暂停，否则继续播放
				if (examRunning) {
					pausePlayback();
				} else {
					resumePlayback();
				}
			}
		}
	};

	/**
	 * 切换到视频或者讲义
	 */
	private View.OnClickListener mainPlayListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignored until the player is prepared.
			if (player.isPrepared()) {
				// From the video view, this switches to the handout and reloads it for the current
				// item.
				if (videoShowing) {
					showVideoMode();
					timeText.setTextColor(getResources().getColor(
							R.color.player_paper_time_text));
					loadPaperUrl();
				} else {
					// From the handout of a type 1 item, this saves and pauses, then reopens the
					// item online with page state 3. The network rules match loadVideo's.
					if (playlist.getType() == 1) {
						if (player.isPrepared()) {
							saveStudyProgress();
							pausePlayback();
						}
						// 网络连接则调到视频界面加载视频
						if (!NetworkUtil.isNetworkAvailable(activity)) {
							ToastUtil.show(
									activity.getApplicationContext(),
									R.string.global_no_internet);
						} else {
							// 允许非wifi播放则加载视频
							if (NetworkUtil.isWifi(activity)
									|| !AppSettings.getInstance().isOnlyWifi()) {
								player.setOnline(true);
								// The return value is ignored because the playlist index did not
								// move.
								loadVideo(3);
							}
						}
					} else {
						// For other types the handout is simply hidden again.
						showLectureMode();
					}
				}
			}
		}
	};

	private View.OnClickListener helpToggleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The shown state decides the direction, and the button icon changes with it.
			if (helpDialog.isShown()) {
				Animation animation = AnimationUtils.loadAnimation(activity,
						R.anim.exam_help_close);
				helpDialog.startAnimation(animation);
				helpDialog.setVisibility(View.GONE);
				helpShowButton.setImageResource(R.drawable.exam_help_button_hide);
			} else {
				Animation animation = AnimationUtils.loadAnimation(activity,
						R.anim.exam_help_show);
				helpDialog.startAnimation(animation);
				helpDialog.setVisibility(View.VISIBLE);
				helpShowButton.setImageResource(R.drawable.exam_help_button_show);
			}
		}
	};

	/**
	 * 隐藏/显示播放器工具按钮
	 */
	private View.OnClickListener toggleControlsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showControls();
		}
	};

	/**
	 * 暂停和开始播放
	 */
	private View.OnClickListener playPauseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (player.isPrepared()) {
				if (player.isPlaying()) {
					// 暂停播放
					pausePlayback();
				} else {
					// 开始播放
					resumePlayback();
					// Resuming from the button also schedules an auto-hide of the controls.
					uiHandler.sendEmptyMessageDelayed(
							HIDE_CONTROLS, AUTO_HIDE_DELAY_MILLIS);
				}
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The seek happens only when the drag ends and the player is prepared; the handout
			// then follows the new position.
			if (player.isPrepared()) {
				player.seekTo(seekBar.getProgress());
				syncPaperProgress();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// 开始拖动
			player.setSeeking(true);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// 在这里更新当前播放进度
			String timeStr = TimeFormatUtil.formatSeconds(progress / 1000) + "/"
					+ TimeFormatUtil.formatSeconds(player.getDuration() / 1000);
			timeText.setText(timeStr);
			timeText.invalidate();

		}
	};

	/** 点击切换工具条显示 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the finger-up event toggles the controls; returning true consumes every touch
			// event.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (controlsShown) {
					hideControlsDelayed();
				} else {
					showControls();
				}
			}
			return true;
		}
	};

	/** 加速播放回调 */
	private AbstractVideoPlayer.StartCallback speedChangeListener = new AbstractVideoPlayer.StartCallback() {
		@Override
		public void onStarted() {
			Button speed_btn = (Button) speedButton;
			// Levels 1 to 4 map to 1.0x, 1.2x, 1.5x and 1.8x. Any other level leaves the speed and
			// the label unchanged.
			switch (speedLevel) {
			case 1:
				speed_btn.setText("1.0X");
				player.setSpeed(1.0f);
				break;
			case 2:
				speed_btn.setText("1.2X");
				player.setSpeed(1.2f);
				break;
			case 3:
				speed_btn.setText("1.5X");
				player.setSpeed(1.5f);
				break;
			case 4:
				speed_btn.setText("1.8X");
				player.setSpeed(1.8f);
				break;
			default:
				break;
			}
			studyRecorder.saveStartTime(playlist.getCurrentId(),
					DateUtil.format(new Date()));
			int tempPos = 0;
			// A pending position from onActivityResult wins once and is then cleared. Otherwise
			// playback resumes from the recorded position for this item.
			if (pendingSeekPosition != 0) {
				tempPos = pendingSeekPosition;
				pendingSeekPosition = 0;
			} else {
				tempPos = studyRecorder.getPosition(playlist.getCurrentId());
			}
			loadPaperUrl();
			player.playFrom(tempPos);
			playButton.setBackgroundResource(R.drawable.pause_button);
			player.getVideoView().invalidate();
			String visitTime = EducationDao.getLastVisitTime(PageExtra.getUid(),
					PageExtra.getCourseName());
			String lastVisitTime = DateUtil.format(new Date());
			try {
				// A visit is recorded when none is stored yet or when DateUtil.getInterval reports
				// more than 30 since the last one.
				if ("".equals(visitTime)) {
					EducationDao.saveVisit(PageExtra.getUid(),
							PageExtra.getCourseName(), classId, forumId,
							PageExtra.getSid());
				} else {
					if (DateUtil.getInterval(visitTime, lastVisitTime) > 30) {
						EducationDao.saveVisit(PageExtra.getUid(),
								PageExtra.getCourseName(), classId, forumId,
								PageExtra.getSid());
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Closes an exit dialog that was opened while the item was loading.
			dismissExitDialog();
		}

	};

	private PaperDataListener paperDataListener = new PaperDataListener() {
		@Override
		public void onData(Object obj) {
			// Records of unknown element type are handed to paperTimeline, which maps times to
			// handout sections for syncing and seeking.
			paperTimeline.setRecords((List) obj);
		}
	};

	private PaperEventListener paperEventListener = new PaperEventListener() {
	};

	/** 准备播放下一个视频 */
	private AbstractVideoPlayer.ReadyCallback nextVideoListener = new AbstractVideoPlayer.ReadyCallback() {
		@Override
		public void onReady() {
			// Moves to the next item like the next button does, and undoes the move if loadVideo
			// fails; on the last item it only shows a notice.
			saveStudyProgress();
			if (playlist.isLast()) {
				ToastUtil.show(activity, R.string.player_last_video);
			} else {
				if (playlist.moveNext()) {
					if (!loadVideo(0)) {
						playlist.movePrevious();
					}
				}
			}
		}
	};

	/** 播放错误提示 */
	private AbstractVideoPlayer.ErrorCallback errorListener = new AbstractVideoPlayer.ErrorCallback() {
		@Override
		public boolean onError() {
			// Source type 1 played offline is reported as a file error; everything else as a
			// connection error.
			if (playlist.getSourceType() == 1 && !player.isOnline()) {
				ToastUtil.show(PlayerControler.this,
						R.string.player_error_file);
			} else {
				ToastUtil.show(PlayerControler.this,
						R.string.player_error_connection);
			}
			saveStudyProgress();
			return false;
		}

		@Override
		public boolean onError(int retCode) {
			// Codes -1 to -6 each map to one action. Any other code is ignored, and every path
			// returns false.
			if (retCode == -1) {
				loadPaperUrl();
			} else if (retCode == -2) {
				if (player != null) {
					if (player.isPrepared()) {
						saveStudyProgress();
					}
				}
			} else if (retCode == -3) {
				if (player != null) {
					if (player.isPrepared()) {
						saveStudyProgress();
					}
				}
			} else if (retCode == -4) {
				ToastUtil.show(activity, R.string.player_error_file);
			} else if (retCode == -5) {
				// SD卡不存在
				ToastUtil.show(activity,
						R.string.player_sdcard_notexists);
			} else if (retCode == -6) {
				// 文件不存在
				ToastUtil.show(activity,
						R.string.player_file_notexists);
			}
			return false;
		}
	};

	/** Player控制回调 */
	private PlaybackController playerControlListener = new PlaybackController() {
		@Override
		public void seekDelta(float distance) {
			// The gesture callbacks map onto seekByGesture, confirmSeek and endGestureSeek;
			// together they preview, apply and reset a drag seek.
			seekByGesture(distance);
		}

		@Override
		public void endSeek() {
			endGestureSeek();
		}

		@Override
		public void startSeek() {
			// 滑动后确定跳转到该位置
			confirmSeek();
		}
	};

	/** 加载讲义 */
	protected void loadPaperUrl() {
		String formattedId = StringUtil.formatId(playlist
				.getCurrentId());
		String keytime = DateUtil.format(new Date());
		// The request is signed with an MD5 of the course id, formatted item id and timestamp plus
		// a constant suffix. The server can then check all three values it receives.
		String sign = DigestUtil.md5(courseId + formattedId
				+ keytime + "YOUR_SIGN_KEY");
		Map<String, String> params = new HashMap<String, String>();
		params.put("cwid", courseId);
		params.put("id", formattedId);
		params.put("keytime", keytime);
		params.put("key", sign);
		String url = RequestHelper.buildUrl(EducationDao.getPaperUrl(
				PageExtra.getSiteId(), PageExtra.getPageUrl(),
				"6", PageExtra.getSid()), params);
		// The same signed URL fills all three URL parameters of the loader.
		paperUI.loader.load(playlist.getVideoUrl(), AppConstants.rootDir,
				playlist.getCurrentId(), url, url, url);
	}

	private void seekByGesture(float distance) {
		// A baseline of -1 means no gesture is in progress. The first seekDelta of a gesture captures
		// the start position once, so later distances are measured from that same point instead of
		// adding up.
		if (seekBaseline == -1) {
			seekBaseline = player.getCurrentPosition();
			if (seekBaseline < 0) {
				seekBaseline = 0;
			}
			volumeBrightnessView.setVisibility(View.VISIBLE);
		}
		// The distance is a fraction of the duration. For a 600000 ms item, a baseline of 120000
		// and a distance of 0.1, the target is 180000.
		if ((player.getDuration() * distance) > 0) {
			operationBg.setImageResource(R.drawable.fast_foward);
		} else {
			operationBg.setImageResource(R.drawable.fast_rewind);
		}
		seekTargetPosition = (int) (player.getDuration() * distance) + seekBaseline;
		// Targets at or past the end are set to 5 s before it; for example, 590000 + 60000 becomes
		// 595000 for a 600000 ms item. Negative targets become 0.
		if (seekTargetPosition >= player.getDuration()) {
			seekTargetPosition = player.getDuration() - 5 * 1000;
		} else if (seekTargetPosition < 0) {
			seekTargetPosition = 0;
		}

		setPlayProgress(seekTargetPosition);

		String timeStr = TimeFormatUtil.formatSeconds(seekTargetPosition / 1000)
				+ "/" + TimeFormatUtil.formatSeconds(player.getDuration() / 1000);
		timeText.setText(timeStr);
		timeText.invalidate();
		fastTextView.setText(Html.fromHtml("<font color='#0E85C5'>"
				+ TimeFormatUtil.formatSeconds(seekTargetPosition / 1000) + "</font>"
				+ "/" + TimeFormatUtil.formatSeconds(player.getDuration() / 1000)));
		fastTextView.invalidate();
	}

	private void confirmSeek() {
		// Uses the last target computed by seekByGesture, then brings the handout in line with it.
		player.seekTo(seekTargetPosition);
		syncPaperProgress();
	}

	private void endGestureSeek() {
		x = -1;
		// Clearing the baseline makes the next gesture take a new start position.
		seekBaseline = -1;
		volumeBrightnessView.setVisibility(View.INVISIBLE);
	}

	private void checkExamPoint() {
		// Nothing updates while paused, so exams only trigger during playback.
		if (player.isPlaying()) {
			setPlayProgress(player.getCurrentPosition());
			syncPaperProgress();
			String currentTimeStr = TimeFormatUtil.formatSeconds(player.getCurrentPosition() / 1000);

			String timeStr = TimeFormatUtil.formatSeconds(player.getDuration() / 1000);
			timeText.setText(currentTimeStr + "/" + timeStr);
			// Stored exam times are in seconds, the same unit as the current position divided by
			// 1000.
			if (examTimes != null) {
				for (int i = 0; i < examTimes.size(); i++) {
					// Only the text after the first three characters of each formatted time is
					// compared, so the leading part of the string is ignored. This check runs on
					// every progress callback while playing, and a match replaces any delayed
					// message 100 still waiting.
					if (currentTimeStr.substring(3).equalsIgnoreCase(
							TimeFormatUtil.formatSeconds(examTimes.get(i).intValue()).substring(3))) {
						// When several times match, the last one sets examPointId. The 1100 ms
						// delay gives message 100 this point's id.
						examPointId = EducationDao
								.getExamPointId(playlist.getCurrentId(), ""
										+ String.valueOf(examTimes.get(i)),
										courseId,
										PageExtra.getSiteId(),
										PageExtra.getPageUrl(),
										PageExtra.getUid());
						examHandler.removeMessages(100);
						examHandler.sendEmptyMessageDelayed(100, 1100);
					}
				}
			}

		}
	}

	public static String formatTime(int time) {
		String result;
		// Zero and negative inputs give "00:00". 75 gives "01:15". 3725 gives 62 total minutes, 1
		// hour, 2 minutes and 5 seconds, so "01:02:05".
		if (time <= 0) {
			result = "00:00";
		} else {
			int totalMinutes = time / 60;
			if (totalMinutes < 60) {
				int seconds = time % 60;
				result = padTwo(totalMinutes) + ":" + padTwo(seconds);
			} else {
				int hours = totalMinutes / 60;
				// 100 hours or more (360000 s and up) is capped at "99:59:59".
				if (hours > 99) {
					result = "99:59:59";
				} else {
					int minutes = totalMinutes % 60;
					int seconds = time - (hours * 3600) - (minutes * 60);
					result = padTwo(hours) + ":" + padTwo(minutes) + ":" + padTwo(seconds);
				}
			}
		}
		return result;
	}

	public static String padTwo(int time) {
		// Only 0 to 9 get a leading zero: 7 gives "07", 12 gives "12" and -3 gives "-3".
		if (time < 0 || time >= 10) {
			return "" + time;
		}
		return "0" + Integer.toString(time);
	}

	/**
	 * 加载考点题目及选项
	 */
	public void loadExamQuestion(int knowledgeId) {
		// Resets the timer, the submitted flag, the analysis view and the selections before
		// showing the new question.
		examElapsed = 0;
		answerSubmitted = false;
		questionResolve.setVisibility(View.GONE);
		userAnswers = new HashMap<Integer, ArrayList<Integer>>();
		currentQuestion = EducationDao.getQuestion(knowledgeId);
		titlebarText.setText("“" + currentQuestion.getPointName() + "”知识点测验");
		int optionCount;
		// Level "1" is single choice, "2" multiple choice and "3" true/false with two fixed
		// options. Any other level gets no options.
		if (currentQuestion.getWareLevel().equals("1")) {
			paperPartName.setText("单选题");
			paperPartName.invalidate();
			optionCount = Integer.valueOf(currentQuestion.getOptionCount());
		} else if (currentQuestion.getWareLevel().equals("2")) {
			paperPartName.setText("多选题");
			paperPartName.invalidate();
			optionCount = Integer.valueOf(currentQuestion.getOptionCount());
		} else if (currentQuestion.getWareLevel().equals("3")) {
			paperPartName.setText("判断题");
			paperPartName.invalidate();
			optionCount = 2;
		} else {
			optionCount = 0;
		}
		questionTopic.setText(Html.fromHtml(currentQuestion.getContent()));
		String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
				"T", "U", "V", "W", "X", "Y", "Z"};
		String[] judgeLabels = {"正确", "错误"};
		// Choice questions are labeled with letters in order, so optionCount must be at most 26.
		// True/false options use the two judgement labels.
		if (!"3".equals(currentQuestion.getWareLevel())) {
			for (int i = 0; i < optionCount; i++) {
				StudyRecord option = new StudyRecord();
				option.setIndex(i);
				option.setQuestionAnswer(letters[i]);
				option.setOptionContent("");
				option.setRecordScore(0);
				currentOptions.add(option);
			}
		} else {
			for (int i = 0; i < 2; i++) {
				StudyRecord option = new StudyRecord();
				option.setIndex(i);
				option.setQuestionAnswer(judgeLabels[i]);
				option.setOptionContent("");
				option.setRecordScore(0);
				currentOptions.add(option);
			}
		}
		for (int i = 0; i < currentOptions.size(); i++) {
			StudyRecord option = currentOptions.get(i);
			if (userAnswers.get(knowledgeId) != null) {
				if (userAnswers.get(knowledgeId).contains(i)) {
					option.setRecordScore(3);
				} else {
					option.setRecordScore(0);
				}
			} else {
				option.setRecordScore(0);
			}
		}
		bindOptionAdapter();
	}

	private void bindOptionAdapter() {
		// A new adapter is bound for each question, so the list shows the freshly built
		// currentOptions.
		optionAdapter = new ExamOptionsAdapter(this, currentOptions);
		optionList.setAdapter(optionAdapter);
		examHandler.sendEmptyMessage(2);
	}

	/**
	 * 显示答案及解析
	 */
	private void showAnswerAnalysis() {
		answerSubmitted = true;
		StringBuffer buffer = new StringBuffer(getString(R.string.exam_question_answer));
		for (int i = 0; i < currentOptions.size(); i++) {
			String label = currentOptions.get(i).getQuestionAnswer();
			// The true/false labels become the keys "Y" and "N" so they can be found in the stored
			// answer string.
			String key = currentOptions.get(i).getQuestionAnswer().equals("正确") ? "Y"
					: currentOptions.get(i).getQuestionAnswer().equals("错误") ? "N" : label;
			// Containment is used so multi-answer strings work. With answer "AC" and the user
			// choosing B, A and C score 1, B scores 2 and the rest 0.
			if (currentQuestion.getAnswer().contains(key)) {
				currentOptions.get(i).setRecordScore(1);
			} else if (userAnswers.get(currentKnowledgeId) != null
					&& userAnswers.get(currentKnowledgeId).contains(i)) {
				currentOptions.get(i).setRecordScore(2);
			} else {
				currentOptions.get(i).setRecordScore(0);
			}
			if (userAnswers.get(currentKnowledgeId) != null
					&& userAnswers.get(currentKnowledgeId).contains(i)) {
				buffer.append(currentOptions.get(i).getQuestionAnswer());
			}
		}
		optionAdapter.notifyDataSetChanged();
		buffer.append("<br />");
		String answer = currentQuestion.getAnswer();
		// Stored "Y"/"N" answers are shown as the true/false labels in the analysis text.
		if (currentQuestion.getAnswer().equals("N")) {
			answer = "错误";
		} else if (currentQuestion.getAnswer().equals("Y")) {
			answer = "正确";
		}
		buffer.append(getString(R.string.exam_question_right) + answer + "<br />");
		if (currentQuestion.getAnalysis() != null) {
			buffer.append(getString(R.string.exam_question_analysis) + currentQuestion.getAnalysis());
		}
		questionResolve.setText(Html.fromHtml(buffer.toString()));
		questionResolve.setVisibility(View.VISIBLE);
	}

	/**
	 * 绑定考试题目按钮的点击事件
	 */
	private void bindExamButtons() {
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StringBuffer buffer = new StringBuffer();
				// Labels are joined in option order, not click order. Picking C then A gives "AC",
				// which allows an exact match against the stored answer.
				for (int i = 0; i < currentOptions.size(); i++) {
					if (userAnswers.get(currentKnowledgeId) != null
							&& userAnswers.get(currentKnowledgeId).contains(i)) {
						buffer.append(currentOptions.get(i).getQuestionAnswer());
					}
				}
				String userAnswer = buffer.toString();
				answerSubmitted = true;
				if (userAnswer != null && !"".equals(userAnswer)) {
					if ("正确".equals(userAnswer)) {
						userAnswer = "Y";
					} else if ("错误".equals(userAnswer)) {
						userAnswer = "N";
					}
					// Only an exact match counts; a partial multiple-choice selection is wrong.
					// Both outcomes offer "continue", and a wrong answer also offers "again".
					if (currentQuestion.getAnswer().equals(userAnswer)) {
						submitButton.setVisibility(View.GONE);
						helpShowButton.setVisibility(View.GONE);
						helpButton.setVisibility(View.GONE);
						helpDialog.setVisibility(View.GONE);
						continueButton.setVisibility(View.VISIBLE);
						answerResult = 1;
						ToastUtil.showText(activity, "回答正确请点击继续学习！");
					} else {
						submitButton.setVisibility(View.GONE);
						helpShowButton.setVisibility(View.GONE);
						helpButton.setVisibility(View.GONE);
						helpDialog.setVisibility(View.GONE);
						continueButton.setVisibility(View.VISIBLE);
						againButton.setVisibility(View.VISIBLE);
						answerResult = 0;
						ToastUtil.showText(activity, "回答错误！");
					}
					showAnswerAnalysis();
					// The answer is stored with the result, the time and the exam point id.
					EducationDao.saveAnswer(currentQuestion, PageExtra.getUid(),
							String.valueOf(answerResult), DateUtil.format(new Date()), PageExtra.getSid(),
							PageExtra.getCourseName(), examPointId, PageExtra.getSiteId(),
							PageExtra.getPageUrl());
				} else {
					// An empty selection is not submitted, so the user can still choose.
					ToastUtil.showText(activity, "请答题");
					answerSubmitted = false;
				}
			}
		});
		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				examLayout.setVisibility(View.GONE);
				// Clearing the flag stops the 101 timer and restores the exam buttons for the next
				// time the exam opens.
				examRunning = false;
				submitButton.setVisibility(View.VISIBLE);
				helpShowButton.setVisibility(View.VISIBLE);
				helpButton.setVisibility(View.VISIBLE);
				helpDialog.setVisibility(View.VISIBLE);
				continueButton.setVisibility(View.GONE);
				againButton.setVisibility(View.GONE);
				// With no player the current item is loaded from scratch; otherwise playback
				// simply resumes.
				if (player == null) {
					loadVideo(0);
				} else {
					resumePlayback();
				}
			}
		});

		againButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				examRunning = true;
				currentOptions = new ArrayList<StudyRecord>();
				// A new random question is drawn from the same exam point, and it may be the one
				// just answered. The timer keeps running because examRunning stays true.
				currentKnowledgeId = EducationDao.getQuestionIds(examPointId)
						.get((int) (Math.random()
						* EducationDao.getQuestionIds(examPointId).size()));
				examElapsed = 0;
				loadExamQuestion(currentKnowledgeId);
				optionAdapter.notifyDataSetChanged();
				submitButton.setVisibility(View.VISIBLE);
				helpShowButton.setVisibility(View.VISIBLE);
				helpButton.setVisibility(View.VISIBLE);
				helpDialog.setVisibility(View.VISIBLE);
				continueButton.setVisibility(View.GONE);
				againButton.setVisibility(View.GONE);
				answerSubmitted = false;
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				examLayout.setVisibility(View.GONE);
				examRunning = false;
				submitButton.setVisibility(View.VISIBLE);
				helpShowButton.setVisibility(View.VISIBLE);
				helpButton.setVisibility(View.VISIBLE);
				helpDialog.setVisibility(View.VISIBLE);
				continueButton.setVisibility(View.GONE);
				againButton.setVisibility(View.GONE);
				backButton.setVisibility(View.GONE);
				if (player != null) {
					resumePlayback();
					// Playback resumes at the exam point's stored time for this item.
					int pointTime = EducationDao.getExamPointTime(playlist.getCurrentId(),
							examPointId, courseId, PageExtra.getSiteId(), PageExtra.getPageUrl(),
							PageExtra.getUid());
					paperTimeline.getDivId(pointTime);
					player.seekTo(pointTime);
					hideControlsDelayed();
				}
			}
		});
	}

	/**
	 * 同步试卷试卷进度
	 */
	private void syncPaperProgress() {
		// The handout section is looked up by the current whole second.
		int second = player.getCurrentPosition() / 1000;
		String divId = paperTimeline.getDivId(second);
		PaperUIForClass classPaperUI = (PaperUIForClass) paperUI;
		// 上一题divId有变化，手动跳回当前divID
		if (StringUtil.isNotEmpty(divId)
				&& !divId.equals(paperUI.getDivID())) {
			classPaperUI
					.recordStudyAction(lastPaperSecond,
							PageExtra.getUid());
			paperUI.syncPaper(divId);
		} else {
			// When the section is the same or unknown, the handout's unchanged counter is
			// increased instead.
			classPaperUI.unchangedCount = classPaperUI.unchangedCount + 1;
		}
		// Updated on every call, so the next section change reports the second just before it.
		lastPaperSecond = second;
	}

	private AdapterView.OnItemClickListener optionClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (answerSubmitted) {
				return;
			}
			// Single choice and true/false keep one selection: the old option's mark is cleared
			// and the list is replaced by the clicked index.
			if (currentQuestion.getWareLevel().equals("1") || currentQuestion.getWareLevel().equals("3")) {
				if (userAnswers.get(currentKnowledgeId) != null) {
					currentOptions
							.get(userAnswers.get(currentKnowledgeId).get(0))
							.setRecordScore(0);
				}
				ArrayList<Integer> tempList = new ArrayList<Integer>();
				tempList.add(position);
				userAnswers.put(currentKnowledgeId, tempList);
				currentOptions.get(position).setRecordScore(3);
			} else if (currentQuestion.getWareLevel().equals("2")) {
				if (userAnswers.get(currentKnowledgeId) != null) {
					if (userAnswers.get(currentKnowledgeId).contains(position)) {
						// The cast to Integer removes the value rather than the element at that
						// index. Clicking a selected option again deselects it.
						userAnswers.get(currentKnowledgeId).remove(
								(Integer) position);
						currentOptions.get(position).setRecordScore(0);
					} else {
						userAnswers.get(currentKnowledgeId).add(position);
						currentOptions.get(position).setRecordScore(3);
					}
				} else {
					ArrayList<Integer> tempList = new ArrayList<Integer>();
					tempList.add(position);
					userAnswers.put(currentKnowledgeId, tempList);
					currentOptions.get(position).setRecordScore(3);
				}
			}
			optionAdapter.notifyDataSetChanged();
		}
	};

	private View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveStudyProgress();
			if (playlist.isLast()) {
				ToastUtil.show(activity, R.string.player_last_video);
			} else {
				if (playlist.moveNext()) {
					if (player != null) {
						// Clears the online flag that the handout/video switch may have set, so
						// the next item decides for itself.
						if (player.isOnline()) {
							player.setOnline(false);
						}
					}

					if (!loadVideo(0)) {
						playlist.movePrevious();
					}
				}
			}
		}
	};

	/**
	 * 显示退出对话框
	 */
	private void showExitDialog() {
		Logger.info("", "打开关闭对话");
		// The window is created lazily and shown at the bottom center of the player layout, only
		// when not already visible.
		if (exitDialog == null) {
			exitDialog = new ExitPopupWindow(activity, exitDialogListener);
		}

		if (!exitDialog.isShowing()) {
			View parentView = findViewById(R.id.fl_player_layout);
			exitDialog.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * 关闭对话框
	 */
	private void dismissExitDialog() {
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
			// The reference is dropped, so the next showExitDialog builds a new window.
			exitDialog = null;
		}
	}

    ShakeListener.ShakeCallback orientationListener = new ShakeListener.ShakeCallback() {

        @Override
        public void onShakeBackward() {
            // The orientation is requested only when it differs, so repeated shakes don't ask for
            // the same orientation again.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }

        @Override
        public void onShakeForward() {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.info(TAG, "onKeyDown");
	    if (keyCode == KeyEvent.KEYCODE_MENU) {
            showControls();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // If the player is not prepared, the back key exits at once. Otherwise it pauses as a
            // user pause, and then either shows the exit dialog or, when the dialog is already
            // showing, exits.
            if (player.isPrepared()) {
                player.setUserPaused(true);
                pausePlayback();
            } else {
                exitPlayer();
                return true;
            }
            if(exitDialog != null && exitDialog.isShowing()){
                exitPlayer();
            } else {
                showExitDialog();
            }
            return true;
        }
        // Keys other than menu and a first back press go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 读取Intent传递过来的数据
     */
    private void readIntentExtras() {
        // The launching intent must carry extras; the course id, start index and videos list are
        // used right away by initData and initPlayer.
        Bundle extras = getIntent().getExtras();
        courseId = extras.getString("cwID");
        cwareUrl = extras.getString("cwareUrl");
        cwareName = extras.getString("cwareName");
        startIndex = extras.getInt("index");
        classId = extras.getString("classID");
        forumId = extras.getString("forumID");
        videos = (ArrayList) extras.getSerializable("videos");
        url = extras.getString("url");
    }
}
