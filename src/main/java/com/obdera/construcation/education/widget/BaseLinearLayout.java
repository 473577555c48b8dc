/*
 * A LinearLayout base that copies screen values from ScreenUtil when inflated, so subclasses can
 * size children from them. ScreenUtil.updateMetrics has to run first; otherwise every copied value
 * stays zero.
 */
package com.obdera.construcation.education.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obdera.construcation.education.util.ScreenUtil;

public class BaseLinearLayout extends LinearLayout {
	/**
	 * Static, so each new instance overwrites the one value shared by all of them.
	 */
	protected static float scale;
	protected float density;
	protected float heightScale;
	protected Context context;
	protected int screenWidth;
	protected int screenHeight;
	protected int densityDpi;

	public BaseLinearLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		scale = ScreenUtil.scaleFactor;
		heightScale = ScreenUtil.heightScale;
		this.screenWidth = ScreenUtil.screenWidth;
		this.screenHeight = ScreenUtil.screenHeight;
		this.density = ScreenUtil.density;
		this.densityDpi = ScreenUtil.densityDpi;
	}
}
