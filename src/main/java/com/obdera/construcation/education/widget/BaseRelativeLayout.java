/*
 * A RelativeLayout base that measures the screen on construction and offers helpers to scale sizes
 * and text from a 480 by 800 reference. Each constructor stores the context, computes the metrics,
 * then calls the init hook, so subclasses build children in init with the scale values already
 * set.
 */
package com.obdera.construcation.education.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BaseRelativeLayout extends RelativeLayout {
	/**
	 * Static, like widthScale: every instance rewrites it, so it holds the result of the latest
	 * construction.
	 */
	public static boolean isLargeScreen = false;
	protected Context context;
	protected int screenWidth;
	protected int screenHeight;
	protected float density;
	protected int densityDpi;
	protected float scale;
	protected float heightScale;
	public static float widthScale;

	public BaseRelativeLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initContext(context);
		// init runs inside the superclass constructor, before a subclass's own field initializers,
		// so a subclass field with an initializer would be reset after init set it.
		init(context);
	}

	public BaseRelativeLayout(Context context) {
		super(context);
		initContext(context);
		init(context);
	}

	private void initContext(Context context) {
		this.context = context;
		getScreenMetric();
	}

	private void getScreenMetric() {
		DisplayMetrics metrics = this.context.getResources()
				.getDisplayMetrics();
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;

		if (this.screenWidth > this.screenHeight) {
			int largeSide = this.screenWidth;
			this.screenWidth = this.screenHeight;
			this.screenHeight = largeSide;
		}

		this.density = getResources().getDisplayMetrics().density;
		this.densityDpi = getResources().getDisplayMetrics().densityDpi;
		double screenDiagonal = Math.sqrt(this.screenWidth * this.screenWidth
				+ this.screenHeight * this.screenHeight);
		double screenInches = screenDiagonal / (160.0F * this.density);

		// Same rule as ScreenUtil: a diagonal over 6 inches counts as large, and large screens
		// keep scale at 1 instead of width / 480.
		if (screenInches > 6.0D)
			isLargeScreen = true;
		else {
			isLargeScreen = false;
		}
		if (isLargeScreen)
			this.scale = 1.0F;
		else {
			this.scale = (this.screenWidth / 480.0F);
		}
		widthScale = this.screenWidth / 480.0F;
		this.heightScale = (this.screenHeight / 800.0F);
	}

	// Hook for subclasses to build their child views; called from the constructors.
	protected void init(Context context) {
	}

	public void setLoadImage(int id) {
	}

	public Drawable getDrawable(int id) {
		return this.context.getResources().getDrawable(id);
	}

	public String getString(int id) {
		return this.context.getResources().getString(id);
	}

	public void setScaledTextSize(TextView view, float textSize) {
		// setTextSize takes sp, so dividing by density turns scaled pixels back into sp; e.g. 14
		// at scale 2.25 and density 3 gives 10.5 sp, about 31.5 px at the default font scale.
		view.setTextSize(textSize * this.scale / this.density);
	}

	public void applyTextColor(TextView view, int textCorlor) {
		view.setTextColor(textCorlor);
	}

	public int scaleWidth(int length) {
		// Casting truncates, e.g. 291 at scale 2.25 is 654.75 and becomes 654.
		return (int) (length * this.scale);
	}

	public int scaleHeight(int length) {
		return (int) (length * this.heightScale);
	}
}
