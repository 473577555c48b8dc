/*
 * Plays a course's list of videos in a single activity. Each video is played either from a
 * downloaded encrypted copy, which is first decrypted to a temporary mp4, or by streaming it over
 * HTTP. Lecture notes are shown beside the video and kept in step with it through time nodes, and
 * quizzes pop up at knowledge-point times. onCreate reads the intent extras and wires up the
 * views, a one-second Timer, the broadcast receivers and the handler. surfaceCreated then starts
 * loadVideo, and onPrepared calls startPlayback, which seeks to the saved position. Every second
 * the UI tick updates progress, syncs the notes and checks the quiz times. Study seconds collect
 * in pendingStudyTime, and saveStudyTime, reached through resetState, onStop and exit, writes them
 * and the position to SQLite. The nested listeners all hold the activity and share its flag
 * fields.
 */
package com.obdera.construcation.education.player;

import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Xml;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.adapter.OptionAdapter;
import com.obdera.construcation.education.config.AppConfig;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.db.CourseDao;
import com.obdera.construcation.education.db.DatabaseHelper;
import com.obdera.construcation.education.entity.Question;
import com.obdera.construcation.education.entity.QuestionOption;
import com.obdera.construcation.education.entity.StudentInfo;
import com.obdera.construcation.education.entity.TimeNode;
import com.obdera.construcation.education.entity.VideoItem;
import com.obdera.construcation.education.task.PointTask;
import com.obdera.construcation.education.util.DateUtil;
import com.obdera.construcation.education.ui.BaseActivity;
import com.obdera.construcation.education.ui.ModelApplication;
import com.obdera.frame.crypto.CipherUtil;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.frame.device.DeviceUtil;
import com.obdera.lib.util.NetUtil;
import com.obdera.frame.http.UrlUtil;
import com.obdera.construcation.education.util.LogUtil;
import com.obdera.frame.util.DateTimeUtil;
import com.obdera.frame.util.StreamUtil;
import com.obdera.frame.util.TimeUtil;
import com.obdera.lib.widget.ToastUtil;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

public class Player extends BaseActivity implements
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener,
		GestureDetector.OnGestureListener, SurfaceHolder.Callback,
		View.OnTouchListener, SyncListener {

	/**
	 * Set once the result of the current question is shown; the option list and the submit button
	 * ignore clicks from then until loadQuestion clears it.
	 */
	boolean answered;
	RelativeLayout testLayer;
	private RelativeLayout headerBar;
	/**
	 * 0 while unanswered (reset by loadQuestion), 1 after a right answer, 2 after a wrong one.
	 */
	int answerState = 0;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Set only by pauseForInterruption, so resumeAfterPause restarts playback that a call or
	 * screen-off paused, and never playback the user paused.
	 */
	boolean isPausing = false;
	private TelephonyManager telephonyManager;
	private PhoneListener phoneListener;
	private KeyguardManager.KeyguardLock keyguardLock;
	private HeadsetPlugReceiver headsetReceiver;
	private ScreenActionReceiver screenReceiver;
	private NetWorkActionReceiver networkReceiver;
	private int screenWidth;
	private int screenHeight;
	private RelativeLayout controlBar;
	private RelativeLayout loadingLayout;
	private ImageButton playButton, rewindButton, forwardButton;
	private Button testButton, backButton;
	Button nextButton, modeButton;
	ImageView questionButton;
	private TextView currentTimeText, durationText;
	TextView timeText;
	private LinearLayout lectureLayout, toolBar, paperContainer;
	LinearLayout questionLayout;
	SeekBar progressBar;
	ModelApplication application;
	MediaPlayer mediaPlayer;
	Paper paperView;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	SQLiteDatabase database;
	/**
	 * isPrepared is set in onPrepared and cleared by resetState. isPlaying is kept only by
	 * showPauseIcon and showPlayIcon. isSeeking is true while the seek bar is being dragged, and
	 * it blocks showControls and the delayed auto-hide.
	 */
	boolean isPrepared, isPlaying, isSeeking;
	private boolean completed;
	/**
	 * wasStopped is set in onStop, so the next surfaceCreated builds a new player through
	 * loadVideo instead of resuming the one onStop released.
	 */
	boolean controlsHidden, autoPlay, wasStopped;
	/**
	 * When either flag is false, onPrepared starts CwareDataLoader to fetch the notes and time
	 * nodes over the network.
	 */
	boolean dataLoaded, hasTimeNodes;
	/**
	 * lastPosition is in milliseconds. pendingStudyTime counts seconds played since the last save.
	 * httpMode is 21 for audio streaming and 0 otherwise.
	 */
	int lastPosition, videoType, httpMode, pendingStudyTime = 0;
	/**
	 * playMode 0 means video with the surface attached; any other value plays the audio URL or
	 * file without a display. index points into videos.
	 */
	int playMode, index;
	String cwareId, paperContent, cwareUrl, lastNodeId;
	private StudentInfo userInfo;
	/**
	 * Second offsets within the current video at which a quiz pops up. loadVideo reloads them for
	 * each video.
	 */
	ArrayList popupTimes;
	private ArrayList knowledgePoints;
	private PointTask pointTask;
	private String classId, forumId;
	String regionId, projectId, pointId;
	String currentPopupTime;
	Player activity;
	List videos;
	VideoItem currentVideo;
	/**
	 * positionTask is scheduled on the streaming paths of loadVideo; uiTask is scheduled in
	 * onCreate. Both run on the same timer.
	 */
	private TimerTask positionTask, uiTask;

	private Timer timer;
	/**
	 * While true, a recorded local play mode makes loadVideo take the downloaded file.
	 * onCompletion and the next button set it again before loading.
	 */
	boolean preferLocal = true;
	private GestureDetector gestureDetector;
	private TranslateAnimation topSlideIn, topSlideOut;
	private TranslateAnimation bottomSlideIn, bottomSlideOut;
	private List timeNodes;
	String courseId;
	ImageView firstIcon, secondIcon, thirdIcon, fourthIcon;
	ImageView shareIcon;
	ViewFlipper flipper;
	private TextView titleText, typeText, contentText, tagText;
	TextView resultText, hintText;
	/**
	 * Wall-clock milliseconds used as the createTime key of new_study_time rows. It is set in
	 * onCreate and renewed on completion, so each key gathers the seconds of one viewing run.
	 */
	long startTime = 0;
	Question currentQuestion;
	ArrayList options;
	private ListView optionList;
	OptionAdapter optionAdapter;
	/**
	 * tempFilePath holds the decrypted mp4 while a local copy is in use and is null while
	 * streaming; NetWorkActionReceiver relies on that null.
	 */
	private String tempFilePath,videoTitle;
    /**
     * Maps the question id to an ArrayList of the picked option indexes; loadQuestion replaces it
     * for each question.
     */
    HashMap answerMap;
    int questionId,questionCount;

	/**
	 * Each listener keeps a reference to this activity and reads or writes its package-visible
	 * fields directly.
	 */
	private View.OnClickListener playClick = new PlayClickListener(this);
	private View.OnClickListener testClick = new TestClickListener(this);

	private View.OnClickListener nextClick = new NextClickListener(this);
	private Animation inAnimation, outAnimation;
	private View.OnClickListener backClick = new BackClickListener(this);

	private View.OnClickListener modeClick = new ModeClickListener(this);

	private View.OnClickListener rewindClick = new RewindClickListener(this);

	private View.OnClickListener forwardClick = new ForwardClickListener(this);

	private SeekBar.OnSeekBarChangeListener seekBarListener = new ProgressChangeListener(this);

	private View.OnTouchListener surfaceTouchListener = new SurfaceTouchListener(this);

	/**
	 * testMode is true while the quiz layer is up. It blocks the back key, surface reloads,
	 * interruption resumes and a second SHOW_QUESTION.
	 */
	boolean testMode, hasTested = false;

	/**
	 * Posted to uiHandler once a second by UiTimerTask, so updatePlayProgress runs on the main
	 * thread.
	 */
	Runnable updateRunnable = new UpdateRunnable(this);

	private AdapterView.OnItemClickListener itemClick = new OptionItemClickListener(this);

	private View.OnClickListener questionClick = new QuestionClickListener(this);

	boolean autoStart = true;

	/**
	 * These static setters let the nested handler and listeners change the activity's flags.
	 */
	static void markDataLoaded(Player player) {
		player.dataLoaded = true;
	}

	static void markTimeNodesLoaded(Player player) {
		player.hasTimeNodes = true;
	}

	static void markNotPrepared(Player player) {
		player.isPrepared = false;
	}

	static void readTimeNodes(Player player, InputStream stream) {
		player.parseTimeNodes(stream);
	}

	/**
	 * An empty node id means no node matched, so the notes view is not asked to sync to it.
	 */
	static void syncPaperNode(Player player, String nodeId) {
		if (!"".equals(nodeId)) {
			player.paperView.syncPaper(nodeId);
		}
	}

	static void disableAutoStart(Player player) {
		player.autoStart = false;
	}

	static void markStopped(Player player) {
		player.wasStopped = true;
	}

	// 显示答题结果：标记正确选项和已选选项，并显示答案与解析
	static void showAnswerResult(Player player) {
		// Blocks further option clicks and submits for this question.
		player.answered = true;
		StringBuffer buffer = new StringBuffer(player.getString(R.string.exam_question_answer));
		for (int i = 0; i < player.options.size(); i++) {
			// Each option is marked 1 when the correct answer contains its key, 2 when it was
			// picked but is not in the answer, and 0 otherwise. With answer "AC" and picks [0,1],
			// A and C become 1 and B becomes 2.
			QuestionOption option = (QuestionOption) player.options.get(i);
			String name = option.getName();
			// True/false options are named with words, while stored answers use Y and N, so the
			// name is mapped before the contains check.
			String answerKey = option.getName().equals("正确") ? "Y"
					: option.getName().equals("错误") ? "N" : name;
			if (player.currentQuestion.getAnswer().contains(answerKey)) {
				option.setState(1);
			} else if (player.answerMap.get(player.questionId) != null
					&& ((ArrayList) player.answerMap.get(player.questionId)).contains(i)) {
				option.setState(2);
			} else {
				option.setState(0);
			}
			// Only the picked option names go into the "your answer" line, in option order.
			if (player.answerMap.get(player.questionId) != null
					&& ((ArrayList) player.answerMap.get(player.questionId)).contains(i)) {
				buffer.append(option.getName());
			}
		}
		player.optionAdapter.notifyDataSetChanged();
		buffer.append("<br />");
		String answer = player.currentQuestion.getAnswer();
		// A true/false answer stored as N or Y is shown as its word.
		if (player.currentQuestion.getAnswer().equals("N")) {
			answer = "错误";
		} else if (player.currentQuestion.getAnswer().equals("Y")) {
			answer = "正确";
		}
		buffer.append(player.getString(R.string.exam_question_right) + answer + "<br />");
		// The analysis line is left out when the question has none.
		if (player.currentQuestion.getAnalysis() != null) {
			buffer.append(player.getString(R.string.exam_question_analysis) + player.currentQuestion.getAnalysis());
		}
		// The text is run through Html.fromHtml because the lines are separated by <br /> tags.
		player.resultText.setText(Html.fromHtml(buffer.toString()));
		player.resultText.setVisibility(View.VISIBLE);
	}

	// 更新播放进度，同步讲义，并在到达弹题时间点时查询知识点
	static void updatePlayProgress(Player player) {
		// Does nothing unless the media is prepared and playing, so a paused or loading player
		// does not move the bar or fire quizzes.
		if (player.isPrepared && player.isPlaying) {
			player.lastPosition = player.mediaPlayer.getCurrentPosition();
			player.updateProgress(player.lastPosition);
			// The position is in milliseconds, but node bounds are in seconds, hence the division
			// by 1000. The notes view is told only when the node id changes.
			String nodeId = player.getNodeId(player.lastPosition / 1000);
			if (!nodeId.equals(player.lastNodeId)) {
				player.lastNodeId = nodeId;
				player.paperView.syncPaper(nodeId);
			}
			// The first three characters of TimeUtil.formatTime's output are dropped. The popup
			// check below compares against this same shortened text.
			player.timeText.setText(TimeUtil.formatTime(player.lastPosition / 1000).substring(3));
			if (player.popupTimes != null) {
				for (int i = 0; i < player.popupTimes.size(); i++) {
					// A quiz time matches when its formatted text equals the text just shown. For
					// example, a popup time of 90 matches on a tick whose position falls within
					// that second.
					if (player.timeText.getText().equals(
							TimeUtil.formatTime(((Integer) player.popupTimes.get(i)).intValue()).substring(3))) {
						player.currentPopupTime = ((Integer) player.popupTimes.get(i)).toString();
						String videoId = player.currentVideo.getVideoId();
						String pointTime = "" + player.popupTimes.get(i);
						String userID = player.getUserID();
						String pointID = "";
						// Looks up the knowledge point stored for this video, time, lecture,
						// region, project and user. If no row is found, pointId becomes an empty
						// string.
						Cursor cursor = player.database.rawQuery(
								"select PointID from KNOWLEDGE where VideoID = ? and PointTime = ? and cwID = ? and regionalAreaID=? and projectID=? and uid=?",
								new String[] { videoId, pointTime, player.cwareId,
										player.regionId, player.projectId, userID });
						if (cursor.moveToNext()) {
							pointID = cursor.getString(cursor.getColumnIndex("PointID"));
						}
						cursor.close();
						player.pointId = pointID;
						// SHOW_QUESTION waits 1100 ms. If a following tick matches the same time
						// again, the handler drops the duplicate once showQuestion has set
						// testMode.
						player.uiHandler.sendEmptyMessageDelayed(SHOW_QUESTION, 1100L);
					}
				}
			}
		}
	}

	final void initPlayback() {
		// Clearing isPausing stops a later call-end or unlock from resuming a second time.
		isPausing = false;
		// A prepared player only needs to be started, which seeks to the saved position. Otherwise
		// the study time is saved, the flags are cleared and the video is loaded again.
		if (isPrepared) {
			startPlayback();
		} else {
			resetState();
			loadVideo();
		}
	}

	private void parseTimeNodes(InputStream stream) {

		// Reads timeNode elements whose id, timestart and timeEnd children hold quoted values. The
		// quotes are stripped, the times are converted by TimeUtil.parseTime, and each node is
		// appended at its end tag.
		TimeNode timeNode = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(stream, "UTF-8");
			int eventType = parser.getEventType();
			while (true) {
				// The list is not cleared here, so the nodes from every call build up in
				// timeNodes.
				if (eventType == XmlPullParser.END_DOCUMENT) {
					break;
				}
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase(
							"timeNode")) {
						timeNode = new TimeNode();
					} else if (parser.getName().equalsIgnoreCase(
							"id")) {
						timeNode.setId(parser.nextText().replace("\"",
								""));
					} else if (parser.getName().equalsIgnoreCase(
							"timestart")) {
						timeNode.setStart(TimeUtil
								.parseTime(parser.nextText().replace("\"",
										"")));
					} else if (parser.getName().equalsIgnoreCase(
							"timeEnd")) {
						timeNode.setEnd(TimeUtil
								.parseTime(parser.nextText().replace("\"",
										"")));
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase(
							"timeNode")) {
						// 添加到集合中
						timeNodes.add(timeNode);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	final void loadVideo() {
		// The controls are hidden and the loading layer shown until startPlayback or a failure
		// path hides it.
		isPausing = false;
		hideControls();
		showLoading();
		createMediaPlayer();
		// reset returns a reused player to its idle state so that setDataSource can be called
		// again.
		mediaPlayer.reset();
		LogUtil.log("start loading cware. cwID=" + cwareId + " vid=" + currentVideo.getVideoId());

		// 加载本地视频
		int localMode = CourseDao.getLocalPlayMode(database, cwareId,
				currentVideo.getVideoId(), regionId, projectId, getUserID());
		// The quiz times and knowledge points are reloaded for each video; updatePlayProgress and
		// TestClickListener read them.
		popupTimes = CourseDao.getPopupTimes(database, currentVideo.getVideoId(),
				cwareId, regionId, projectId, getUserID());
		knowledgePoints = CourseDao
				.getPointIds(database, currentVideo.getVideoId(), cwareId, regionId,projectId,getUserID());
		// 在线点击统计
		for (int i = 0; i < knowledgePoints.size(); i++) {
			pointId = String.valueOf(knowledgePoints.get(i));
			String pointID = pointId;
			if (NetUtil.isNetworkAvailable(this)) {
				// 在线
				Map pointParam = new HashMap();
				// 当前时间
				String ptime = DateTimeUtil.format(new Date());
				// The request key is a hash of a fixed prefix joined to the formatted current
				// time, and the same time is sent as Ptime.
				String keyStr = "YOUR_POINT_KEY_SALT" + ptime;
				String pKey = HashUtil.hash(keyStr);
				pointParam.put("Pkey", pKey);
				pointParam.put("Ptime", ptime);
				// 知识点ID
				pointParam.put("PointID", pointID);
				pointTask = new PointTask(pointID, regionId,
						projectId, getUserID(), cwareId);
				pointTask.execute(pointParam);
			}
		}

		// The local copy wins only while preferLocal is set.
		if (localMode != -1 && preferLocal) {
			playMode = localMode;
			loadLocalVideo();
		} else {
            // For a video marked with download status 1, the user's download right decides whether
            // it plays locally or streams.
            int status = ((VideoItem)videos.get(index)).getDownloadStatus();
            if(status == 1)
            {
                // Concatenating with an empty string turns the int into text, so the string is
                // never null. "-1" is treated as not known, and the right is then taken from the
                // stored student info and written back to the application.
                String downloadRight = application.getDownloadRight()+"";
                if (downloadRight == null || "".equals(downloadRight) || downloadRight.equals("-1")) {
						// 重新向数据库中取一下
						if (userInfo != null && userInfo.getDownloadRight() != null && !"".equals(userInfo.getDownloadRight())) {
							downloadRight = userInfo.getDownloadRight();
							// 重新存进去
							application.setDownloadRight(Integer.parseInt(downloadRight));
						}
				}

				// A right of "1" plays the downloaded copy, using the item's own download type as
				// playMode.
				if (downloadRight.equals("1")) {
                    playMode = ((VideoItem)videos.get(index)).getDownloadType();
                    loadLocalVideo();
                }
                else
                {
                    // 不能听
                    if (!NetUtil.isNetworkAvailable(activity)) {
                        ToastUtil.show(activity,"请连接网络");
                        hideLoading();
                        return;
                    }

                    LogUtil.log("start loading online http video");
                    try {
                        if (1 == playMode) // 只能听
                        {
                            httpMode = 21;
                        } else {
                            httpMode = 0;
                        }

                        // The study-second counter is scheduled once, after a 1000 ms delay and
                        // then every 1000 ms, and it keeps running for later videos.
                        if (positionTask == null) {
                            positionTask = new PositionTimerTask(this);
                            timer.schedule(positionTask, 1000, 1000);
                        }

                        // The old player is released and a fresh one is created with all the
                        // callbacks registered, before the data source is set.
                        releasePlayer();
                        createMediaPlayer();

                        String path = "";
                        // playMode 0 streams the video URL; any other mode streams the audio URL.
                        if (playMode == 0) {
                            path = currentVideo.getVideoUrl();
                        } else {
                            path = currentVideo.getAudioUrl();
                        }
                        mediaPlayer
                                .setDataSource(UrlUtil.buildUrl(path));
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        // Only video gets the surface; audio plays without a display.
                        if (playMode == 0) {
                            mediaPlayer.setDisplay(surfaceHolder);
                        }
                        // Asynchronous preparation ends in onPrepared, or in onError.
                        mediaPlayer.prepareAsync();
                    } catch (IllegalArgumentException e) {
                        ToastUtil.showResource(activity,
                                R.string.err_player_illegal_argument);
                        LogUtil.log("loading http. e:" + e.toString());
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        ToastUtil.showResource(activity,
                                R.string.err_player_illegal_state);
                        LogUtil.log("loading http. e:" + e.toString());
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        ToastUtil.showResource(activity,
                                R.string.err_cannot_open_url);
                        LogUtil.log("loading http. e:" + e.toString());
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        ToastUtil.showResource(activity,
                                R.string.err_security_exception);
                        LogUtil.log("loading http. e:" + e.toString());
                        e.printStackTrace();
                    } catch (EOFException e) {
                        ToastUtil.showResource(activity,
                                R.string.err_end_of_file_exception);
                        LogUtil.log("loading http. e:" + e.toString());
                        e.printStackTrace();
                    } catch (IOException e) {
                        ToastUtil.showResource(activity,
                                R.string.err_player_io_exception);
                        LogUtil.log("loading http. e:" + e.toString());
                        e.printStackTrace();
                    } catch (Exception e) {
                        ToastUtil.showResource(activity,
                                R.string.err_unknown_exception);
                        LogUtil.log("loading http. e:" + e.toString());
                        e.printStackTrace();
                    }

                }
            }
            else
            {
                // 不能听
                if (!NetUtil.isNetworkAvailable(activity)) {
                    ToastUtil.show(activity,"请连接网络");
                    hideLoading();
                    return;
                }

                LogUtil.log("start loading online http video");
                try {
                    if (1 == playMode) // 只能听
                    {
                        httpMode = 21;
                    } else {
                        httpMode = 0;
                    }

                    if (positionTask == null) {
                        positionTask = new PositionTimerTask(this);
                        timer.schedule(positionTask, 1000, 1000);
                    }

                    releasePlayer();
                    createMediaPlayer();

                    String path = "";
                    if (playMode == 0) {
                        path = currentVideo.getVideoUrl();
                    } else {
                        path = currentVideo.getAudioUrl();
                    }
                    mediaPlayer
                            .setDataSource(UrlUtil.buildUrl(path));
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    if (playMode == 0) {
                        mediaPlayer.setDisplay(surfaceHolder);
                    }
                    mediaPlayer.prepareAsync();
                } catch (IllegalArgumentException e) {
                    ToastUtil.showResource(activity,
                            R.string.err_player_illegal_argument);
                    LogUtil.log("loading http. e:" + e.toString());
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    ToastUtil.showResource(activity,
                            R.string.err_player_illegal_state);
                    LogUtil.log("loading http. e:" + e.toString());
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    ToastUtil.showResource(activity,
                            R.string.err_cannot_open_url);
                    LogUtil.log("loading http. e:" + e.toString());
                    e.printStackTrace();
                } catch (SecurityException e) {
                    ToastUtil.showResource(activity,
                            R.string.err_security_exception);
                    LogUtil.log("loading http. e:" + e.toString());
                    e.printStackTrace();
                } catch (EOFException e) {
                    ToastUtil.showResource(activity,
                            R.string.err_end_of_file_exception);
                    LogUtil.log("loading http. e:" + e.toString());
                    e.printStackTrace();
                } catch (IOException e) {
                    ToastUtil.showResource(activity,
                            R.string.err_player_io_exception);
                    LogUtil.log("loading http. e:" + e.toString());
                    e.printStackTrace();
                } catch (Exception e) {
                    ToastUtil.showResource(activity,
                            R.string.err_unknown_exception);
                    LogUtil.log("loading http. e:" + e.toString());
                    e.printStackTrace();
                }
            }
		}// end if local exists

		// Updates the UI for the chosen mode. Video shows the lecture layout and flips back to
		// child 0; audio hides it, shows the next button unless the controls are hidden, and flips
		// to child 1.
		if (playMode == 0) {
			modeButton.setText("讲义");
            Drawable drawable = getBaseContext().getResources().getDrawable(R.drawable.ic_ac_bar_switch_video_selector);
            drawable.setBounds(5, 0, 30, 30);
            modeButton.setCompoundDrawables(drawable,null,null,null);
			nextButton.setVisibility(View.GONE);

			lectureLayout.setVisibility(View.VISIBLE);

			if (flipper.getDisplayedChild() == 1)
				showNextView();

		} else {
			modeButton.setText("视频");
            Drawable drawable = getBaseContext().getResources().getDrawable(R.drawable.ic_ac_bar_switch_content_selector);
            drawable.setBounds(5, 0, 30, 30);
            modeButton.setCompoundDrawables(drawable,null,null,null);
			if (!controlsHidden) {
				nextButton.setVisibility(View.VISIBLE);
			}

			lectureLayout.setVisibility(View.GONE);

			if (flipper.getDisplayedChild() == 0)
				showNextView();
		}
	}

	private void startPlayback() {
		// Only acts on a prepared player, so calling it during loading does nothing.
		if (isPrepared) {
			int start;
			try {
				// The saved position is in milliseconds and the video length is "HH:mm:ss". A
				// saved 3,700,000 ms is 3700 s, which is at least the 3600 s of "01:00:00", so
				// playback starts from 0.
				start = CourseDao.getVideoPosition(database, currentVideo.getVideoId(), cwareId,
						getUserID(),regionId,projectId);
				long totalTime = DateUtil.toSeconds(currentVideo.getVideoLength(), "HH:mm:ss");
				if (start / 1000 >= totalTime) {
					start = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				start = 0;
			}
			// A seek is made only for a position strictly between 0 and the duration, and the user
			// is told that playback resumes there.
			if (start > 0 && start < mediaPlayer.getDuration()) {
				mediaPlayer.seekTo(start);
				ToastUtil.showResource(activity, R.string.player_is_get_the_point);
			}

			// The last study time is written when none is stored, or when more than 30 minutes
			// have passed. A last time of 10:00:00 and a start at 10:45:00 give 45 minutes, so the
			// record is updated.
			String lastT = CourseDao.getLastStudyTime(database, getUserID(),
					courseId);
			String startT = DateTimeUtil.format(new Date());
			try {
				if ("".equals(lastT)) {
					CourseDao.saveLastStudyTime(database, getUserID(), courseId, classId,
							forumId,application.getProvince());
				} else {
				 	SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date dateTime2 = formatter.parse(lastT);
					Date dateTime = formatter.parse(startT);
					long diff = dateTime.getTime() - dateTime2.getTime();
					int minutes = (int) (diff / (1000 * 60));
					if (minutes > 30) {
						// 更新时间
						CourseDao.saveLastStudyTime(database, getUserID(), courseId,
								classId, forumId,application.getProvince());
					}
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
			videoTitle = currentVideo.getTitle();
			currentTimeText.setText(videoTitle);
			// start is followed by showPauseIcon, which sets isPlaying and so lets the per-second
			// tick begin its updates.
			mediaPlayer.start();
			showPauseIcon();
			hideLoading();
			showControls();
		}
	}

	final void savePosition(int pos) {
		// One row is kept per video, lecture, user, region and project. An existing row gets the
		// new millisecond position and timestamp; otherwise a row is inserted along with the
		// course id.
		if (CourseDao.hasVideoPosition(database, currentVideo.getVideoId(), cwareId,
				getUserID(),regionId,projectId)) {
			database.execSQL(
					"update COURSE_VIDEO_POSITION set position = ?, createTime = ? where vid = ? and cwId = ? and uid = ?  and regionalAreaID=? and projectID=?",
					new Object[] { pos, DateTimeUtil.format(new Date()),
							currentVideo.getVideoId(), cwareId,
							getUserID(),regionId,projectId });
		} else {
			database.execSQL(
					"insert into COURSE_VIDEO_POSITION(vid,cwId,position,uid,courseid,createTime,regionalAreaID,projectID) values(?,?,?,?,?,?,?,?)",
					new Object[] { currentVideo.getVideoId(), cwareId, pos,
							getUserID(), courseId, DateTimeUtil.format(new Date()),regionId,projectId });
		}

	}

	final void resetState() {
		// The study time is saved first, while isPrepared is still true; saveStudyTime writes
		// nothing once it is cleared. saveStudyTime also sets dataLoaded and hasTimeNodes, and the
		// lines below set them back to false.
		saveStudyTime();
		completed = false;
		autoPlay = false;
		isPrepared = false;
		wasStopped = false;
		dataLoaded = false;
		hasTimeNodes = false;
		lastNodeId = "";
		pendingStudyTime = 0;
	}

	final void updateProgress(int i) {
		// Values of 0 or less and values at or past the maximum, which is the duration in
		// milliseconds, leave the bar unchanged.
		if (i > 0 && i < progressBar.getMax())
			progressBar.setProgress(i);
	}

	final void showNextView() {
		// The animations are set before each flip, so both directions slide the same way.
		flipper.setInAnimation(inAnimation);
		flipper.setOutAnimation(outAnimation);
		flipper.showNext();
	}

	final void seekTo(int i) {
		// Positions of 0 or less and positions at or past the end are ignored. A rewind at 4 s
		// gives -6000 and leaves playback where it is.
		if (i > 0 && i < mediaPlayer.getDuration())
			mediaPlayer.seekTo(i);
	}

	final String getNodeId(int time) {
		// Takes seconds and returns the id of the first node whose start <= time < end. A node
		// with end 0 matches any time once the loop reaches it. With nodes a 0-60 and b 60-0, time
		// 30 gives a and time 90 gives b. When no nodes are loaded or none match, the result is an
		// empty string.
		if (hasTimeNodes && timeNodes != null) {
			Iterator it = timeNodes.iterator();
			while (it.hasNext()) {
				TimeNode cwNode = (TimeNode) it.next();
				int startTime = cwNode.getStart();
				int endTime = cwNode.getEnd();
				if ((time >= startTime && time < endTime) || (endTime == 0)) {
					return cwNode.getId();
				}
			}
		}
		return "";
	}

	final void showControls() {
		// Controls are shown only when they are hidden and no seek-bar drag is under way, whether
		// playing or not. The slide animations' listeners make the bars visible when they finish.
		if (controlsHidden && isPlaying) {
			if (isSeeking) {
				return;
			} else {
				controlsHidden = false;
				nextButton.setVisibility(View.VISIBLE);
				toolBar.startAnimation(bottomSlideOut);
				controlBar.startAnimation(topSlideOut);
			}
			return;
		} else if (controlsHidden && !isSeeking) {
			controlsHidden = false;
			nextButton.setVisibility(View.VISIBLE);
			toolBar.startAnimation(bottomSlideOut);
			controlBar.startAnimation(topSlideOut);
		}

	}

	private static String padTwoDigits(int num) {
		// Pads 0 to 9 with a leading zero; other values, negative ones included, are returned as
		// they are.
		if (num >= 0 && num < 10)
			return "0" + Integer.toString(num);
		else
			return "" + num;
	}

	public static String formatTime(int time) {
		// Turns seconds into mm:ss, or into hh:mm:ss from one hour upward. 125 gives "02:05", and
		// 3725 gives 62 minutes, so "01:02:05". 360000 s is 100 hours, which is capped to
		// "99:59:59", and values of 0 or less give "00:00".
		if (time <= 0)
			return "00:00";
		int hour = 0, minute = time / 60;
		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
			if (hour > 99) {
				return "99:59:59";
			} else {
				int second = time - hour * 3600 - minute * 60;
				return padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":"
						+ padTwoDigits(second);
			}
		} else {
			int second = time % 60;
			return padTwoDigits(minute) + ":" + padTwoDigits(second);
		}
	}

	final void hideControls() {
		// Besides hiding the bars, this posts PLAYER_CONTROL_DISMISS 8 s later. If the controls
		// have been shown again by then and playback is running with no drag, the handler hides
		// them again.
		if (!controlsHidden) {
			controlsHidden = true;
			nextButton.setVisibility(View.GONE);
			toolBar.startAnimation(bottomSlideIn);
			controlBar.startAnimation(topSlideIn);
			uiHandler.sendEmptyMessageDelayed(PLAYER_CONTROL_DISMISS, 8000);
		}
	}

	private void saveStudyTime() {
		// If a decrypted local copy exists, its first 1024 bytes are overwritten with zeros and
		// the path is cleared, so the next call skips this step.
		if (tempFilePath != null) {
			try {
				File file = new File(tempFilePath);
				if (file.exists() && file.canWrite() && file.isFile()) {
					RandomAccessFile rf = new RandomAccessFile(file, "rw");
					rf.seek(0);
					rf.write(new byte[1024]);
					rf.close();
					tempFilePath = null;
				}
			} catch (FileNotFoundException fnfe) {
				fnfe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Study time is written only for a prepared player with a current video.
		if (isPrepared && currentVideo != null) {
			long previousStudyTime = 0;
			try {
				String newID = currentVideo.getVideoId();
				String newCwareID = cwareId;
				int newStudyTime = pendingStudyTime;
				String newUserID = getUserID();
				String newCouseID = courseId;
				String newClassID = classId;
				String newForumI = forumId;
				String newProvince = application.getProvince();
				long newDate = startTime;
				// Rows are keyed by createTime (startTime), region, project and user, not by
				// video. A found row with 120 s and 45 pending seconds becomes 165.
				Cursor studycursor = database
						.query("new_study_time",
								new String[] { "studyTime" },
								"createTime=? and regionalAreaID=? and projectID=? and uid=?",
								new String[] { String.valueOf(newDate), regionId,projectId, newUserID },
								null, null, null);

				if (studycursor.moveToNext()) {
					previousStudyTime = studycursor.getLong(studycursor
							.getColumnIndex("studyTime"));
				}
				studycursor.close();
				// When no row with a non-zero studyTime is found, a new one is inserted with
				// isUpdate 0.
				if (previousStudyTime != 0) {
					ContentValues values = new ContentValues();
					values.put("studyTime", previousStudyTime
							+ newStudyTime);
					database
							.update("new_study_time",
									values,
									"createTime=? and regionalAreaID=? and projectID=? and uid=?",
									new String[] { String.valueOf(newDate), regionId,projectId,
											newUserID });
				} else {

					// 应该插入
					database.execSQL(
							"insert into new_study_time(videoID,cwID,studyTime,uid,createTime,courseid,classid,forumID,province,isUpdate,regionalAreaID,projectID) values(?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { newID, newCwareID, newStudyTime,
									newUserID, newDate, newCouseID, newClassID,
									newForumI, newProvince, 0, regionId,projectId });
				}

				// The counter is cleared only after a successful write, so seconds from a failed
				// write are kept for the next save.
				pendingStudyTime = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The position is saved separately, so a failed study-time write still records
				// where playback stopped.
				savePosition(lastPosition);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.log("update COURSE_CWARE position failed. e: "
						+ e.toString());
			}
		}

		// These flags are set whether anything was saved or not. dataLoaded and hasTimeNodes are
		// set to true here, which keeps onPrepared from starting the network loader unless
		// resetState clears them again.
		controlsHidden = false;
		isPlaying = false;
		isSeeking = false;
		dataLoaded = true;
		hasTimeNodes = true;
		hideLoading();
	}

	final void releasePlayer() {
		// stop comes before release, and the field is nulled so that createMediaPlayer builds a
		// new player next time.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	final void exitPlayer() {
		// The study time and position are saved before the player is released and the activity
		// finishes.
		resetState();
		releasePlayer();
		releaseWakeLock();
		finish();
	}

	final void selectCurrentVideo() {
		// An index outside the list leaves currentVideo as it was.
		if (videos != null && index >= 0 && index < videos.size()) {
			currentVideo = (VideoItem) videos.get(index);
		}
	}

	private void createMediaPlayer() {
		// A player is created only when none exists, and this activity is registered for every
		// callback it uses.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
		}
	}

	final void showPauseIcon() {
		// isPlaying is set alongside the icon, so the flag and the button always change together.
		isPlaying = true;
		playButton.setBackgroundResource(R.drawable.ic_ac_bar_big_pause_selector); // 更新暂停图标；
	}

	final void showPlayIcon() {
		isPlaying = false;
		playButton.setBackgroundResource(R.drawable.ic_ac_bar_big_play_selector); // 更新播放图标；
	}

	private void releaseWakeLock() {
		// The lock is released once and then nulled, so repeated calls from exit and onDestroy do
		// no harm.
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	final void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE); // 显示加载框；
	}

	private void hideLoading() {
		loadingLayout.setVisibility(View.GONE); // 隐藏加载框；
	}

	private void loadLocalVideo() {
		// Loads the notes and the video from the download folder recorded for this lecture and
		// video.
		String key;
		LogUtil.log("start loading local video");
		String lecturePath = CourseDao.getDownloadPath(database, cwareId,
				currentVideo.getVideoId(), regionId,projectId, getUserID());
		File paperFile = new File(lecturePath, "paper.xml");
		File cwNodeFile = new File(lecturePath, "timepoint.xml");
		try {
			// paper.xml is decrypted with the device key. When the result is not null, it is
			// handed to the notes view 3 s later through PLAYER_CONTENT_PREPARED.
			InputStream fis = new FileInputStream(paperFile);
			String contentStr = StreamUtil.readString(fis);
			// 1. 首先读出key 2.处理content 3.放到paperView里
			String keyStr = DeviceUtil.getDeviceKey(this);
			paperContent = CipherUtil.decryptText(keyStr, contentStr);
			if (paperContent != null) {
				uiHandler.sendEmptyMessageDelayed(
						PLAYER_CONTENT_PREPARED, 3000);
				dataLoaded = true;
			}
			fis.close();
			// timepoint.xml supplies the time nodes. A failure anywhere in this block is only
			// logged, and the video is still loaded.
			InputStream is = new FileInputStream(cwNodeFile);
			parseTimeNodes(is);
			hasTimeNodes = true;
			is.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		File datafile = new File(lecturePath, "videofile.dat");
		File videofile = new File(lecturePath, "videofile.mp4");
		// The path is recorded before decryption, so that saveStudyTime and the failure branch
		// below can find the file.
		tempFilePath = videofile.getAbsolutePath();
		try {
			RandomAccessFile videoOutput = new RandomAccessFile(videofile, "rwd");

			key = DeviceUtil.getDeviceKey(this);
			// videofile.dat is decrypted into videofile.mp4 using the device code and key, and the
			// mp4 is then played from disk.
			CipherUtil.decryptFile(datafile, videoOutput, DeviceUtil.getDeviceCode(this), key);
			mediaPlayer.setDataSource(tempFilePath);
			mediaPlayer
					.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if (playMode == 0) {
				mediaPlayer.setDisplay(surfaceHolder);
			}
			// Unlike the streaming path, the local file is prepared synchronously on the calling
			// thread.
			mediaPlayer.prepare();
		} catch (Exception e) {
			LogUtil.log(e.toString());
			e.printStackTrace();
			// If the decrypted file never appeared, the download record is deleted and the player
			// exits, telling the user to download again. In every failure case the study-second
			// counter is cancelled.
			File tempFile = new File(tempFilePath);
			if (!tempFile.exists()) {
				Toast.makeText(activity, "视频丢失，请重新下载!", Toast.LENGTH_LONG).show();
				CourseDao.deleteDownload(database, cwareId,
						((VideoItem) videos.get(index)).getVideoId(), regionId,projectId, getUserID());
				exitPlayer();

			}
			if (positionTask != null) {
				positionTask.cancel();
				positionTask = null;
			}

		}

	}

	final void cancelTimers() {
		// Called from onDestroy. Once cancelled, a Timer cannot schedule tasks again.
		if (positionTask != null) {
			positionTask.cancel();
			positionTask = null;
		}
		if (uiTask != null) {
			uiTask.cancel();
			uiTask = null;
		}
		// purge drops the cancelled tasks; cancel ends the timer thread.
		if (timer != null) {
			timer.purge();
			timer.cancel();
		}
	}

	final String getUserID() {
		// Uses the application's uid when set. Otherwise it falls back to the stored student
		// info's uid and caches it back in the application. If both are missing, the result may be
		// null or empty.
		String uid = application.getUid();
		if (uid == null || "".equals(uid)) {
			if (userInfo != null && userInfo.getUid() != null
					&& !"".equals(userInfo.getUid())) {
				uid = userInfo.getUid();
				application.setUid(uid);
			}
		}

		return uid;

	}

	@Override
	public final void seekToNode(String cwNodeID) {
		isSeeking = false;
		if (isPrepared && isPlaying) {
			try {
				int position = 0;
				if (hasTimeNodes && timeNodes != null) {
					Iterator it = timeNodes.iterator();
					while (it.hasNext()) {
						TimeNode cwNode = (TimeNode) it.next();
						if (cwNode.getId().equals(cwNodeID)) {
							position = cwNode.getStart();
							break;
						}
					}
				}
				// Node starts are in seconds and the player works in milliseconds. An unknown node
				// id leaves position at 0, and both seekTo and updateProgress ignore 0, so nothing moves.
				position = position * 1000;
				seekTo(position);
				updateProgress(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Message codes for PlayerHandler. They must not collide with the codes declared further down.
	 */
	final static int PLAYER_CONTROL_DISMISS = 1,
			QUESTION_FRESH_UI = 2, PLAYER_CONTENT_PREPARED = 5;
	/**
	 * Created at the end of onCreate. UiTimerTask checks it for null because the timer starts
	 * earlier.
	 */
	Handler uiHandler;

	public final void loadQuestion(int questionId) { //从数据库加载题目信息 更新UI
		// 加载一个题目
		answerState = 0;
		answered = false;
		resultText.setVisibility(View.GONE);
		answerMap = new HashMap();
		// The integer id is joined straight into the SQL. The columns are read by position, in the
		// order of the select list.
		String sql = "select TID,TClass,TContent,TAnswer,TAnaly,TSelNum,PointTitle,ForumID,PointNum from QUESTIONS where TID ="
				+ questionId;
		Cursor cursor = database.rawQuery(sql, null);
		Question question = new Question();
		if (cursor.moveToNext()) {
			question.setQuestionId(cursor.getString(0));
			question.setQuestionType(cursor.getString(1));
			question.setContent(cursor.getString(2));
			question.setAnswer(cursor.getString(3));
			question.setAnalysis(cursor.getString(4));
			question.setOptionCount(cursor.getString(5));
			question.setPointTitle(cursor.getString(6));
			question.setForumId(cursor.getString(7));
			question.setPointNum(cursor.getString(8));
		}
		cursor.close();
		currentQuestion = question;
		//更新UI

		titleText.setText("“" + currentQuestion.getPointTitle() + "”知识点测验");
		// Type "1" is single choice, "2" multiple choice and "3" true/false. This label is the
		// only difference between the first two here.
		if (currentQuestion.getQuestionType().equals("1")) {
			typeText.setText("单选题");
            typeText.invalidate();
		} else if (currentQuestion.getQuestionType().equals("2")) {
			typeText.setText("多选题");
            typeText.invalidate();
        } else if (currentQuestion.getQuestionType().equals("3")) {
			typeText.setText("判断题");
            typeText.invalidate();
        }

		contentText.setText(Html.fromHtml(currentQuestion.getContent()));
		String[] answerStr = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
				"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
				"W", "X", "Y", "Z" };
		String[] judgeStr = { "正确", "错误" };
		// 选择题，判断题的选项
		int optionCount = Integer.valueOf(currentQuestion.getOptionCount());
		// Options are appended to the list, and showQuestion replaces it with an empty one before
		// each call.
		if (!"3".equals(currentQuestion.getQuestionType()))
	    { //单选题和多选题

		// 构建选项数据
		for (int i = 0; i < optionCount; i++) {
			QuestionOption option = new QuestionOption();
			option.setIndex(i);
			option.setName(answerStr[i]);
			option.setText("");
			option.setState(0);

			options.add(option);
		    }
        }

		else//判断题，选项的设置时特殊的
		{
			// A true/false question always gets exactly two options, in the order true, false.
			for (int i = 0; i < 2; i++)
			{
				QuestionOption option = new QuestionOption();
				option.setIndex(i);
				option.setName(judgeStr[i]);
				option.setText("");
				option.setState(0);

				options.add(option);
			}
		}


		// State 3 marks a picked option. answerMap was just replaced, so every option starts at 0
		// here.
		for (int i = 0; i < options.size(); i++)
		{
			QuestionOption eachOption = (QuestionOption) options
					.get(i);
			if (answerMap.get(questionId) != null)
			{
				ArrayList arrayList = (ArrayList) answerMap
						.get(questionId);
				if (arrayList.contains(i)) {
					eachOption.setState(3);
				} else {
					eachOption.setState(0);
				}
			} else {
				eachOption.setState(0);
			}

		}
		// The adapter is rebuilt for the new list, and QUESTION_FRESH_UI then shows the quiz
		// layer.
		optionAdapter = new OptionAdapter(this, options);
		optionList.setAdapter(optionAdapter);
		uiHandler.sendEmptyMessage(QUESTION_FRESH_UI);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// startTime is renewed so that the next video's study seconds go to a new new_study_time
		// row.
		completed = true;
		startTime = System.currentTimeMillis();
		if (isPrepared) {
			// If another video follows, the study time is saved, the index advances, and the next
			// item loads in the starting type with the local copy preferred. On the last video, a
			// toast is shown.
			if (index < videos.size() - 1) {
				resetState();
				index++;
				selectCurrentVideo();
				if (currentVideo != null) {
					playMode = videoType;
					preferLocal = true;
					loadVideo();
				}
			} else {
				ToastUtil.showLong(activity, "已是最后一节");
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loading view and mode button are looked up first, so they can be set up before the
		// rest of the views.
		setContentView(R.layout.activity_player);

		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		modeButton = (Button) findViewById(R.id.button_mode);

        AppConfig.getInstance();
        // A saved play mode of 0 gives the mode button its video icon.
        int savedPlayMode = AppConfig.getPlayMode();
        if(savedPlayMode == 0)
        {
            Drawable drawable = getBaseContext().getResources().getDrawable(R.drawable.ic_ac_bar_switch_video_selector);
            drawable.setBounds(5, 0, 30, 30);
            modeButton.setCompoundDrawables(drawable,null,null,null);
            modeButton.setText("视频");
        }
        else
        {
            modeButton.setText("讲义");
            Drawable drawable = getBaseContext().getResources().getDrawable(R.drawable.ic_ac_bar_switch_content_selector);
            drawable.setBounds(5, 0, 30, 30);
            modeButton.setCompoundDrawables(drawable,null,null,null);
        }

		showLoading();
		// 获取一个键盘的锁
		keyguardLock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE))
				.newKeyguardLock(getLocalClassName());

		// 获取电话服务,然后注册一个监听器，监听电话
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Calls pause playback and resume it afterwards; onDestroy unregisters the listener.
		telephonyManager.listen(phoneListener = new PhoneListener(this), PhoneStateListener.LISTEN_CALL_STATE);

		// A bright-screen wake lock keeps the display on during playback and is acquired once.
		// releaseWakeLock frees it on exit and in onDestroy.
		if (wakeLock == null) {
			PowerManager powermanager = (PowerManager) getSystemService(POWER_SERVICE);
			wakeLock = powermanager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, getLocalClassName());
			wakeLock.acquire();
		}
		// 获取数据库
		database = DatabaseHelper.getDatabase();
		// 拿到application
		application = (ModelApplication) getApplicationContext();
		Bundle bundle = getIntent().getExtras();
		// The extras carry the start index, lecture id, course, class and forum ids, the play type
		// and the serialized video list.
		index = bundle.getInt("index");
		cwareId = bundle.getString("cwID");
		cwareUrl = bundle.getString("cwareUrl");

		courseId = bundle.getString("courseid");
		classId = bundle.getString("classid");
		forumId = bundle.getString("forumID");
		videoType = bundle.getInt("type");
		videos = (List) bundle.getSerializable("videos");
		AppConfig.getInstance();
		regionId = AppConfig.getValue("regionAreaID");
		AppConfig.getInstance();
		projectId = AppConfig.getValue("projectID");


		activity = this;
		application = (ModelApplication) getApplicationContext();
		// The starting play mode comes from the intent type, and onCompletion and the next button
		// reset to it.
		playMode = videoType;
		// The node list must exist before any parse appends to it.
		timeNodes = new ArrayList();

		// currentVideo has to be set before surfaceCreated triggers loading.
		selectCurrentVideo();

		timer = new Timer();
		uiTask = new UiTimerTask(this);
		// The UI tick runs after 1 s and then every 1 s on the timer thread.
		timer.schedule(uiTask, 1000, 1000);
		Display disp = getWindowManager().getDefaultDisplay();
		// The screen size is kept for the fit-to-screen scaling in onVideoSizeChanged.
		screenWidth = disp.getWidth();
		screenHeight = disp.getHeight();
		// The stored student info is the fallback for the user id and the download right.
		userInfo = CourseDao.getStudentInfo(database);

		paperView = new Paper(activity);
		lectureLayout = (LinearLayout) findViewById(R.id.student_notes_layout);
		controlBar = (RelativeLayout) findViewById(R.id.player_header);
		backButton = (Button) findViewById(R.id.button_back);
		toolBar = (LinearLayout) findViewById(R.id.player_footer);
		playButton = (ImageButton) findViewById(R.id.button_play);
		currentTimeText = (TextView) findViewById(R.id.text_current_time);
		durationText = (TextView) findViewById(R.id.text_duration);
		timeText = (TextView) findViewById(R.id.text_title);
		progressBar = (SeekBar) findViewById(R.id.progress_bar);
		tagText = (TextView) findViewById(R.id.top_test_tag);
		testButton = (Button) findViewById(R.id.player_test_button);//集成点测试按钮
		nextButton = (Button) findViewById(R.id.button_next);
		rewindButton = (ImageButton) findViewById(R.id.button_backward);
		forwardButton = (ImageButton) findViewById(R.id.button_forward);
		flipper = (ViewFlipper) findViewById(R.id.contentViews);
		surfaceView = (SurfaceView) findViewById(R.id.video_surface);
		paperContainer = (LinearLayout) findViewById(R.id.notes_container);
		paperContainer.addView(paperView);
		gestureDetector = new GestureDetector(this);
		// The control bars slide 80 px vertically over 500 ms. The top bar moves up and the bottom
		// bar moves down.
		topSlideIn = new TranslateAnimation(0, 0, -80, 0);
		topSlideIn.setDuration(500);
		topSlideOut = new TranslateAnimation(0, 0, 0, -80);
		topSlideOut.setDuration(500);
		bottomSlideIn = new TranslateAnimation(0, 0, 80, 0);
		bottomSlideIn.setDuration(500);
		bottomSlideOut = new TranslateAnimation(0, 0, 0, 80);
		bottomSlideOut.setDuration(500);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// PUSH_BUFFERS is the surface type MediaPlayer needs on older Android versions.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		inAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		outAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_out);

		// 4种答题情况
		firstIcon = (ImageView) findViewById(R.id.firstIcon);
		secondIcon = (ImageView) findViewById(R.id.secondIcon);
		thirdIcon = (ImageView) findViewById(R.id.thirdIcon);
		fourthIcon = (ImageView) findViewById(R.id.fourthIcon);
		// 质疑标题
		titleText = (TextView) findViewById(R.id.dailog_title);
		// 质疑结果
		resultText = (TextView) findViewById(R.id.answer_result_textview);
		// 质疑类型
		typeText = (TextView) findViewById(R.id.question_type_textview);
		// 质疑内容
		contentText = (TextView) findViewById(R.id.question_content_textview);

		// 答题界面
		testLayer = (RelativeLayout) findViewById(R.id.testLayer);
		questionLayout = (LinearLayout) findViewById(R.id.showbutton_layer);
		questionButton = (ImageView) findViewById(R.id.showQuestion_button);
		// 分享的标志
		shareIcon = (ImageView) findViewById(R.id.shareIcon);
		// 选项列表
		optionList = (ListView) activity.findViewById(R.id.option_listview);
		// 答案提示
		hintText = (TextView) findViewById(R.id.answer_hint_textview);
		headerBar = (RelativeLayout) findViewById(R.id.player_header);

		playButton.setOnClickListener(playClick);
		questionButton.setOnClickListener(questionClick);
		optionList.setOnItemClickListener(itemClick);
		testButton.setOnClickListener(testClick);
		nextButton.setOnClickListener(nextClick);
		progressBar.setOnSeekBarChangeListener(seekBarListener);
		backButton.setOnClickListener(backClick);
		modeButton.setOnClickListener(modeClick);
		rewindButton.setOnClickListener(rewindClick);
		forwardButton.setOnClickListener(forwardClick);
		surfaceView.setOnTouchListener(surfaceTouchListener);
		// The flipper's touches go to the gesture detector through onTouch.
		flipper.setOnTouchListener(this);
		paperView.setOnSyncPlayerListener(this);
		// Each animation's listener shows or hides its own bar when the animation ends.
		topSlideOut.setAnimationListener(new SlideOutListener(this.controlBar));
		topSlideIn.setAnimationListener(new SlideInListener(this.controlBar));
		bottomSlideOut.setAnimationListener(new SlideOutListener(this.toolBar));
		bottomSlideIn.setAnimationListener(new SlideInListener(this.toolBar));


		firstIcon.setOnClickListener(new FirstIconClickListener(this));
		secondIcon.setOnClickListener(new SecondIconClickListener(this));
		thirdIcon.setOnClickListener(new ThirdIconClickListener(this));
		fourthIcon.setOnClickListener(new FourthIconClickListener(this));

		// The handler is bound to the main looper, so messages from the loader thread and the
		// timer are handled on the UI thread.
		uiHandler = new PlayerHandler(this);

		// 注册屏幕检测器，监听屏幕解锁
		screenReceiver = new ScreenActionReceiver(this);
		IntentFilter screenfilter = new IntentFilter();
		screenfilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenfilter.addAction(Intent.ACTION_SCREEN_ON);
		screenfilter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(screenReceiver, screenfilter);

		// 监听网络的变化
		networkReceiver = new NetWorkActionReceiver(this);
		IntentFilter networkFilter =new IntentFilter();
		networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, networkFilter);

		// 监听头戴式耳机的变化
		headsetReceiver = new HeadsetPlugReceiver(this);
		IntentFilter headsetFilter =new IntentFilter();
		headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetReceiver, headsetFilter);

		// 获取系统时间
		startTime = System.currentTimeMillis();
		// 先获取专业的名字，来判断是否应该显示集成点测试
		if ("1".equals(projectId)) {
			tagText.setVisibility(View.VISIBLE);
		} else if ("2".equals(projectId)) {
			tagText.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void onDestroy() {
		LogUtil.log("destory player.");
		// The study time is saved before the player is released. Then the wake lock, timers, phone
		// listener and receivers are let go before super.onDestroy.
		resetState();
		releasePlayer();
		releaseWakeLock();
		cancelTimers();
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		// 注销屏幕关闭的广播
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
		}
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
		if (headsetReceiver != null) {
			unregisterReceiver(headsetReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The toast is chosen by error type, and the last position is saved so that the next start
		// resumes there.
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			ToastUtil.show(activity,"网速太慢，加载失败了");
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			ToastUtil.showResource(activity, R.string.err_bad_file);
			break;
		default:
			ToastUtil.showResource(activity, R.string.play_error);
			break;
		}
		try {
			savePosition(lastPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// The loading layer follows MediaPlayer's buffering start and end reports.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			showLoading();
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			hideLoading();
			break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu hides the controls only outside a quiz. Back is refused during a quiz and exits
		// otherwise. Other keys get the default handling.
		if (!testMode && keyCode == KeyEvent.KEYCODE_MENU) {
			hideControls();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (testMode){
				ToastUtil.show(activity,"请完成测试后点击继续学习！");
			}
			else {
				exitPlayer();
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	protected void onPause() {
		hideControls();
		// The keyguard is re-enabled on pause and disabled again in onResume.
		keyguardLock.reenableKeyguard();
		super.onPause();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// 更新总时长信息,更新进度条
		int total = mediaPlayer.getDuration();
		durationText.setText(TimeUtil.formatTime(total / 1000).substring(3));
		progressBar.setMax(total);
		// isPrepared must be set before startPlayback, which does nothing without it.
		isPrepared = true;
		startPlayback();
		// Notes and nodes are fetched over the network when the time nodes are missing, or when
		// the notes are missing and a network is available.
		if (!hasTimeNodes || (!dataLoaded && NetUtil.isNetworkAvailable(activity))) {
			new Thread(new CwareDataLoader(uiHandler, getUserID(), cwareId, timeNodes, currentVideo
					.getVideoId(), currentVideo.getChapterId(), application.getSid(),courseId))
					.start();
		}

	}

	@Override
	protected void onResume() {
		keyguardLock.disableKeyguard();
		super.onResume();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Finishing a seek always leaves playback running, even if it was paused.
		if (!isPlaying) {
			mediaPlayer.start();
			showPauseIcon();
		}
		hideLoading();
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// The player is released when the activity stops. isPrepared stays true here, so
		// wasStopped is what makes the next surfaceCreated call loadVideo instead of initPlayback,
		// which would start the released player.
		if (isPrepared && mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			showPlayIcon();
		}

		// A prepared player has its study time and position saved. Otherwise the flags are just
		// reset, which saves nothing while isPrepared is false.
		if (isPrepared) {
			saveStudyTime();
		} else {
			resetState();
		}
		wasStopped = true;
		super.onStop();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// Scales the video to fit the screen and keep its aspect. On a 1280x720 screen (ratio
		// 1.78), a 640x480 video (ratio 1.33) is limited by height: it scales by 720/480 = 1.5 to
		// 960x720.
		float screenRatio = (float) screenWidth / screenHeight;
		float widthScale = (float) screenWidth / width;
		float heightScale = (float) screenHeight / height;
		int targetWidth, targetHeight;
		if (screenRatio > (float) width / height) {
			// 按高度缩放：margin+height+margin=screenHeight
			targetWidth = (int) (width * heightScale);
			targetHeight = (int) (height * heightScale);
		} else {
			// 按宽度缩放：margin+height+margin=screenWidth
			targetWidth = (int) (width * widthScale);
			targetHeight = (int) (height * widthScale);
		}
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		lp.width = targetWidth;
		lp.height = targetHeight;
		surfaceView.setLayoutParams(lp);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Loading waits while a quiz is open. After onStop, a full loadVideo runs; otherwise
			// initPlayback starts or loads as needed.
			if (!testMode) {
				if (wasStopped) {
					wasStopped = false;
					loadVideo();
				} else {
					initPlayback();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	// ---- The helper classes this screen creates (listeners, timers, receivers, handler, loader).

	/** Play/pause; before the media is ready it (re)starts loading. */
	static class PlayClickListener implements View.OnClickListener {
		private final Player player;

		PlayClickListener(Player player) {
			this.player = player;
		}

		@Override
		public void onClick(View v) {
			// Before preparation completes, a tap starts loading instead of toggling pause.
			if (!player.isPrepared) {
				player.initPlayback();
			} else if (player.isPlaying) {
				player.mediaPlayer.pause();
				player.showPlayIcon();
			} else {
				player.mediaPlayer.start();
				player.showPauseIcon();
			}
		}
	}

	/** The point test button: the quiz of the video's first knowledge point. */
	static class TestClickListener implements View.OnClickListener {
		private final Player player;

		TestClickListener(Player player) {
			this.player = player;
		}

		@Override
		public void onClick(View v) {
			// The quiz uses the first knowledge point of the current video; a video with no points
			// does nothing.
			if (player.knowledgePoints != null && player.knowledgePoints.size() > 0) {
				player.pointId = String.valueOf(player.knowledgePoints.get(0));
				player.uiHandler.sendEmptyMessage(SHOW_QUESTION);
			}
		}
	}

	/** The next video of the list, as on completion. */
	static class NextClickListener implements View.OnClickListener {
		private final Player player;

		NextClickListener(Player player) {
			this.player = player;
		}

		@Override
		public void onClick(View v) {
			// Unlike onCompletion, startTime is kept, so the next video's seconds add to the same
			// study row.
			if (player.index < player.videos.size() - 1) {
				player.resetState();
				player.index++;
				player.selectCurrentVideo();
				player.playMode = player.videoType;
				player.preferLocal = true;
				player.loadVideo();
			} else {
				ToastUtil.showLong(player, "已是最后一节");
			}
		}
	}

	/** Leaves the player, saving first; not while a quiz is open. */
	static class BackClickListener implements View.OnClickListener {
		private final Player player;

		BackClickListener(Player player) {
			this.player = player;
		}

		@Override
		public void onClick(View v) {
			if (player.testMode) {
				ToastUtil.show(player, "请完成测试后点击继续学习！");
			} else {
				player.exitPlayer();
			}
		}
	}

	/** Switches between the video and the lecture notes. */
	static class ModeClickListener implements View.OnClickListener {
		private final Player player;

		ModeClickListener(Player player) {
			this.player = player;
		}

		@Override
		public void onClick(View v) {
			// The label is chosen from the child shown before the flip.
			player.modeButton.setText(player.flipper.getDisplayedChild() == 0 ? "视频" : "讲义");
			player.showNextView();
		}
	}

	/** 10 s back. */
	static class RewindClickListener implements View.OnClickListener {
		private final Player player;

		RewindClickListener(Player player) {
			this.player = player;
		}

		@Override
		public void onClick(View v) {
			if (player.isPrepared) {
				// A target below zero is ignored by seekTo, so rewinding within the first 10 s
				// does nothing.
				int position = player.mediaPlayer.getCurrentPosition() - 10000;
				player.seekTo(position);
				player.updateProgress(position);
			}
		}
	}

	/** 10 s on. */
	static class ForwardClickListener implements View.OnClickListener {
		private final Player player;

		ForwardClickListener(Player player) {
			this.player = player;
		}

		@Override
		public void onClick(View v) {
			if (player.isPrepared) {
				// A target at or past the end is ignored by seekTo, so playback stays where it is.
				int position = player.mediaPlayer.getCurrentPosition() + 10000;
				player.seekTo(position);
				player.updateProgress(position);
			}
		}
	}

	/** Dragging shows the time; letting go plays from there. */
	static class ProgressChangeListener implements SeekBar.OnSeekBarChangeListener {
		private final Player player;

		ProgressChangeListener(Player player) {
			this.player = player;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags rewrite the time text here; the per-second tick rewrites it from the
			// actual position.
			if (fromUser) {
				player.timeText.setText(TimeUtil.formatTime(progress / 1000).substring(3));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// While isSeeking is true, showControls and the delayed auto-hide leave the bars
			// alone.
			player.isSeeking = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			player.isSeeking = false;
			// The bar's progress is in milliseconds, so it can be passed to seekTo directly.
			if (player.isPrepared) {
				player.seekTo(seekBar.getProgress());
			}
		}
	}

	/** A touch on the video shows or hides the controls. */
	static class SurfaceTouchListener implements View.OnTouchListener {
		private final Player player;

		SurfaceTouchListener(Player player) {
			this.player = player;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN toggles the controls. Returning true consumes the whole gesture.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (player.controlsHidden) {
					player.showControls();
				} else {
					player.hideControls();
				}
			}
			return true;
		}
	}

	static class UpdateRunnable implements Runnable {
		private final Player player;

		UpdateRunnable(Player player) {
			this.player = player;
		}

		@Override
		public void run() {
			updatePlayProgress(player);
		}
	}

	/** Picks an option: one for single choice and true/false, toggled for multiple choice. */
	static class OptionItemClickListener implements AdapterView.OnItemClickListener {
		private final Player player;

		OptionItemClickListener(Player player) {
			this.player = player;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Picks cannot change once the answer is submitted.
			if (player.answered) {
				return;
			}
			ArrayList picked = (ArrayList) player.answerMap.get(player.questionId);
			if (picked == null) {
				picked = new ArrayList();
				player.answerMap.put(player.questionId, picked);
			}
			// Multiple choice toggles the tapped index; the other types replace the pick. remove
			// takes an Integer so it removes the value, not the item at that index. Picks 0, 2, 0
			// leave [2].
			if ("2".equals(player.currentQuestion.getQuestionType())) {
				if (picked.contains(position)) {
					picked.remove(Integer.valueOf(position));
				} else {
					picked.add(position);
				}
			} else {
				picked.clear();
				picked.add(position);
			}
			// Picked options show state 3 and all others 0. The hint is hidden because a choice
			// now exists.
			for (int i = 0; i < player.options.size(); i++) {
				((QuestionOption) player.options.get(i)).setState(picked.contains(i) ? 3 : 0);
			}
			player.hintText.setVisibility(View.GONE);
			player.optionAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Submits the picked answer: the result and analysis show and the answer is saved for upload
	 * (EXAMUPLOAD). Nothing picked: a hint.
	 */
	static class QuestionClickListener implements View.OnClickListener {
		private final Player player;

		QuestionClickListener(Player player) {
			this.player = player;
		}

		@Override
		public void onClick(View v) {
			if (player.answered) {
				return;
			}
			// Submitting with nothing picked only shows a hint, and the question stays open.
			ArrayList picked = (ArrayList) player.answerMap.get(player.questionId);
			if (picked == null || picked.isEmpty()) {
				player.hintText.setText("请选择答案后提交");
				player.hintText.setVisibility(View.VISIBLE);
				return;
			}
			StringBuilder answer = new StringBuilder();
			// The answer string is built in option order from the picked indexes, with true and
			// false mapped to Y and N. Picks [2,0] give "AC", which counts as right when the
			// stored answer is exactly "AC".
			for (int i = 0; i < player.options.size(); i++) {
				if (picked.contains(i)) {
					String name = ((QuestionOption) player.options.get(i)).getName();
					answer.append(name.equals("正确") ? "Y" : name.equals("错误") ? "N" : name);
				}
			}
			boolean right = answer.toString().equals(player.currentQuestion.getAnswer());
			showAnswerResult(player);
			player.answerState = right ? 1 : 2;
			player.hasTested = true;
			ToastUtil.show(player, right ? "回答正确" : "回答错误");
			// The result is stored with the question, the user, a 1 or 0 flag, the formatted play
			// time, the province, the course, the point, the region and the project.
			EducationDao.insertExamUpload(player.currentQuestion, player.getUserID(), right ? "1" : "0",
					TimeUtil.formatTime(player.lastPosition / 1000), player.application.getProvince(),
					player.courseId, player.pointId, player.regionId, player.projectId);
		}
	}

	/** Continue: the quiz closes and playback goes on. */
	static class FirstIconClickListener implements View.OnClickListener {
		private final Player player;

		FirstIconClickListener(Player player) {
			this.player = player;
		}

		@Override
		public void onClick(View v) {
			// Closes the quiz and resumes playback.
			player.closeQuestion();
		}
	}

	/** Again: another question of the same point. */
	static class SecondIconClickListener implements View.OnClickListener {
		private final Player player;

		SecondIconClickListener(Player player) {
			this.player = player;
		}

		@Override
		public void onClick(View v) {
			// Draws again from the same point's questions, so the same question can come up twice.
			player.showQuestion();
		}
	}

	/** Review: playback goes back to where the point's topic starts. */
	static class ThirdIconClickListener implements View.OnClickListener {
		private final Player player;

		ThirdIconClickListener(Player player) {
			this.player = player;
		}

		@Override
		public void onClick(View v) {
			// The review time is in seconds and converted to milliseconds. closeQuestion restarts
			// playback first. A time of 0 is ignored by seekTo, so playback just continues.
			int backTime = EducationDao.getKnowledgeBackTime(player.currentVideo.getVideoId(), player.pointId,
					player.cwareId, player.regionId, player.projectId, player.getUserID());
			player.closeQuestion();
			player.seekTo(backTime * 1000);
			player.updateProgress(backTime * 1000);
		}
	}

	/** Leave: the quiz closes and the player exits, saving. */
	static class FourthIconClickListener implements View.OnClickListener {
		private final Player player;

		FourthIconClickListener(Player player) {
			this.player = player;
		}

		@Override
		public void onClick(View v) {
			// The quiz flag is cleared and the player exits, saving the study time and position.
			player.testMode = false;
			player.exitPlayer();
		}
	}

	/** Quiz layer off; playback resumes when the media is ready. */
	final void closeQuestion() {
		// Playback restarts only when a player exists and is prepared.
		testMode = false;
		testLayer.setVisibility(View.GONE);
		if (isPrepared && mediaPlayer != null) {
			mediaPlayer.start();
			showPauseIcon();
		}
	}

	/**
	 * A question of the current point (pointId) at random: playback pauses and the quiz layer
	 * shows. A point without stored questions shows nothing.
	 */
	final void showQuestion() {
		// Nothing happens for a point without stored questions. Playback is not paused and the
		// quiz layer stays hidden.
		ArrayList ids = EducationDao.queryQuestionIds(pointId);
		if (ids.isEmpty()) {
			return;
		}
		if (isPlaying) {
			mediaPlayer.pause();
			showPlayIcon();
		}
		testMode = true;
		questionCount = ids.size();
		// The question id is picked uniformly from the ids returned for the point.
		questionId = ((Integer) ids.get(new java.util.Random().nextInt(questionCount))).intValue();
		// A new options list is created because loadQuestion appends to it.
		options = new ArrayList();
		hintText.setVisibility(View.GONE);
		loadQuestion(questionId);
	}

	/** Counts the seconds played (study time) while the media plays. */
	static class PositionTimerTask extends TimerTask {
		private final Player player;

		PositionTimerTask(Player player) {
			this.player = player;
		}

		@Override
		public void run() {
			// Runs on the timer thread once a second, so each increment stands for about one
			// second of playback.
			if (player.isPrepared && player.isPlaying) {
				player.pendingStudyTime++;
			}
		}
	}

	/** Each second the progress, notes and quiz check run on the UI thread. */
	static class UiTimerTask extends TimerTask {
		private final Player player;

		UiTimerTask(Player player) {
			this.player = player;
		}

		@Override
		public void run() {
			// Only posts to the handler, so the view work in updatePlayProgress runs on the main
			// thread.
			if (player.uiHandler != null) {
				player.uiHandler.post(player.updateRunnable);
			}
		}
	}

	/** A call pauses playback; it resumes when the call ends. */
	static class PhoneListener extends PhoneStateListener {
		private final Player player;

		PhoneListener(Player player) {
			this.player = player;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing or off-hook pauses playback, and idle resumes it. An idle report while
			// nothing was paused this way changes nothing, because resumeAfterPause needs
			// isPausing.
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				player.resumeAfterPause();
			} else {
				player.pauseForInterruption();
			}
		}
	}

	final void pauseForInterruption() {
		// Only running playback is paused and marked, so a later resume does not start media the
		// user had paused.
		if (isPlaying && mediaPlayer != null) {
			mediaPlayer.pause();
			showPlayIcon();
			isPausing = true;
		}
	}

	final void resumeAfterPause() {
		// The player stays paused while a quiz is open or before preparation.
		if (isPausing && isPrepared && !testMode && mediaPlayer != null) {
			isPausing = false;
			mediaPlayer.start();
			showPauseIcon();
		}
	}

	/** Hides its bar when the hide animation ends. */
	static class SlideInListener extends com.obdera.construcation.education.player.animation.HideAnimationListener {
		SlideInListener(View view) {
			super(view);
		}
	}

	/** Shows its bar when the show animation ends. */
	static class SlideOutListener extends com.obdera.construcation.education.player.animation.ShowAnimationListener {
		SlideOutListener(View view) {
			super(view);
		}
	}

	/** Screen off pauses; unlocking resumes. */
	static class ScreenActionReceiver extends android.content.BroadcastReceiver {
		private final Player player;

		ScreenActionReceiver(Player player) {
			this.player = player;
		}

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			// SCREEN_ON is ignored. Playback resumes only on USER_PRESENT, after the lock screen
			// is passed.
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				player.pauseForInterruption();
			} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				player.resumeAfterPause();
			}
		}
	}

	/** Losing the network while streaming is told. */
	static class NetWorkActionReceiver extends android.content.BroadcastReceiver {
		private final Player player;

		NetWorkActionReceiver(Player player) {
			this.player = player;
		}

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			// A null tempFilePath means streaming, so a dropped network while playing a local file
			// gives no warning.
			if (player.isPlaying && player.tempFilePath == null && !NetUtil.isNetworkAvailable(context)) {
				ToastUtil.show(player, "网络已断开，请检查网络");
			}
		}
	}

	/** Unplugging the headset pauses playback. */
	static class HeadsetPlugReceiver extends android.content.BroadcastReceiver {
		private final Player player;

		HeadsetPlugReceiver(Player player) {
			this.player = player;
		}

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			// A state of 0 means unplugged. The default of 1 makes a missing extra do nothing, and
			// plugging a headset in does not resume playback.
			if (intent.getIntExtra("state", 1) == 0 && player.isPlaying) {
				player.mediaPlayer.pause();
				player.showPlayIcon();
			}
		}
	}

	/**
	 * Message codes for the notes loader and the quiz trigger. They must stay distinct from the
	 * codes declared above.
	 */
	static final int SHOW_QUESTION = 100, PAPER_LOADED = 6, NODES_LOADED = 7;

	/** The screen's messages: quiz, controls, notes. */
	static class PlayerHandler extends Handler {
		private final Player player;

		PlayerHandler(Player player) {
			// Binding to the main looper keeps every case on the UI thread, whichever thread sends
			// the message.
			super(android.os.Looper.getMainLooper());
			this.player = player;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_QUESTION:
				// A quiz already on screen is not replaced.
				if (!player.testMode) {
					player.showQuestion();
				}
				break;
			case PLAYER_CONTROL_DISMISS:
				// The delayed auto-hide applies only if the controls are visible, playback runs
				// and no drag is under way.
				if (!player.controlsHidden && player.isPlaying && !player.isSeeking) {
					player.hideControls();
				}
				break;
			case QUESTION_FRESH_UI:
				player.testLayer.setVisibility(View.VISIBLE);
				player.optionAdapter.notifyDataSetChanged();
				break;
			case PLAYER_CONTENT_PREPARED:
				player.paperView.loadPaper(player.paperContent);
				break;
			case PAPER_LOADED:
				// The decoded notes are stored and flagged. Then a PLAYER_CONTENT_PREPARED message
				// loads them into the notes view.
				player.paperContent = (String) msg.obj;
				markDataLoaded(player);
				sendEmptyMessage(PLAYER_CONTENT_PREPARED);
				break;
			case NODES_LOADED:
				// The whole response XML is parsed for time nodes; parseTimeNodes keeps only the
				// timeNode elements.
				readTimeNodes(player, new java.io.ByteArrayInputStream((byte[]) msg.obj));
				markTimeNodesLoaded(player);
				break;
			}
		}
	}

	/**
	 * Loads a lecture's notes from the region's notes API (data type 6 of the dataAPI table): the
	 * decoded content and the time nodes go to the handler.
	 */
	static class CwareDataLoader implements Runnable {
		private final Handler handler;
		private final String cwareId, videoId;

		/**
		 * Only the handler, lecture id and video id are stored.
		 */
		CwareDataLoader(Handler handler, String uid, String cwareId, List timeNodes, String videoId,
				String chapterId, String sid, String courseId) {
			this.handler = handler;
			this.cwareId = cwareId;
			this.videoId = videoId;
		}

		@Override
		public void run() {
			// The request URL comes from the data-API table entry of type "6" for the configured
			// region and project; without one, nothing is fetched.
			String url = CourseDao.getDataUrl(DatabaseHelper.getDatabase(), AppConfig.getValue("regionAreaID"),
					AppConfig.getValue("projectID"), "6");
			if ("".equals(url)) {
				return;
			}
			String keytime = DateTimeUtil.format(new Date());
			Map<String, String> params = new HashMap<String, String>();
			params.put("cwid", cwareId);
			params.put("id", videoId);
			params.put("keytime", keytime);
			// The key is a hash of the lecture id, video id, timestamp and a fixed string; the
			// server receives the same timestamp as keytime.
			params.put("key", HashUtil.hash(cwareId + videoId + keytime + "YOUR_SIGN_KEY"));
			try {
				java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(
						com.obdera.construcation.education.util.RequestHelper.buildUrl(url, params)).openConnection();
				// The request waits up to 7 s to connect and 5 s for each read.
				conn.setConnectTimeout(7000);
				conn.setReadTimeout(5000);
				InputStream in = conn.getInputStream();
				byte[] xml = com.obdera.construcation.education.util.RequestHelper.readAllBytes(in);
				in.close();
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new java.io.ByteArrayInputStream(xml), "UTF-8");
				String code = null, content = null;
				// The response is scanned for code and content elements; if either appears more
				// than once, the last one wins.
				for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
					if (e == XmlPullParser.START_TAG && "code".equals(parser.getName())) {
						code = parser.nextText();
					} else if (e == XmlPullParser.START_TAG && "content".equals(parser.getName())) {
						content = parser.nextText();
					}
				}
				// Both messages are sent only when code is "1" and content is present. The notes
				// are queued before the nodes, so the handler processes them in that order.
				if ("1".equals(code) && content != null) {
					handler.obtainMessage(PAPER_LOADED, com.obdera.lib.crypto.StringCodec.decode(content)).sendToTarget();
					handler.obtainMessage(NODES_LOADED, xml).sendToTarget();
				}
			} catch (Exception e) {
				// A failure posts nothing, so the flags stay unset and the next onPrepared tries
				// again.
				LogUtil.log("load notes failed. e: " + e.toString());
			}
		}
	}
}
