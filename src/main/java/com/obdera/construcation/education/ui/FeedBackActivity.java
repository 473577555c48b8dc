/*
 * Collects feedback text, validates it and hands it to FeedbackSender, which reports the outcome
 * through feedbackHandler. A submit tap checks network availability first, then that the trimmed
 * text is non-empty and 6 to 300 characters long, showing a toast for the first rule that fails.
 * Message 2221 thanks the user and closes the screen; 2222 reports failure and leaves the text in
 * place for another try. The back button and the hardware back key both leave through
 * exitWithAnimation.
 */
package com.obdera.construcation.education.ui;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.util.FeedbackSender;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.lib.util.NetworkUtil;
import com.obdera.lib.widget.ToastUtil;

public class FeedBackActivity extends BaseActivity {

    private RelativeLayout backButton;
    private TextView titleTextView;
    private EditText contentEditText;
    private Button submitButton;
    /**
     * Holds the trimmed text of the latest submit tap; overwritten on each tap.
     */
    private String feedbackContent = "";

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.feedback);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViews() {
        backButton = (RelativeLayout) findViewById(R.id.backButton);
        titleTextView = (TextView) findViewById(R.id.titlebarTextView);
        submitButton = (Button) findViewById(R.id.feedback_btn);
        contentEditText = (EditText) findViewById(R.id.content);
        titleTextView.setText("意见反馈");
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAnimation();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                feedbackContent = contentEditText.getText().toString().trim();
                // The network is checked before the content, so with no connection even empty text
                // only gets the network message.
                if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                    ToastUtil.showMessage(activity,
                            "操作失败，请检查您的网络连接");
                } else {
                    if ("".equals(feedbackContent)) {
                        ToastUtil.showMessage(FeedBackActivity.this,
                                "请填写反馈信息，谢谢您的支持");
                    } else if (300 < feedbackContent.length()) {
                        ToastUtil.showMessage(activity,
                                "内容字数不能大于300个");
                    } else if (6 > feedbackContent.length()) {
                        ToastUtil.showMessage(activity,
                                "内容字数不能小于6个");
                    } else {
                        // A new sender is built for each valid tap; its result is handled when it
                        // arrives as message 2221 or 2222 on feedbackHandler.
                        FeedbackSender sender = new FeedbackSender(activity, feedbackHandler);
                        // The first argument is always an empty string; only the feedback text
                        // varies.
                        sender.sendFeedback("", feedbackContent);
                    }
                }
            }
        });
    }

    @Override
    protected void initComponents() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumed so the default back handling does not also finish the screen without the
            // exit animation.
            exitWithAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitWithAnimation() {

        finish();
        // Called right after finish so the exit plays anim_right_in with no enter animation for
        // the screen underneath.
        overridePendingTransition(0, R.anim.anim_right_in);

    }

    @Override
    protected void release() {

    }
    private Handler feedbackHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 2221:
                    ToastUtil.showMessage(activity,
                            "谢谢你的反馈，我们会不断努力~");
                    // Success closes the screen directly, without the custom exit animation.
                    finish();
                    break;
                case 2222:
                    // Failure keeps the screen and its text so the user can submit again.
                    ToastUtil.showMessage(activity, "反馈失败，请重试");
                    break;
                default:
                    break;
            }
        }
    };

}
