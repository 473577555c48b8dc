/*
 * Creates eight 500 ms translate animations once and slides the top and bottom control panels in
 * or out together. init must run before show or hide. It stores the three panels and gives each
 * animation a show or hide listener for its panel. The right-side and far-right animations are
 * bound to leftView. Only the top and bottom animations are started in this class.
 */
package com.obdera.construcation.education.player.utils;

import android.view.View;
import android.view.animation.TranslateAnimation;

import com.obdera.construcation.education.player.animation.HideAnimationListener;
import com.obdera.construcation.education.player.animation.ShowAnimationListener;

/**
 * Builds slide animations for the top, bottom and side panels. init attaches
 * HideAnimationListener or ShowAnimationListener for the matching panel.
 */
public class PanelAnimator {
	/** 顶部控制面板向下飞入动画 */
	private TranslateAnimation topSlideIn;
	/** 顶部控制面板向上飞出动画 */
	private TranslateAnimation topSlideOut;
	/** 右侧面板向左飞入动画 */
	private TranslateAnimation rightSlideIn;
	/** 右侧面板向右飞出动画 */
	private TranslateAnimation rightSlideOut;
	/** 底部控制面板向上飞入动画 */
	private TranslateAnimation bottomSlideIn;
	/** 底部控制面板向下飞出动画 */
	private TranslateAnimation bottomSlideOut;
	/** 右侧面板从较远处向左飞入动画 */
	private TranslateAnimation farRightSlideIn;
	/** 右侧面板向右飞出到较远处动画 */
	private TranslateAnimation farRightSlideOut;

	/** 屏幕上方的控制面板 */
	private View topView;
	/** 屏幕侧边的控制面板 */
	private View leftView;
	/** 屏幕下方的控制面板 */
	private View bottomView;

	/**
	 * The fields are always null at construction, so every branch runs. The four-argument
	 * TranslateAnimation takes from/to X and from/to Y deltas in pixels.
	 */
	public PanelAnimator() {
		if (topSlideIn == null) {
			// Starts 80 px above the laid-out position and slides down into place. topSlideOut
			// reverses this.
			topSlideIn = new TranslateAnimation(0, 0, -80, 0);
			topSlideIn.setDuration(500l);
		}
		if (topSlideOut == null) {
			topSlideOut = new TranslateAnimation(0, 0, 0, -80);
			topSlideOut.setDuration(500l);
		}
		if (rightSlideIn == null) {
			// Starts 80 px to the right and slides left into place. init binds it to leftView.
			rightSlideIn = new TranslateAnimation(80, 0, 0, 0);
			rightSlideIn.setDuration(500l);
		}
		if (rightSlideOut == null) {
			rightSlideOut = new TranslateAnimation(0, 80, 0, 0);
			rightSlideOut.setDuration(500l);
		}
		if (bottomSlideIn == null) {
			// Starts 80 px below the laid-out position and slides up into place.
			bottomSlideIn = new TranslateAnimation(0, 0, 80, 0);
			bottomSlideIn.setDuration(500l);
		}
		if (bottomSlideOut == null) {
			bottomSlideOut = new TranslateAnimation(0, 0, 0, 80);
			bottomSlideOut.setDuration(500l);
		}
		if (farRightSlideIn == null) {
			// Same motion as rightSlideIn, but from 300 px away.
			farRightSlideIn = new TranslateAnimation(300, 0, 0, 0);
			farRightSlideIn.setDuration(500l);
		}
		if (farRightSlideOut == null) {
			farRightSlideOut = new TranslateAnimation(0, 300, 0, 0);
			farRightSlideOut.setDuration(500l);
		}
	}

	/**
	 * Until this runs the panel fields are null and show or hide cannot start anything.
	 */
	public void init(View topView, View leftView, View bottomView) {
		this.topView = topView;
		this.leftView = leftView;
		this.bottomView = bottomView;
		// An animation holds one listener, so calling init again replaces the earlier panel
		// bindings.
		rightSlideOut.setAnimationListener(new HideAnimationListener(this.leftView));
		rightSlideIn.setAnimationListener(new ShowAnimationListener(this.leftView));
		// Each top slide is paired with the listener for the same view, so the view's show or hide
		// state follows the direction of the slide.
		topSlideOut.setAnimationListener(new HideAnimationListener(topView));
		topSlideIn.setAnimationListener(new ShowAnimationListener(topView));
		bottomSlideOut.setAnimationListener(new HideAnimationListener(this.bottomView));
		bottomSlideIn.setAnimationListener(new ShowAnimationListener(this.bottomView));
		farRightSlideOut.setAnimationListener(new HideAnimationListener(this.leftView));
		farRightSlideIn.setAnimationListener(new ShowAnimationListener(this.leftView));
	}

	/**
	 * Only the bottom and top panels are animated here. A null view passed to init throws
	 * here.
	 */
	public void show() {
		bottomView.startAnimation(bottomSlideIn);
		topView.startAnimation(topSlideIn);
	}

	/**
	 * Both panels start at the same moment. Each slide-out ends 80 px beyond the panel's laid-out
	 * edge.
	 */
	public void hide() {
		bottomView.startAnimation(bottomSlideOut);
		topView.startAnimation(topSlideOut);
	}
}
