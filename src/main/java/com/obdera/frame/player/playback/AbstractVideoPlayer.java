/*
 * Resolves where a courseware video should play from and hands the result, a network URL or a
 * local file path, to the subclass's playUrl. load records the courseware, path and URL and starts
 * a one-second progress timer. Unless the player is already ready, it then either asks for a
 * single play IP and builds the full URL, or checks the downloaded folder and plays or decrypts
 * the local file. The timer thread, the download thread and the touch listener share the ready,
 * playing and touching flags and post work to a main-looper Handler, which refreshes progress,
 * hides the controller or replays after a fresh download. release cancels queued requests, nulls
 * the activity, handler and callbacks, and stops the timer; subclasses supply the engine, seeking,
 * sizing and prepareFile.
 */
package com.obdera.frame.player.playback;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyErrorHelper;
import com.obdera.encode.Encode;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.cwarepackage.Courseware;
import com.obdera.frame.cwarepackage.download.CwareDownloader;
import com.obdera.frame.cwarepackage.download.DownloadUrlUtil;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.PlayerSettings;
import com.obdera.frame.player.listener.PlayStateListener;
import com.obdera.frame.player.request.SingleIpRequest;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.DeviceUtil;
import com.obdera.lib.util.NetworkUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.widget.DialogUtil;
import com.obdera.lib.widget.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.BadPaddingException;

/**
 * 视频播放器基类，包含业务相关的播放逻辑
 */
public abstract class AbstractVideoPlayer {

    public static interface ReadyCallback {
        public void onReady();
    }

    public static interface StartCallback {
        public void onStarted();
    }

    /**
     * In this class onError(int) receives -1 for an empty local path, -6 for a missing local file
     * or an empty online URL, and -4 when a re-download fails or throws; the no-argument form is
     * used when the network is unavailable. The returned booleans are never read here.
     */
    public static interface ErrorCallback {
        public boolean onError();

        public boolean onError(int retCode);
    }

    /**
     * Invoked on the main thread about once a second, through message 4096 posted by
     * ProgressTimerTask, and only while ready and playing and not touching; its return value is
     * ignored.
     */
    public static interface ProgressListener {
        public boolean onProgress();
    }

    protected PlaybackController playbackController;
    protected ReadyCallback readyCallback;
    protected StartCallback startCallback;
    protected ErrorCallback errorCallback;
    protected ProgressListener progressListener;
    protected PlayStateListener playToggleListener;
    protected AudioManager audioManager;
    protected SurfaceView surfaceView;
    protected SurfaceHolder surfaceHolder;
    protected Activity activity;
    protected Timer progressTimer;
    protected Dialog loadingDialog;
    protected TimerTask progressTask;
    /**
     * Besides setOnline and setNetworkAvailable, playDownloadedFile clears this flag, so once a
     * local file has been attempted a later open loads offline until the flag is set again.
     */
    protected boolean prepared = false;
    protected boolean started = false;
    protected boolean playing = false;
    protected boolean touching = false;
    protected boolean verticalScrolling = false;
    protected boolean horizontalScrolling = false;
    /**
     * load opens a new source only while this is false, and ProgressTimerTask skips every tick
     * until it is true.
     */
    protected boolean ready = false;
    protected boolean paused = false;
    protected boolean buffering = false;
    protected int position = 0;
    protected int retryCount = 0;
    protected int errorCount = 0;
    /**
     * Full range of one screen-height swipe in adjustVolume: a swipe across the whole height
     * changes the volume by this many steps.
     */
    protected int maxVolume;
    protected int state = 0;
    /**
     * Sentinel -1 until adjustVolume first reads the music-stream volume; later swipes are offset
     * from that captured value rather than from the current volume.
     */
    protected int initialVolume = -1;
    protected View playerView;
    protected String videoPath;
    /**
     * Replaced by the built play URL after the IP request, and by a courseware download URL when
     * decryption hits BadPaddingException; downloadRunnable reads it at run time.
     */
    protected String fullUrl = "";
    protected int seekPosition = 0;
    /**
     * Set on ACTION_DOWN only, so every MOVE delta is measured from the first touch point and is
     * cumulative for the whole gesture.
     */
    protected float downX = 0, downY = 0;
    protected Courseware courseWare;
    /**
     * Holds the IP from the last response only until it has been used to build a URL, then is set
     * back to an empty string.
     */
    private String ipAddress;
    protected Properties settings = ConfigManager.getInstance().getProperties();
    protected boolean fullscreen = false;
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }
    /**
     * 媒体已准备好（onPrepared之后）；prepared字段存的是网络是否可用，见setOnline
     */
    public boolean isPrepared() {
        return ready;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isTouching() {
        return touching;
    }

    public void setTouching(boolean touching) {
        this.touching = touching;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getDuration() {
        return position;
    }

    public abstract int getCurrentPosition();

    public abstract void setSpeed(float speed);

    public int getPosition() {
        return position;
    }

    public abstract void setPosition(int position);

    public boolean isReady() {
        return ready;
    }

    public abstract void setVideoSize(int width, int height);

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * 本地播放时，判断视频文件是否存在，不存在时通过错误回调通知
     */
    public boolean isLocalVideoAvailable(String path) {
        // Returns true only when the path is non-empty, names an existing directory, and that
        // directory holds a regular file named videofile.mp4. Each failing branch calls
        // errorCallback without a null check, so a callback must be set before this runs.
        boolean ret = false;
        if (StringUtil.isNotNull(path)) {
            File file = new File(path);
            // A path that exists but is a plain file is reported with -6, the same as a missing
            // folder.
            if (file.exists() && file.isDirectory()) {
                String videoPath = path + File.separator + "videofile.mp4";
                File videoFile = new File(videoPath);
                if (!videoFile.exists() || !videoFile.isFile()) {
                    errorCallback.onError(-6);
                } else {
                    ret = true;
                }
            } else {
                errorCallback.onError(-6);
            }
        } else {
            errorCallback.onError(-1);
        }
        return ret;
    }

    public void setReadyCallback(ReadyCallback callback) {
        readyCallback = callback;
    }

    public void setStartCallback(StartCallback callback) {
        startCallback = callback;
    }

    public void setErrorCallback(ErrorCallback callback) {
        errorCallback = callback;
    }

    public void setPlaybackController(PlaybackController controller) {
        playbackController = controller;
    }

    public void setPlayToggleListener(PlayStateListener listener) {
        playToggleListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    // PlayerControler's names for the members above
    public void setPlayStateListener(PlayStateListener listener) {
        setPlayToggleListener(listener);
    }

    public void setDisplaySize(int width, int height) {
        setVideoSize(width, height);
    }

    public void destroy() {
        release();
    }

    public void pause() {
        stopPlayback();
    }

    public void start() {
        startPlayback();
    }

    public void setUserPaused(boolean paused) {
        setPaused(paused);
    }

    public boolean isCompleted() {
        return started;
    }

    public void setNetworkAvailable(boolean online) {
        prepared = online;
    }

    public void setOnline(boolean online) {
        prepared = online;
    }

    public boolean isOnline() {
        return prepared;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public void setSeeking(boolean seeking) {
        setTouching(seeking);
    }

    public void playFrom(int position) {
        setPosition(position);
    }

    public SurfaceView getVideoView() {
        return getSurfaceView();
    }

    /**
     * 打开另一个视频：清除ready（load只在未ready时加载），再按setOnline的在线状态加载
     */
    public void open(Courseware courseWare, boolean started, String videoPath, String fullUrl, String sid) {
        // load takes fullUrl before videoPath, the reverse of this method's parameter order, and
        // receives prepared as its online flag.
        ready = false;
        load(courseWare, prepared, fullUrl, videoPath, sid);
    }

    public abstract void resetState();

    public abstract void pausePlayback();

    public abstract void startPlayback();

    public abstract void stopPlayback();

    public abstract void seekByRatio(float ratio);

    public abstract void seekTo(int msec);

    public void load(Courseware courseWare, boolean isOnline, String fullUrl, String videoPath, String sid) {
        this.courseWare = courseWare;
        this.videoPath = videoPath;
        this.fullUrl = fullUrl;
        // The timer is started before the ready check, so a load on an already-ready player still
        // keeps progress ticks running; repeat calls do not schedule a second task.
        startProgressTimer();
        Logger.i("BaseAVPlayUI2", "------视频加载入口-------");
        Logger.i("BaseAVPlayUI2", "path--->" + videoPath + "====fullUrl--->" + this.fullUrl);
        // When already ready, only the stored courseware, path and URL change and no new source is
        // opened, which is why open clears ready first.
        if (!ready) {
            // The subclass reset and clearing started happen before either branch, so online and
            // offline loads both begin from the same state.
            resetState();
            started = false;
            if (isOnline) {
                Logger.i("BaseAVPlayUI2", "------Online-------");
                if (StringUtil.isNotNull(this.fullUrl)) {
                    Logger.i("BaseAVPlayUI2", "------Online----fullUrl--->" + this.fullUrl);
                    requestPlayUrl(this.fullUrl, sid);
                } else {
                    Logger.i("BaseAVPlayUI2", "------isOnline----fullUrl==null-----");
                    if (errorCallback != null) {
                        errorCallback.onError(-6);
                    }
                }
            } else {
                Logger.i("BaseAVPlayUI2", "------offOnline--------");
                // isLocalVideoAvailable reports its own errors, so nothing more is done when it
                // returns false.
                if (isLocalVideoAvailable(videoPath)) {
                    Logger.i("BaseAVPlayUI2", "从本地加载音视频");
                    playDownloadedFile(courseWare, this.videoPath);
                }
            }
        }
    }

    //暂停播放，停止计时器并隐藏加载框
    public void reset() {
        pausePlayback();
        stopProgressTimer();
        hideLoading();
    }

    //手指滑动过程中，调整音量
    private void adjustVolume(float delta) {
        if (initialVolume == -1) {
            initialVolume = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            if (initialVolume < 0) {
                initialVolume = 0;
            }
        }
        // Example: maxVolume 15 and initialVolume 7; a swipe up half the screen height gives delta
        // 0.5, 7 + 7 = 14; a full swipe down gives delta -1.0, 7 - 15 = -8, which is clamped to 0.
        // The cast truncates toward zero.
        int v = initialVolume + (int) (delta * maxVolume);
        if (v > maxVolume)
            v = maxVolume;
        else if (v < 0)
            v = 0;
        // FLAG_SHOW_UI brings up the system volume panel on each change during the swipe.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, v,
                AudioManager.FLAG_SHOW_UI);
    }

    protected void showLoading() {
        // The dialog is built once from activity and reused, so activity must be non-null on the
        // first call. Since it is not cancelable, Back would otherwise do nothing; the key
        // listener finishes the activity and returns false, leaving the event unconsumed.
        if (loadingDialog == null) {
            loadingDialog = DialogUtil.createLoadingDialog(activity, "正在加载，请稍候...");
            loadingDialog.setCancelable(false);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        activity.finish();
                    }
                    return false;
                }
            });
        }

        // Showing is skipped while the activity is finishing or the dialog is already visible, so
        // repeated calls do not stack dialogs.
        if (activity != null && !activity.isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        // After release, activity is null and this does nothing; release itself calls it before
        // clearing activity.
        if (activity != null) {
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
        }
    }

    //计时器未启动时，新建并启动计时器
    protected void startProgressTimer() {
        // progressTask guards against scheduling twice; the first tick comes after 1 s and then
        // every 1 s.
        if (progressTask == null) {
            progressTask = new ProgressTimerTask();
            if (progressTimer == null) {
                progressTimer = new Timer();
            }
            progressTimer.schedule(progressTask, 1000, 1000);
        }

    }

    protected void stopProgressTimer() {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }

        // Both fields are nulled because a cancelled Timer rejects new tasks; the next
        // startProgressTimer builds a fresh Timer.
        if (progressTimer != null) {
            progressTimer.purge();
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * 先请求单个播放IP，再拼装完整播放地址并播放
     *
     * @param fullUrl 原始播放地址
     * @param sid     拼入播放地址的sid参数
     */
    protected void requestPlayUrl(final String fullUrl, final String sid) {

        // With no network, reset pauses, stops the timer and hides the dialog before the
        // no-argument error callback fires.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            reset();
            if (errorCallback != null) {
                errorCallback.onError();
            }
        } else {
            showLoading();

            // The timestamp is taken when the request is sent and reused in both the success and
            // failure URL, so both carry the same time value.
            final String time = DateUtil.format(new Date());
            SingleIpRequest ipRequest = new SingleIpRequest(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The response is split on '#': the first part becomes ipAddress, the second
                    // is passed as the msg parameter. Example "host#77" gives ipAddress "host" and
                    // msg "77"; "host" alone gives msg "". A response of only '#' characters
                    // splits to an empty array, and then no URL is played.
                    String[] addressResult = response.split("#");
                    if (addressResult.length > 0) {
                        ipAddress = addressResult[0];
                        String pno;
                        if (addressResult.length > 1) {
                            pno = addressResult[1];
                        } else {
                            pno = "";
                        }
                        AbstractVideoPlayer.this.fullUrl = PlayUrlBuilder.build(fullUrl, sid, pno, time);
                        //优先请求指定ip
                        if (StringUtil.isNotNull(ipAddress)) {
                            String singAddressUrl = StringUtil.replaceHost(AbstractVideoPlayer.this.fullUrl, ipAddress);
                            Logger.i("BaseAVPlayUI2",
                                    "优先请求指定ip，地址=" + singAddressUrl);
                            playUrl(singAddressUrl);
                            ipAddress = "";
                        } else {
                            playUrl(AbstractVideoPlayer.this.fullUrl);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e("BaseAVPlayUI2", VolleyErrorHelper.getMessage(error,
                            activity) + "获取单个IP失败");
                    // On request failure the URL is built with an empty msg and played with its
                    // own host.
                    AbstractVideoPlayer.this.fullUrl = PlayUrlBuilder.build(fullUrl, sid, "", time);
                    playUrl(AbstractVideoPlayer.this.fullUrl);
                }
            });
            // The tag is what release cancels by, so a response still queued at release is not
            // delivered.
            BaseApplication.getInstance().addToRequestQueue(ipRequest, "BaseAVPlayUI2");
        }
    }

    public void release() {
        // Pending requests are cancelled first so their listeners do not call playUrl on a
        // released player. Afterwards activity, handler and touchListener are null, and loading or
        // touch handling dereference them.
        BaseApplication.getInstance().cancelPendingRequests("BaseAVPlayUI2");
        hideLoading();
        activity = null;
        handler = null;
        readyCallback = null;
        errorCallback = null;
        startCallback = null;
        touchListener = null;
        stopProgressTimer();
    }

    /**
     * Receives either a network URL or the absolute path of a local videofile.mp4.
     */
    protected abstract void playUrl(String url);


    /**
     * 统计文件前100个字节中0字节的个数，少于20个时视为新加密文件，可直接播放；读取失败时也返回true
     */
    protected boolean isValidFile(String filePath) {
        try {
            int sampleCount = 100;
            int nullCount = 0;
            byte[] sample = new byte[sampleCount];
            RandomAccessFile file = new RandomAccessFile(new File(filePath), "r");
            file.read(sample, 0, sampleCount);
            for (int i = 0; i < sampleCount; i++) {
                if (sample[i] == 0) {
                    nullCount++;
                }
            }
            file.close();
            // Example: 15 zero bytes out of 100 gives 15 < 20 and true; 20 gives false. A file
            // shorter than 100 bytes leaves the rest of sample at zero, and those bytes are
            // counted as well.
            return (nullCount < sampleCount / 5);
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }
    }

    private void playDownloadedFile(Courseware courseWare, String videoPath) {
        // Marks the player offline before any attempt, so a later open takes the local path.
        prepared = false;
        // The folder is checked again here because this method is also reached from message 4097
        // after a re-download.
        if (this.isLocalVideoAvailable(videoPath) && activity != null
                && !activity.isFinishing()) {
            // The device ID serves as the key both for encoding the mp4 in place and for
            // decrypting the dat file.
            String key = DeviceUtil.getDeviceId(activity);
            if (!StringUtil.isNull(videoPath) && !StringUtil.isNull(key)) {
                String videoFilePath = videoPath + File.separator
                        + "videofile.mp4";
                try {
                    // When Encode.isEncode returns 0 the mp4 is encoded in place with the device
                    // ID; any exception is only logged and playback continues.
                    if (Encode.isEncode(videoFilePath) == 0) {
                        Logger.i("BaseAVPlayUI2", "encodefile4self ret is:"
                                + Encode.Encodefile4self(videoFilePath, DeviceUtil.getDeviceId(activity)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With proxy play enabled, files that pass isValidFile go straight to playUrl and
                // others are decrypted first; with it disabled, every file is decrypted before
                // playing.
                if (PlayerSettings.getInstance().isProxyPlayEnabled()) {
                    File file = new File(videoFilePath);
                    if (!file.exists()) {
                        // If the mp4 is missing, videoPath is switched to the other storage volume
                        // by swapping sdcard0 and sdcard1; the later decrypt and play calls use
                        // the swapped path, while videoFilePath keeps the original.
                        if (videoPath.contains("sdcard0")) {
                            videoPath = videoPath.replace("sdcard0", "sdcard1");
                        } else if (videoPath.contains("sdcard1")) {
                            videoPath = videoPath.replace("sdcard1", "sdcard0");
                        }
                    }
                    if (isValidFile(videoFilePath)) {
                        Logger.i("BaseAVPlayUI2",
                                "video is new proxyFile");
                        ToastUtil.show(activity.getApplicationContext(),
                                "开始播放本地视频");
                        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                        try {
                            playUrl(videoFilePath);
                        } catch (Exception e) {
                            Logger.e("BaseAVPlayUI2", e.toString());
                            e.printStackTrace();
                        }
                    } else {
                        Logger.i("BaseAVPlayUI2", "video is old File");
                        try {
                            // The subclass hook runs before each decryption attempt.
                            prepareFile();
                            // decrypt throws BadPaddingException when videofile.dat is missing and
                            // IOException when videofile.mp4 is missing; playUrl runs only when it
                            // returns true.
                            if (VideoDecryptor.decrypt(activity, videoPath, key)) {
                                activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                                try {
                                    playUrl(videoPath + File.separator + "videofile.mp4");
                                } catch (Exception e) {
                                    Logger.e("BaseAVPlayUI2", e.toString());
                                    e.printStackTrace();
                                }
                            }
                        } catch (BadPaddingException e) {
                            e.printStackTrace();
                            Logger.e("BaseAVPlayUI2", "读取下载课件失败！"
                                    + e.toString());
                            // Offline, a toast is shown and nothing else happens; online, a
                            // download URL is stored in fullUrl and downloadRunnable fetches the
                            // courseware on a new thread, then posts 4097 to retry this method.
                            if (!NetworkUtil.isNetworkAvailable(activity)) {
                                ToastUtil.show(activity,
                                        "读取解密文件失败");
                                return;
                            }
                            fullUrl = DownloadUrlUtil
                                    .getDownloadUrl(courseWare,
                                            courseWare
                                                    .getId(), "");
                            Logger.i("BaseAVPlayUI2",
                                    fullUrl);
                            new Thread(downloadRunnable).start();
                        } catch (IOException e) {
                            Logger.e("BaseAVPlayUI2", e.toString());
                            ToastUtil.show(activity,
                                    "读取视频文件失败");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // In this branch prepareFile runs before the storage-volume swap rather than
                    // after it.
                    prepareFile();
                    try {
                        File file = new File(videoFilePath);
                        if (!file.exists()) {
                            if (videoPath.contains("sdcard0")) {
                                videoPath = videoPath.replace("sdcard0",
                                        "sdcard1");
                            } else if (videoPath.contains("sdcard1")) {
                                videoPath = videoPath.replace("sdcard1",
                                        "sdcard0");
                            }
                        }
                        if (VideoDecryptor.decrypt(activity, videoPath, key)) {
                            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                            try {
                                playUrl(videoPath + File.separator + "videofile.mp4");
                            } catch (Exception e) {
                                Logger.e("BaseAVPlayUI2", e.toString());
                                e.printStackTrace();
                            }
                        }
                    } catch (BadPaddingException e) {
                        e.printStackTrace();
                        Logger.e("BaseAVPlayUI2", "读取下载课件失败！"
                                + e.toString());
                        if (!NetworkUtil.isNetworkAvailable(activity)) {
                            ToastUtil.show(activity,
                                    "读取解密文件失败");
                            return;
                        }
                        fullUrl = DownloadUrlUtil
                                .getDownloadUrl(courseWare,
                                        courseWare
                                                .getId(), "");
                        Logger.i("BaseAVPlayUI2",
                                fullUrl);
                        new Thread(downloadRunnable).start();
                    } catch (IOException e) {
                        Logger.e("BaseAVPlayUI2", e.toString());
                        ToastUtil.show(activity, "读取文件失败");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Reached when the path or the device ID is empty.
                ToastUtil.show(activity.getApplicationContext(),
                        "读取下载课件失败！");
            }
        }

    }

    /**
     * Runs on a worker thread and reads activity, fullUrl and videoPath when it starts. On success
     * it posts 4097 to the main-looper handler after 500 ms, which calls playDownloadedFile again;
     * on failure or any exception the -4 error callback runs on this worker thread.
     */
    protected Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            String deviceId = DeviceUtil.getDeviceId(activity);
            CwareDownloader downloader = new CwareDownloader(fullUrl, videoPath, deviceId);
            try {
                boolean downloaded = downloader.download();
                if (downloaded) {
                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = deviceId;
                    handler.sendMessageDelayed(msg, 500L);
                } else {
                    if (errorCallback != null) {
                        errorCallback.onError(-4);
                    }
                }
            } catch (Exception e) {
                Logger.i("BaseAVPlayUI2", String.valueOf(e.getMessage()));
                if (errorCallback != null) {
                    errorCallback.onError(-4);
                }
                e.printStackTrace();

            }
        }
    };

    /**
     * Subclass hook invoked before every decryption in playDownloadedFile.
     */
    public abstract void prepareFile();

    /**
     * Bound to the main looper, so messages from the Timer thread and the download thread are
     * handled on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4096:
                    // 刷新播放进度
                    if (progressListener != null) {
                        progressListener.onProgress();
                    }
                    break;
                // The controller is hidden only while playing and no finger is down, so a tap
                // shortly before this message arrives does not lose the controls.
                case 131072:
                    // 隐藏控制界面
                    if (isPlaying() && !isTouching()) {
                        if (playToggleListener != null) {
                            playToggleListener.setControllerVisible(false);
                        }
                    }
                    break;

                case 4097:
                    // 重新获取密钥后，再次播放本地文件
                    playDownloadedFile(courseWare, videoPath);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the Timer's own thread and only posts 4096, leaving the listener call to the main
     * thread.
     */
    private class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            //如果播放器没处于准备状态或者没在播放或者点住手在拖动进度条,那么就返回
            if (!ready || !playing || touching) {
                return;
            }
            handler.sendEmptyMessage(4096);
        }
    }

    // 视频控制
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // Screen width and height turn pixel deltas into ratios for seekDelta and
            // adjustVolume.
            Display display = activity.getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 记录按下的位置
                    touching = true;
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = event.getX() - downX;
                    // Reversed so that an upward swipe is positive and raises the volume.
                    float deltaY = downY - event.getY();
                    float absDeltaX = Math.abs(deltaX);
                    float absDeltaY = Math.abs(deltaY);
                    // 移动超过一定距离，且纵向与横向的距离比较小，判断为横向滑动
                    if (absDeltaX > absDeltaY) {
                        // Example: height 1080 puts the cutoff at 720, so a touch starting at y
                        // 800 never seeks; starting at y 500 with deltaX 192 on width 1920 calls
                        // seekDelta(0.1). Movement must also exceed 20 px and no vertical scroll
                        // may have begun.
                        if (Math.abs(downY) < height * 2.0 / 3.0
                                && !verticalScrolling && absDeltaX > 20) {
                            horizontalScrolling = true;
                            // 下方1/3区域不响应拖动,防止在更改播放状态的区域拖动了
                            playbackController.seekDelta(deltaX / width);
                        }
                    }
                    // 移动超过一定距离，且纵向与横向的距离比较大，判断为纵向滑动
                    else if (absDeltaX < absDeltaY && !horizontalScrolling
                            && absDeltaY > 20) {
                        // Once one axis has started, the other is locked out for the rest of the
                        // gesture, because each branch checks the other axis's flag.
                        verticalScrolling = true;
                        adjustVolume(deltaY / height);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // 如果没有移动过，则判断为点击了视频画面
                    if (Math.abs(downX - event.getX()) < 5
                            && Math.abs(downY - event.getY()) < 5) {
                        touching = false;
                        if (playToggleListener != null) {
                            // 通知显示浮动的控制界面
                            playToggleListener.setControllerVisible(true);
                            horizontalScrolling = false;
                        }
                    }
                    // 如果是横向滑动，则开始视频跳转
                    if (horizontalScrolling) {
                        playbackController.startSeek();
                    } else {
                        touching = false;
                    }
                    playbackController.endSeek();
                    horizontalScrolling = false;
                    verticalScrolling = false;
                    break;
                default:
                    break;
            }
            // Every event is consumed so that the MOVE and UP events of the gesture keep coming to
            // this listener.
            return true;
        }
    };
}
