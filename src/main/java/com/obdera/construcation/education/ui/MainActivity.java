/*
 * Hosts three tabs (courses, downloads and history), each backed by an activity intent in a
 * TabHost, and drives them from a bottom RadioGroup. A checked change selects the course or
 * history tab and repaints the text colors and icons of the three buttons. The download tab is
 * selected only by downloadRadio's click handler, which first replaces the tab's intent with one
 * carrying a "cmd" extra. A static instance field gives that handler its Context. Back and finish
 * both apply a slide-down animation pair.
 */
package com.obdera.construcation.education.ui;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.util.ToastUtil;

/**
 * 主界面activity.
 * 
 */
public class MainActivity extends TabActivity {

	private RadioButton courseRadio;
	private RadioButton downloadRadio;
	private RadioButton historyRadio;
	private RadioGroup tabRadioGroup;
	/**
	 * Set in onCreate; the download click handler uses it as the Context for its intent.
	 */
	public static MainActivity instance;
	/** The other version's open screens (HistoryContentActivity): PageExtra's page stack. */
	public static java.util.ArrayList activityList = com.obdera.construcation.education.entity.PageExtra.activityList;
	private TabSpec courseTabSpec;
	private TabSpec downloadTabSpec;
	private TabSpec historyTabSpec;
	private TabHost tabHost;
	/**
	 * Sent as the "cmd" extra to the download screen; it is set to 0 before each switch to the
	 * download tab.
	 */
	private int downloadMode;

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		// Set before the tabs are built, so instance is ready when the download button is tapped.
		setInstance();
		bindViews();
		setupTabs();
		ToastUtil.show("create mainAcitivty...");
	}

	private void setInstance() {
		instance = this;
	}
	private void bindViews() {
		courseRadio = (RadioButton) findViewById(R.id.radio_button0);
		downloadRadio = (RadioButton) findViewById(R.id.radio_button1);
		historyRadio = (RadioButton) findViewById(R.id.radio_button2);
		tabRadioGroup = (RadioGroup) findViewById(R.id.main_radio);
	}
	@SuppressLint("ResourceAsColor")
	private void setupTabs() {
		tabHost = getTabHost();
		Intent courseIntent = new Intent(this, CoursesActivity.class);
		Intent downloadIntent = new Intent(this, DownloadCoursesActivity.class);
		Intent historyIntent = new Intent(this, HistoryCoursesActivity.class);
		// Each tag is also the tab's indicator text; the radio listener selects tabs by these
		// tags.
		courseTabSpec = tabHost.newTabSpec("TS_COURSE").setIndicator("TS_COURSE")
				.setContent(courseIntent);
		tabHost.addTab(courseTabSpec);
		downloadTabSpec = tabHost.newTabSpec("TS_DOWNLOAD").setIndicator("TS_DOWNLOAD")
				.setContent(downloadIntent);
		tabHost.addTab(downloadTabSpec);
		historyTabSpec = tabHost.newTabSpec("TS_HISTORY").setIndicator("TS_HISTORY")
				.setContent(historyIntent);
		tabHost.addTab(historyTabSpec);
		// 设置Tab切换.
		tabRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switch (checkedId) {
						// The radio ids map to tags: button 0 to TS_COURSE and button 2 to
						// TS_HISTORY.
						case R.id.radio_button0:
							tabHost.setCurrentTabByTag("TS_COURSE");
							updateTabHighlight(0);
							break;
						// Checking the download button only repaints; its tab switch happens in
						// downloadRadio's click listener.
						case R.id.radio_button1:
							updateTabHighlight(1);
							break;
						case R.id.radio_button2:
							updateTabHighlight(2);
							tabHost.setCurrentTabByTag("TS_HISTORY");
							break;
						default:
							break;
						}
					}
				});
		// 下载
		downloadRadio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateTabHighlight(1);
				downloadMode = 0;// 下载下载类型的数据
				// Builds a fresh intent carrying cmd, sets it as the download spec's content and
				// then selects TS_DOWNLOAD.
				Intent intent = new Intent(MainActivity.instance,
						DownloadCoursesActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("cmd", downloadMode);
				intent.putExtras(bundle);
				downloadTabSpec.setContent(intent);
				tabHost.setCurrentTabByTag("TS_DOWNLOAD");

			}
		});
//		更新以及默认界面
		courseRadio.setChecked(true);
		// Paints the course highlight for the first screen; the TabHost shows TS_COURSE first
		// because it was added first.
		updateTabHighlight(0);
	}
	/**
	 * 使tab的导航高亮显示.
	 */
	@SuppressWarnings("deprecation")
	private void updateTabHighlight(final int pos) {
		// For pos 0 to 2, that button's text turns white and the other two black. Any other pos
		// leaves the text colors alone and sets all three icons to normal.
		if (pos == 0) {
			courseRadio.setTextColor(getResources().getColor(R.color.white));
			downloadRadio.setTextColor(getResources().getColor(R.color.black));
			historyRadio.setTextColor(getResources().getColor(R.color.black));
		} else if (pos == 1) {
			courseRadio.setTextColor(getResources().getColor(R.color.black));
			downloadRadio.setTextColor(getResources().getColor(R.color.white));
			historyRadio.setTextColor(getResources().getColor(R.color.black));
		} else if (pos == 2) {
			courseRadio.setTextColor(getResources().getColor(R.color.black));
			downloadRadio.setTextColor(getResources().getColor(R.color.black));
			historyRadio.setTextColor(getResources().getColor(R.color.white));
		}
		
		Resources res = getResources();
		
		Drawable img0 = res
				.getDrawable(((pos == 0) ? R.drawable.bottom_icon_class_highlight 
												: R.drawable.bottom_icon_class_normal));
		Drawable img1 = res
				.getDrawable(((pos == 1) ? R.drawable.bottom_icon_down_highlight 
												: R.drawable.bottom_icon_down_normal));
		Drawable img2 = res
				.getDrawable(((pos == 2) ? R.drawable.bottom_icon_histroy_highlight
												: R.drawable.bottom_icon_histroy_normal));
		// 设置底部标签图标大小
		img0.setBounds(0, 0, img0.getMinimumWidth(),img0.getMinimumHeight());
		img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
		img2.setBounds(0, 0, img2.getMinimumWidth(), img2.getMinimumHeight());

		/* 设置图片显示在文本框的位置 */
		courseRadio.setCompoundDrawables(null, img0, null, null);
		// The icons go above the text. setCompoundDrawables draws with each drawable's own bounds,
		// so setBounds must be called first or the icons would not show.
		downloadRadio.setCompoundDrawables(null, img1, null, null);
		historyRadio.setCompoundDrawables(null, img2, null, null);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ToastUtil.show("onNewIntent........");
	}

	/** {@inheritDoc} */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back on key-down finishes with the slide-down pair and consumes the key; every other
			// key returns false without reaching the base class.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				overridePendingTransition(R.anim.anim_down_in, R.anim.anim_down_out);
				finish();
				ret = true;
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			ret = false;
			break;
		}

		return ret;
	}

	/** {@inheritDoc} */

	@Override
	public void finish() {
		// Every finish, including the one from the back key, sets the slide-down animation pair.
		overridePendingTransition(R.anim.anim_down_in, R.anim.anim_down_out);
		super.finish();
	}
}
