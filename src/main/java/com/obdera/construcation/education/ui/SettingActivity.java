/*
 * Settings screen that reads and toggles playback and download preferences held in AppSettings and
 * DownloadSettings, and shows the cache size and download path. initData fills the views from the
 * stored values, and each click listener writes a new value and updates its view at once. Logging
 * out pauses downloads, stops DownloadService, finishes everything in PageExtra.activityStack,
 * clears stored logins and returns to SelectCityActivity. Choosing a new path goes to PathActivity
 * for a result, and that result triggers a new cache reading.
 */
package com.obdera.construcation.education.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.config.AppSettings;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.download.DownloadService;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.util.ClickThrottle;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.cwarepackage.download.settings.DownloadSettings;
import com.obdera.frame.update.UpdateChecker;
import com.obdera.lib.util.AppUtil;
import com.obdera.lib.util.FileUtil;
import com.obdera.lib.util.NetworkUtil;
import com.obdera.lib.widget.ToastUtil;

import java.io.File;

public class SettingActivity extends BaseActivity {

	private RelativeLayout backButton;

	private TextView usernameView;// 用户名

	private TextView cacheSizeView;// 缓存大小

	private Button exitButton;

	private ImageView downWifi;// 使用wifi下载

	private ImageView playWifi;// wifi播放

	private TextView playModeName;// 播放模式

	private TextView downloadModeName;// 下载模式

	private RelativeLayout playMode;

	private RelativeLayout downMode;

	private RelativeLayout rlPath;// 缓存路径

	private TextView pathView;

	private RelativeLayout rlFeedback;// 意见反馈

	private RelativeLayout rlUpdate;// 检查更新

	private RelativeLayout rlAbout;// 关于

	private long totalCacheSize;

	private UpdateChecker updateChecker;

	@Override
	protected void setLayout() {
		setContentView(R.layout.setting);
	}

	@Override
	protected void initVariables() {
		// The "SETTING" tag is passed to UpdateChecker; checkUpdate calls check only after its own
		// network and URL checks.
		updateChecker = new UpdateChecker(context, "SETTING");
	}

	@Override
	protected void findViews() {
		backButton = (RelativeLayout) findViewById(R.id.backButton);
		TextView titleView = (TextView) findViewById(R.id.titlebarTextView);
		titleView.setText("设置");

		usernameView = (TextView) findViewById(R.id.username);
		exitButton = (Button) findViewById(R.id.exit);

		cacheSizeView = (TextView) findViewById(R.id.size);
		downWifi = (ImageView) findViewById(R.id.down_wifi);
		downloadModeName = (TextView) findViewById(R.id.download_mode_name);

		pathView = (TextView) findViewById(R.id.path);
		rlPath = (RelativeLayout) findViewById(R.id.rl_path);

		downMode = (RelativeLayout) findViewById(R.id.down_mode);
		playModeName = (TextView) findViewById(R.id.play_mode_name);
		playWifi = (ImageView) findViewById(R.id.play_wifi);
		playMode = (RelativeLayout) findViewById(R.id.play_mode);

		rlFeedback = (RelativeLayout) findViewById(R.id.rl_feedback);

		rlUpdate = (RelativeLayout) findViewById(R.id.rl_update);

		rlAbout = (RelativeLayout) findViewById(R.id.rl_about);

	}

	@Override
	protected void bindListeners() {

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		rlPath.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPage(PathActivity.class);
			}
		});
		downWifi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon follows the flag: the highlight image means downloading on mobile data
				// is off, and the normal image means it is on. refreshSettingViews uses the same
				// mapping.
				if (DownloadSettings.getInstance().isDownOn3g()) {
					DownloadSettings.getInstance().setDownOn3g(false);
					downWifi.setImageResource(R.drawable.setting_btn_onoff_highlight);
				} else {
					DownloadSettings.getInstance().setDownOn3g(true);
					downWifi.setImageResource(R.drawable.setting_btn_onoff_normal);
				}
			}
		});
		downMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any stored value other than 0 selects the second item. For example, a stored 2
				// preselects "音频", which keeps the index inside the two-item list.
				int mediaDownCheck = DownloadSettings.getInstance().getMediaDownCheck() == 0 ? 0 : 1;
				new AlertDialog.Builder(context)
						.setTitle("请选择默认下载模式")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(
								new String[] { "视频", "音频" },
								mediaDownCheck,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {
											// A choice is saved and the label updated right away;
											// cancel changes nothing.
											DownloadSettings.getInstance().setMediaDownCheck(0);
											downloadModeName.setText("视频");
										} else {
											DownloadSettings.getInstance().setMediaDownCheck(1);
											downloadModeName.setText("音频");
										}
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			}
		});
		playMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This uses the same clamping as the download dialog, but for AppSettings' media
				// check.
				int mediaCheck = AppSettings.getInstance().getMediaCheck() == 0 ? 0
						: 1;
				new AlertDialog.Builder(context)
						.setTitle("请选择默认播放模式")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(
								new String[] { "视频", "音频" },
								mediaCheck,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {
											AppSettings.getInstance()
													.setMediaCheck(0);
											playModeName.setText("视频");
										} else {
											AppSettings.getInstance()
													.setMediaCheck(1);
											playModeName.setText("音频");
										}
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			}
		});

		playWifi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This toggle writes to AppSettings, not DownloadSettings, and keeps the same icon
				// mapping as the download toggle.
				if (AppSettings.getInstance().isPlayOn3g()) {
					AppSettings.getInstance().setPlayOn3g(false);
					playWifi.setImageResource(R.drawable.setting_btn_onoff_highlight);
				} else {
					AppSettings.getInstance().setPlayOn3g(true);
					playWifi.setImageResource(R.drawable.setting_btn_onoff_normal);
				}
			}
		});

		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Downloads are paused and the service stopped before the other pages finish.
				EducationDao.pauseAllDownloads();
				Intent downServiceIntent = new Intent(context,
						DownloadService.class);
				context.stopService(downServiceIntent);
				// 退出首页、播放页面，返回到选择省份界面
				try {
					// An exception during this loop is printed, and logout still goes on to clear
					// logins and reopen region selection.
					for (Activity item : PageExtra.activityStack) {
						item.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				EducationDao.clearUserLogins();
				backToSelectCity();
			}
		});
		//意见反馈
		rlFeedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openPage(FeedBackActivity.class);
			}
		});
		//检查更新
		rlUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap that ClickThrottle reports as a rapid repeat within 1500 is dropped, so a
				// burst of taps does not start several checks.
				if (ClickThrottle.isRapidCall(1500)) {
					return;
				}
				checkUpdate();
			}
		});
		//关于
		rlAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openPage(AboutActivity.class);
			}
		});

	}

	private void checkUpdate() {
		if (NetworkUtil.isNetworkAvailable(context)) {
			ToastUtil.showLong(context, "后台检测更新中");
			String updateURL = AppUtil.getUpdateUrl(context);
			// The update URL from AppUtil is only checked for emptiness here; UpdateChecker.check
			// runs only when it is present.
			if (!TextUtils.isEmpty(updateURL)) {
				updateChecker.check();
			} else {
				ToastUtil.showLong(context, "更新失败");
			}

		} else {
			ToastUtil.show(context, "更新失败,请连接网络");
		}
	}

	@Override
	protected void initData() {
		refreshSettingViews();
		refreshCacheInfo();
	}

	private void refreshSettingViews() {
		// The greeting takes its name from PageExtra.getPageId().
		usernameView.setText(PageExtra.getPageId() + ",您好");
		if (AppSettings.getInstance().isPlayOn3g()) {
			playWifi.setImageResource(R.drawable.setting_btn_onoff_normal);
		} else {
			playWifi.setImageResource(R.drawable.setting_btn_onoff_highlight);
		}

		if (DownloadSettings.getInstance().isDownOn3g()) {
			downWifi.setImageResource(R.drawable.setting_btn_onoff_normal);
		} else {
			downWifi.setImageResource(R.drawable.setting_btn_onoff_highlight);
		}

		if (AppSettings.getInstance().getMediaCheck() == 0) {
			playModeName.setText("视频");
		} else {
			playModeName.setText("音频");
		}
		if (DownloadSettings.getInstance().getMediaDownCheck() == 0) {
			downloadModeName.setText("视频");
		} else {
			downloadModeName.setText("音频");
		}
	}

	private void refreshCacheInfo() {
		String path = "";

		totalCacheSize = 0;
		// Without external storage, path stays empty and the size stays 0, so the screen shows
		// "0M" and an empty path.
		if (FileUtil.hasExternalStorage()) {
			path = Environment.getExternalStorageDirectory().getPath()
					+ File.separator
					+ ConfigManager.getInstance().getProperties().getProperty("downloadpath");

			// The default path (external storage root plus the "downloadpath" property) goes to
			// AppSettings.getDownloadPath, and the path it returns is the one measured and
			// displayed.
			path = AppSettings.getInstance().getDownloadPath(path);
			File downloadFile = new File(path);
			// The size is read only for a path that exists; otherwise the 0 set above remains.
			if (downloadFile.exists())
				totalCacheSize = FileUtil.getDirSize(path);
		}
		cacheSizeView.setText(totalCacheSize + "M");
		pathView.setText(getString(R.string.setting_download_path, path));
	}

	/**
	 * 根據不同的類型跳轉activity
	 */
	private void openPage(Class page) {
		Intent intent = new Intent(context, page);
		// Only PathActivity is opened for a result, with "path" set to "download"; its answer
		// reaches onActivityResult.
		if (page == PathActivity.class) {
			intent.putExtra("path", "download");
			startActivityForResult(intent, 0);
		} else {
			startActivity(intent);
		}
		overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 0 reloads the cache size and path; other codes are ignored.
		switch (resultCode) {
		case 0:
			refreshCacheInfo();
			break;
		}
	}

	@Override
	protected void onReleaseData() {

	}

	/**
	 * 跳转到选择省份页面
	 */
	public void backToSelectCity() {
		Intent intent = new Intent();
		intent.setClass(this, SelectCityActivity.class);
		startActivity(intent);
		// Finishing here leaves the new SelectCityActivity as the screen the user sees after
		// logout.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back uses the same closing animation as the title-bar button and is always consumed.
			finishWithAnim();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishWithAnim() {
		finish();
		overridePendingTransition(0, R.anim.anim_right_in);
	}
}
