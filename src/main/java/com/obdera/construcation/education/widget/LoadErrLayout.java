/*
 * Shows a network error message with an image above a retry button, built in code inside the init
 * hook and sized through the base class scaling. The message sits above the button through its id
 * 89, and setters let callers replace texts, colors, sizes, images and the click action
 * afterwards.
 */
package com.obdera.construcation.education.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.construcation.education.R;

public class LoadErrLayout extends BaseRelativeLayout {

	/**
	 * Assigned inside init during the super constructor; neither field may get an initializer, or
	 * it would be reset to null after init.
	 */
	private Button retryButton;
	private TextView messageView;

	public LoadErrLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public LoadErrLayout(Context context) {
		super(context);
	}

	private void initMessageView(Context context) {
		this.messageView = new TextView(context);
		this.messageView.setText("网络中断，请联网后重试");
		this.messageView.setTextColor(Color.parseColor("#868686"));
		// Must come after messageView is created, because the overridden setLoadImage writes into
		// that view.
		setLoadImage(R.drawable.prompt_btn);

		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Above the retry button's id 89, which is set later; the rule resolves at layout time.
		localLayoutParams.addRule(RelativeLayout.ABOVE, 89);
		localLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.messageView.setCompoundDrawablePadding(scaleWidth(15));
		this.messageView.setLayoutParams(localLayoutParams);
		addView(this.messageView);
	}

	private void initRetryButton(Context context) {
		// 291 by 66 base pixels scaled to the screen; the height uses heightScale while width and
		// margin use the width scale.
		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(
				scaleWidth(291), scaleHeight(66));
		// Centering the button also anchors the message placed above it.
		localLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		localLayoutParams.topMargin = scaleWidth(15);
		this.retryButton = new Button(context);
		this.retryButton.setText("重试");
		this.retryButton.setLayoutParams(localLayoutParams);
		this.retryButton.setBackgroundResource(R.drawable.personal_login_selector);
		this.retryButton.setId(89);
		this.retryButton.setTextColor(Color.WHITE);
		// 14 base pixels, scaled to the screen and converted to sp.
		setScaledTextSize(this.retryButton, 14);
		addView(this.retryButton);
	}

	@Override
	protected void init(Context context) {
		initMessageView(context);
		initRetryButton(context);
	}

	@Override
	public void setLoadImage(int imageResource) {
		// Puts the drawable above the text, with the padding set in initMessageView between them.
		this.messageView.setCompoundDrawablesWithIntrinsicBounds(null,
				getDrawable(imageResource), null, null);
	}

	public void setErrText(CharSequence text) {
		this.messageView.setText(text);
	}

	public void setRetryText(CharSequence text) {
		this.retryButton.setText(text);
	}

	public void setErrText(int id) {
		this.messageView.setText(getString(id));
	}

	public void setRetryText(int id) {
		this.retryButton.setText(getString(id));
	}

	public void setRetryClickListener(View.OnClickListener listener) {
		this.retryButton.setOnClickListener(listener);
	}

	/**
	 * Same as setRetryClickListener; a listener set later replaces the earlier one.
	 */
	public void setOnRetryClickListener(View.OnClickListener listener) {
		setRetryClickListener(listener);
	}

	public void setRetryImage(int imageResource) {
		this.retryButton.setBackgroundResource(imageResource);
	}

	public void setErrTextcolor(int color) {
		applyTextColor(this.messageView, color);
	}

	public void setRetryTextcolor(int color) {
		applyTextColor(this.retryButton, color);
	}

	public void setErrTextSize(float textSize) {
		// The size goes through the base class conversion, so the number is in base pixels rather
		// than sp.
		setScaledTextSize(this.messageView, textSize);
	}

	public void setRetryTextSize(float textSize) {
		setScaledTextSize(this.retryButton, textSize);
	}
}
