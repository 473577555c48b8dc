/*
 * Plays a course video with Android MediaPlayer on the activity's SurfaceView, optionally routing
 * the media through DecodeServer and the Encode routines. surfaceCreated stores whether the
 * network is up in prepared and calls load, and playUrl reads that flag to choose a path. With
 * encoding enabled and no earlier failure, it streams through the decoding server when online or
 * sets a device key and play path for a local file when offline; otherwise it decodes the file in
 * place. The player registers this object for all its callbacks, and onPrepared sets ready, which
 * startPlayback, stopPlayback and seekTo require. An error of type 1 sets hasFailed so the next
 * attempt skips the decoding server, and release and prepareFile re-encode the source after such a
 * failure.
 */
package com.obdera.construcation.education.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.entity.PageNavigator;
import com.obdera.construcation.education.player.utils.UrlUtils;
import com.obdera.encode.DecodeServer;
import com.obdera.encode.Encode;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.PlayerConfig;
import com.obdera.frame.player.playback.AbstractVideoPlayer;
import com.obdera.lib.util.DeviceUtil;
import com.obdera.lib.util.FileUtil;
import com.obdera.lib.util.NetworkUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.widget.ToastUtil;

import java.io.File;
import java.io.IOException;

public class VideoPlayer extends AbstractVideoPlayer implements
         MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback {
    /**
     * When false, the next setPosition skips auto-starting once and then sets this back to true.
     */
    protected boolean autoResume = true;
    protected String recordId;
    /**
     * Set by the first onError of type 1; afterwards playUrl bypasses the decoding server, and
     * release and prepareFile re-encode sourcePath.
     */
    private boolean hasFailed = false;
    private MediaPlayer mediaPlayer;
    private DecodeServer encoder;
    private ProgressBar progressBar;
    private PageNavigator playInfo;

    private String pendingPath = "";
    /**
     * The path as passed to playUrl, before it is rewritten to a server or play path, so later
     * re-encoding targets the real file.
     */
    private String sourcePath = "";

    /**
     * Views are looked up by id in the activity layout, so that layout must contain surfaceView,
     * progressBar and playButton. Registering this as the surface callback makes surfaceCreated
     * start loading.
     */
    public VideoPlayer(Activity activity, PageNavigator playInfo, String recordId) {
        this.activity = activity;
        this.playInfo = playInfo;
        this.recordId = recordId;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        surfaceView = (SurfaceView) activity.findViewById(R.id.surfaceView);
        surfaceView.setVisibility(View.VISIBLE);
        surfaceView.setOnTouchListener(touchListener);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        playerView = (ImageView) activity.findViewById(R.id.playButton);
        encoder = new DecodeServer(activity);
    }

    @Override
    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    protected void playUrl(String path) {
        try {
            sourcePath = path;
            // Exceptions anywhere in this block are only logged, and playback then continues with
            // whatever path was reached.
            if (PlayerConfig.getInstance().isEncodeEnabled()
                    && !hasFailed) {
                encoder.setOnline(prepared);
                if (prepared) {
                    // stream through the local decoding server
                    encoder.setHost(UrlUtils.getHost(path));
                    encoder.start();
                    path = UrlUtils.toSecureUrl("127.0.0.1:11211", path);
                } else {
                    // Offline: a leftover key file for an invalid file triggers Encodefile4self
                    // and removal of the key file before the normal encode check.
                    String encodeFile = StringUtil.toKeyFilePath(path);
                    File file = new File(encodeFile);
                    if (file.exists() && !isValidFile(path)) {
                        Encode.Encodefile4self(path, DeviceUtil.getDeviceId(activity));
                        if (!file.delete())
                            Logger.e("AVPlayUI", "delete key file error");
                    }
                    if (0 == Encode.isEncode(path)) {
                        Logger.i("AVPlayUI", "encodefile4self ret is:"
                                + Encode.Encodefile4self(sourcePath, DeviceUtil.getDeviceId(activity)));
                    }
                    encoder.setKey(DeviceUtil.getDeviceId(activity));
                    path = StringUtil.toPlayPath(path);
                    encoder.start();
                }
            } else {
                // Encoding disabled or already failed: when isEncode returns 1, the file is
                // decoded on disk with the device id.
                int encodeState = Encode.isEncode(path);
                if (encodeState == 1) {
                    Logger.i("AVPlayUI", "decodefile ret is:"
                            + Encode.Decodefile(path, DeviceUtil.getDeviceId(activity)));
                } else {
                    Logger.i("AVPlayUI", "decodefile ret is" + encodeState);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("AVPlayUI", e.toString());
        }
        try {
            // Creates the player on first use, or stops and resets it to the idle state, because
            // setDataSource fails otherwise.
            resetState();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // The display is bound only when the page code is 0, which is also the only case
            // surfaceDestroyed pauses.
            if (playInfo.getPageCode() == 0) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            // Asynchronous; onPrepared marks the player ready, and failures here go to
            // errorCallback instead.
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
            if (errorCallback != null) errorCallback.onError();
        }
    }

    @Override
    public void startPlayback() {
        // Start is refused while fullscreen as well as before preparation.
        if (!ready || mediaPlayer == null || fullscreen) {
            return;
        }
        playing = true;
        mediaPlayer.start();
        playerView.setBackgroundResource(R.drawable.pause_button);
    }

    @Override
    public void stopPlayback() {
        // Loading is hidden even when the early return below skips the pause.
        hideLoading();
        if (!ready || mediaPlayer == null) {
            return;
        }
        playing = false;
        mediaPlayer.pause();
        playerView.setBackgroundResource(R.drawable.play_button);
    }

    @Override
    public void pausePlayback() {
        if (playing) {
            hideLoading();
        }
        // ready is left unchanged here.
        if (mediaPlayer != null) {
            playing = false;
            mediaPlayer.pause();
        }
    }

    @Override
    public void release() {
        // Order matters: the timer stops before the player is released, and callbacks are cleared
        // before super.release so no late event reaches them.
        stopProgressTimer();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (PlayerConfig.getInstance().isEncodeEnabled()) {
            encoder.stop();
            if (hasFailed && 0 == Encode.isEncode(sourcePath)) {
                Logger.i("AVPlayUI", "encodefile4self ret is:"
                        + Encode.Encodefile4self(sourcePath, DeviceUtil.getDeviceId(activity)));
            }
        } else {
            // When playInfo.getDuration() is 1, the temporary videofile.mp4 in the current-name
            // directory is deleted.
            if (playInfo.getDuration() == 1) {
                FileUtil.deleteFile(playInfo.getCurrentName()
                        + File.separator
                        + "videofile.mp4");
            }
        }
        this.readyCallback = null;
        this.errorCallback = null;
        this.startCallback = null;
        super.release();
    }

    @Override
    public void seekTo(int position) {
        if (!ready || mediaPlayer == null || position < 0) {
            return;
        }
        // touching stays true until onSeekComplete clears it.
        touching = true;
        mediaPlayer.seekTo(position);
    }

    @Override
    public void seekByRatio(float position) {
    }

    @Override
    public void setSpeed(float speed) {
        if (mediaPlayer != null) {
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
        }
    }

    /**
     * Returns the player flags to not-ready, and undoes file work the same way release does.
     */
    @Override
    public void prepareFile() {
        playing = false;
        ready = false;
        touching = false;
        if (hasFailed && 0 == Encode.isEncode(sourcePath)) {
            Logger.i("AVPlayUI", "encodefile4self ret is:"
                    + Encode.Encodefile4self(sourcePath, DeviceUtil.getDeviceId(activity)));
        }
        if (playInfo.getDuration() == 1) {
            FileUtil.deleteFile(playInfo.getCurrentName() + File.separator + "videofile.mp4");
        }
        hideLoading();
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            // The position is also cached in the inherited state field.
            state = mediaPlayer.getCurrentPosition();
            return state;
        }
        return 0;
    }

    @Override
    public void resetState() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
        } else {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        Logger.i("AVPlayUI", "surfaceChanged..........");
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        surfaceHolder = surfaceholder;
        playInfo.getSavedPosition();
        Logger.i("AVPlayUI", "surfaceCreated............");
        if (errorCallback != null) {
            errorCallback.onError(-3);
        }
        // The network check at surface creation decides between streaming and local playback in
        // playUrl.
        if (NetworkUtil.isNetworkAvailable(activity)) {
            prepared = true;
        } else {
            prepared = false;
        }
        load(playInfo.getCurrentPage(), prepared,
                playInfo.getContentUrl(), playInfo.getCurrentName(), PageExtra.getUid());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Logger.i("AVPlayUI", "surfaceDestroyed..........");
        if (errorCallback != null) {
            errorCallback.onError(-2);
        }
        if (playInfo.getPageCode() == 0) {
            pausePlayback();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mediaplayer, int what, int extra) {
        Log.i("AVPlayUI", "onInfo" + what);
        switch (what) {
            case 1:
                ToastUtil.showToast(activity,
                        activity.getString(R.string.player_load_net_check));
                break;
            // 701 and 702 are MediaPlayer's buffering start and end codes; they drive the
            // buffering flag and the spinner.
            case 701:
                buffering = true;
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 702:
                buffering = false;
                progressBar.setVisibility(View.GONE);
                break;
            default:
        }
        // Returning false leaves info handling otherwise unchanged.
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaplayer) {
        touching = false;
        // A seek always leaves the player running: a paused player is started here.
        if (!playing) {
            startPlayback();
        }
        hideLoading();
        // Message 131072 is posted 10 seconds later, the same delay setPosition uses.
        handler.sendEmptyMessageDelayed(
                131072, 10000);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height) {
        if (width > 0) {
            setVideoSize(width, height);
        }
    }

    /**
     * Fits the video inside the screen, keeping its aspect ratio. Example: screen 1920x1080 (ratio
     * 1.78) and video 640x480 (1.33); the screen is wider, so both sides scale by sy = 1080/480 =
     * 2.25, giving 1440x1080.
     */
    @Override
    public void setVideoSize(int width, int height) {
        float screenWidth = activity.getWindowManager().getDefaultDisplay()
                .getWidth();
        float screenHeight = activity.getWindowManager().getDefaultDisplay()
                .getHeight();
        float sx = screenWidth / width;
        float sy = screenHeight / height;
        float screenScale = screenWidth / screenHeight;
        float videoScale = ((float) width) / height;
        int videoWidth = 0;
        int videoHeight = 0;
        if (screenScale > videoScale) {
            videoWidth = (int) (width * sy);
            videoHeight = (int) (height * sy);
        } else {
            videoWidth = (int) (width * sx);
            videoHeight = (int) (sx * height);
        }
        android.view.ViewGroup.LayoutParams params = surfaceView
                .getLayoutParams();
        params.width = videoWidth;
        params.height = videoHeight;
        surfaceView.setLayoutParams(params);
        Logger.i("AVPlayUI", "onVideoSizeChanged..........");
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaplayer, int percent) {
        Logger.i("AVPlayUI", "onBufferingUpdate" + percent);
    }

    @Override
    public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
        Logger.e("AVPlayUI", "onError.........." + what);
        // For error type 1, the first failure only sets hasFailed; errorCallback hears about it
        // only on a repeated failure.
        if (what == 1) {
            pausePlayback();
            hideLoading();
            if (errorCallback != null && hasFailed) {
                errorCallback.onError();
            } else {
                hasFailed = true;
            }
        } else {
            // Other errors tear the player down like release, but keep callbacks, and the null
            // player makes the next resetState build a new one.
            stopProgressTimer();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        Logger.i("AVPlayUI", "onPrepared..........");
        ready = true;
        // The inherited position field receives the total duration, not the playback position.
        position = mediaPlayer.getDuration();
        startCallback.onStarted();
    }

    @Override
    public void setPosition(int lastPosition) {
        if (mediaPlayer != null) {
            // Only positions strictly between 1 and the duration are restored; 0, 1 or the full
            // duration leave playback at the start.
            if (lastPosition > 1
                    && lastPosition < mediaPlayer.getDuration()) {
                mediaPlayer.seekTo(lastPosition);
                ToastUtil.showToast(
                        activity.getApplicationContext(),
                        R.string.player_tip_lastposition);
            }
            if (autoResume) {
                startPlayback();
                hideLoading();
            } else {
                autoResume = true;
            }
            handler.sendEmptyMessageDelayed(
                    131072, 10000);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        Logger.i("AVPlayUI", "onCompletion..........");
        // The player is paused and reset through prepareFile before readyCallback runs, so the
        // callback sees a not-ready player.
        started = true;
        pausePlayback();
        prepareFile();
        if (readyCallback != null) {
            readyCallback.onReady();
        }
    }
}
