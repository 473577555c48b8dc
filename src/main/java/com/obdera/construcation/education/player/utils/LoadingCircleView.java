/*
 * Custom view that draws a circular progress indicator: a grey full ring, a colored arc swept in
 * proportion to a 0–100 progress, and a bold label centered inside. setProgress repaints at once.
 * The color, text-size, text and ring-width setters only store their values, which show up on the
 * next draw. Both center coordinates come from half the view's width.
 */
package com.obdera.construcation.education.player.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class LoadingCircleView extends View {
	private final Context context;
	private int ringColor; // 圆环颜色
	private int progressColor; // 圆环进度颜色
	private int textColor; // 中间文字字体颜色
	private int textSize; // 中间进度百分比的字符串的字体
	private int ringWidth; // 圆环宽度
	private int progress;
	private Resources resources;
	private final Paint paint; // 画笔
	private String text; // 中间进度百分比值

	public LoadingCircleView(Context context) {
		this(context, null);
	}

	public LoadingCircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		paint = new Paint();
		resources = context.getResources();
		paint.setAntiAlias(true); // 设置是否抗锯齿
		// 初始化默认参数
		ringWidth = dipToPx(context, 5); // 圆环宽度
		ringColor = Color.rgb(199, 199, 199); // 圆环颜色
		progressColor = Color.rgb(150, 180, 227); // 当前进度颜色
		textColor = Color.rgb(186, 186, 186); // 中间进度百分比的字符串的颜色
		textSize = 18; // 中间进度百分比的字符串的字体
		text = "0%";
		progress = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Example: width 200 gives center (100,100). With a 10 px ring the radius is 95, so the
		// stroke, which is centered on the path, ends exactly at the view edge.
		int center = getWidth() / 2; // 获取圆心的x坐标
		int radius = center - ringWidth / 2; // 半径= 圆心 - 圆环宽度的一半

		// 1,先设置圆环画笔
		paint.setStyle(Paint.Style.STROKE); // 空心
		paint.setColor(ringColor); // 设置颜色
		paint.setStrokeWidth(ringWidth); // 设置宽度
		// The bounding box of the circle just drawn, so the progress arc lies exactly on top of
		// the grey ring.
		RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius); // 用于定义的圆弧的形状和大小的界限
		canvas.drawCircle(center, center, radius, paint); // 画圆环

		// 2,画进度
		paint.setColor(progressColor); // 设置进度的颜色
		// Start angle 90 is straight down, and the sweep runs clockwise. Integer math gives the
		// sweep: progress 25 → 25*360/100 = 90 degrees, a quarter ring.
		canvas.drawArc(oval, 90, progress * 360 / 100, false, paint); // 根据进度画圆弧

		// 3,画百分比数字
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		paint.setStrokeWidth(0);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		float textWidth = paint.measureText(text);
		// The x offset of half the measured width centers the text horizontally. The baseline at
		// center + textSize/2 roughly centers it vertically. textSize is an int, so 18/2 = 9.
		canvas.drawText(text, center - textWidth / 2, textSize / 2 + center, paint);
		super.onDraw(canvas);
	}

	/**
	 * 给定加载中的进度
	 */
	public void setProgress(int progress) {
		// Out-of-range values are dropped silently, and the previous progress stays on screen.
		if (progress < 0 || progress > 100) {
			return;
		}
		this.progress = progress;
		invalidate();
	}

	/**
	 * Takes a color resource id, not an ARGB value, and resolves it through Resources. It does not
	 * call invalidate.
	 */
	public void setRingColor(int ringColor) {
		this.ringColor = resources.getColor(ringColor);
	}

	public void setProgressColor(int progressColor) {
		this.progressColor = resources.getColor(progressColor);
	}

	public void setTextColor(int textColor) {
		this.textColor = resources.getColor(textColor);
	}

	/**
	 * A raw pixel size with a default of 18. It is not scaled by screen density, unlike the ring
	 * width.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * The label is independent of progress. Callers must update it together with setProgress to
	 * keep them in step.
	 */
	public void setText(String text) {
		this.text = text;
	}

	/** 设置圆环宽度 */
	public void setRingWidthDip(int ringWidth) {
		// The argument is in dip and is stored as pixels through dipToPx.
		this.ringWidth = dipToPx(context, ringWidth);
	}

	public static int dipToPx(Context context, float dip) {
		// Rounds to the nearest pixel by adding 0.5 before truncating: 5 dip at density 2.75 →
		// 13.75 + 0.5 = 14.25 → 14 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
