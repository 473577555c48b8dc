/*
 * Shows a spinning progress indicator above a loading text, built in code inside the init hook.
 * The text sits in a centered container with id 999, and the progress bar is placed above that
 * container by id and centered horizontally.
 */
package com.obdera.construcation.education.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.construcation.education.R;

public class LoadingLayout extends BaseRelativeLayout {
	/**
	 * As in the other layouts, these are set during the super constructor and must not get field
	 * initializers.
	 */
	private ProgressBar progressBar;
	private TextView loadText;

	public LoadingLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public LoadingLayout(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context) {
		initProgressBar(context);
		initLoadText(context);
	}

	private void initProgressBar(Context context) {
		// Both sides use the width scale so the indicator stays square.
		RelativeLayout.LayoutParams parentLp = new RelativeLayout.LayoutParams(
				scaleWidth(36), scaleWidth(36));
		// Refers to id 999 before the container exists; RelativeLayout resolves the rule when it
		// lays out its children.
		parentLp.addRule(RelativeLayout.ABOVE, 999);
		parentLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.progressBar = new ProgressBar(context);
		this.progressBar.setLayoutParams(parentLp);
		this.progressBar
				.setIndeterminateDrawable(getDrawable(R.drawable.progress_rotate));
		this.progressBar.setId(899);
		addView(this.progressBar);
	}

	public void setLoadText(CharSequence text) {
		this.loadText.setText(text);
	}

	public void setLoadText(int id) {
		this.loadText.setText(getString(id));
	}

	private void initLoadText(Context context) {
		RelativeLayout loadTextLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams parentLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		parentLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		parentLp.topMargin = scaleWidth(24);
		loadTextLayout.setLayoutParams(parentLp);
		loadTextLayout.setId(999);
		this.loadText = new TextView(context);
		RelativeLayout.LayoutParams loadTextLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.loadText.setLayoutParams(loadTextLp);
		applyTextColor(this.loadText, Color.parseColor("#868686"));

		this.loadText.setText("正在获取数据");
		loadTextLayout.addView(this.loadText);
		addView(loadTextLayout);
	}
}
