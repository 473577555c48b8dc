/*
 * Base activity for playback screens. onCreate loads configuration and runs the setup hooks. It
 * then registers one receiver for screen-off and audio-becoming-noisy broadcasts and requests
 * music audio focus. onDestroy undoes both before releaseResources. The control hooks are empty
 * here, so a subclass decides what pausing, resuming and releasing actually do.
 */
package com.obdera.frame.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.player.paper.PaperTimeline;
import com.obdera.frame.player.paper.PaperUI;
import com.obdera.frame.player.playback.AbstractVideoPlayer;

import java.util.ArrayList;
import java.util.Properties;

/**
 * 播放界面基类。onCreate依次调用initContentView、initHandler、findViews、initListeners；
 * 锁屏或耳机拔出时pausePlayer，来电等短暂失去音频焦点时pauseIfStarted、恢复后resumeIfStarted；
 * onDestroy时releaseResources。
 */
public abstract class BasePlayer extends Activity {

    /**
     * Simple name of the runtime subclass, so log tags name the concrete player.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Set to this at the start of onCreate and null before then.
     */
    protected Activity activity;

    /**
     * construcation.properties中的配置
     */
    protected Properties config;

    /**
     * initHandler creates it in onCreate on the main thread, so work posted to it runs on the UI
     * thread.
     */
    protected Handler uiHandler;

    protected AbstractVideoPlayer player;

    protected PaperUI paperUI;

    protected LinearLayout paperView;

    /**
     * Created along with the activity object, before onCreate runs.
     */
    protected PaperTimeline paperTimeline = new PaperTimeline();

    protected View showToolView;

    protected View speedButton;

    /**
     * 播放速度档位1-4，0为不调速
     */
    protected int speedLevel;

    protected boolean controlsShown;

    protected boolean videoShowing;

    protected TextView timeText;

    protected SeekBar seekBar;

    protected View playButton, prevButton, nextButton, exitButton;

    /**
     * Intent传入的播放列表及起始位置、课件地址、名称
     */
    protected ArrayList videos;

    protected int startIndex;

    protected String cwareUrl, cwareName, url;

    /**
     * 手势拖动的起点，-1为未拖动
     */
    protected int x = -1;

    /**
     * Both registered actions are handled alike: a screen-off or noisy broadcast calls
     * pausePlayer.
     */
    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pausePlayer();
        }
    };

    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only transient loss and full gain are handled. Permanent loss and duckable transient
            // loss reach neither hook.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                pauseIfStarted();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                resumeIfStarted();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Configuration is loaded before the hooks run, so all of them can read it.
        config = ConfigManager.getInstance().getProperties();
        // The order matters: the content view must be set before findViews can locate controls,
        // and the handler exists before listeners are attached.
        initContentView();
        initHandler();
        findViews();
        initListeners();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Registered only after the views and listeners are set up, so a pause broadcast never
        // reaches an uninitialized screen.
        registerReceiver(pauseReceiver, filter);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(pauseReceiver);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusListener);
        // Runs after the receiver and focus listener are removed, so pause and focus callbacks
        // stop before resources are released.
        releaseResources();
        super.onDestroy();
    }

    protected abstract void initContentView();

    protected void initHandler() {
        uiHandler = new Handler();
    }

    /**
     * 找出播放控制条的公共控件，子类先调用super
     */
    protected void findViews() {
        // findViewById returns null for any of these ids that is missing from the layout set in
        // initContentView.
        timeText = (TextView) findViewById(R.id.timeTextView);
        seekBar = (SeekBar) findViewById(R.id.trackSeekbar);
        playButton = findViewById(R.id.playButton);
        prevButton = findViewById(R.id.previousButton);
        nextButton = findViewById(R.id.nextButton);
        exitButton = findViewById(R.id.exitButton);
    }

    protected void initListeners() {
    }

    protected void resumePlayer() {
    }

    protected void pausePlayer() {
    }

    protected void releaseResources() {
    }

    /**
     * Called on regaining focus after a transient loss; empty by default.
     */
    protected void resumeIfStarted() {
    }

    protected void pauseIfStarted() {
    }
}
