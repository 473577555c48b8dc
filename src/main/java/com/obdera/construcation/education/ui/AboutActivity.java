/*
 * About screen built on BaseActivity's hooks. setContentLayout sets the about layout. findViews
 * then binds the views and fills in the version, title and description. setListeners wires the
 * back button and the logo. The back button and the back key share one exit path with an
 * animation. Six logo taps within one second turn off the restricted flag on the player and
 * download settings.
 */
package com.obdera.construcation.education.ui;

import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.cwarepackage.download.settings.DownloadSettings;
import com.obdera.frame.player.PlayerConfig;
import com.obdera.lib.widget.ToastUtil;

/**
 * 
 * @描述：关于我们
 */
public class AboutActivity extends BaseActivity {

    /**
     * 标题栏的返回按钮
     */
    private RelativeLayout backButton;

    /** titlebar上的标题 */
    private TextView titleText;

    /** logo图片 */
    private ImageView logoImage;

    /** 描述：版本码 */
    private TextView versionText;

    @Override
    protected void init() {

    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.about);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        // The views exist only after setContentLayout has set R.layout.about.
        logoImage = (ImageView) findViewById(R.id.logo);
        versionText = (TextView) findViewById(R.id.versionText);
        // 显示当前app的版本号
        versionText.setText("版本：V" + getVersionName());

        backButton = (RelativeLayout) findViewById(R.id.backButton);
        titleText = (TextView) findViewById(R.id.titlebarTextView);
        titleText.setText("关于我们");
        TextView text = (TextView) findViewById(R.id.suggest1);
        // 第一行的文字
        text.setText("\u5efa\u7b51\u7ee7\u7eed\u6559\u80b2\u662f\u5e94\u53c2\u4e0e\u5efa\u7b51\u7ee7\u7eed\u6559\u80b2\u8003\u8bd5\u7684\u5b66\u5458\u9700\u6c42\uff0c\u4ee5\u624b\u673a\u4e3a\u8f7d\u4f53\uff0c\u4e3a\u5b66\u5458\u4eec\u63d0\u4f9b\u968f\u65f6\u968f\u5730\u5b66\u4e60\u7684\u5de5\u5177\u3002\u53c2\u52a0\u5efa\u7b51\u7ee7\u7eed\u6559\u80b2\u8003\u8bd5\u7684\u5b66\u5458\uff0c\u53ef\u4ee5\u901a\u8fc7\u624b\u673a\u7b49\u79fb\u52a8\u8bbe\u5907\uff0c\u8fdb\u884c\u5b66\u4e60\uff0c\u53ef\u968f\u65f6\u5c06\u5b66\u4e60\u8bb0\u5f55\u4e0e\u7f51\u4e0a\u540c\u6b65\uff0c\u65b9\u4fbf\u5feb\u901f\u638c\u63e1\u81ea\u5df1\u7684\u5b66\u4e60\u60c5\u51b5\u3002");
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitWithAnimation();
            }
        });

        // 1秒内连续点击logo 6次开启隐藏功能
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sliding window over the last six taps: shift the timestamps left by one and put
                // the newest in the last slot. slot 0 then holds the sixth-most-recent tap.
                System.arraycopy(clickTimestamps, 1, clickTimestamps, 0,
                        clickTimestamps.length - 1);
                clickTimestamps[clickTimestamps.length - 1] = SystemClock
                        .uptimeMillis();
                // Example: taps at 0,150,300,450,600,750 ms → 750 - 0 ≤ 1000, so it fires. A
                // seventh tap at 900 compares with 150 and fires again.
                if (SystemClock.uptimeMillis() - clickTimestamps[0] <= 1000) {
                    ToastUtil.show(AboutActivity.this, "已开启隐藏功能");
                    PlayerConfig.getInstance().setRestricted(false);
                    // init is called before setRestricted, the order kept here for
                    // DownloadSettings.
                    DownloadSettings.init();
                    DownloadSettings.setRestricted(false);
                }
            }
        });
    }

    /**
     * The array length sets the number of taps needed.
     */
    long[] clickTimestamps = new long[6];

    @Override
    protected void release() {

    }

    /**
     * 获取当前app的版本信息
     */
    private String getVersionName() {
        String version = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            // String.valueOf turns a null versionName into "null". On any exception the empty
            // default remains, and the label reads "版本：V".
            version = String.valueOf(packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so it takes the same animated exit as the title-bar button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithAnimation();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    private void exitWithAnimation() {
        // The pending transition is overridden just after finish: no enter animation, and the
        // leaving screen uses anim_right_in.
        finish();
        overridePendingTransition(0,
                R.anim.anim_right_in);
    }
}
