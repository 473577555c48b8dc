/*
 * Turns an expandable list into a pull-to-refresh list: a header measured at construction is
 * hidden by a negative top padding equal to its height, then revealed as the user drags down from
 * the top. onScroll records the first visible position, onTouchEvent moves the state through idle,
 * pull tips, release-to-refresh and uploading, and updateHeaderView redraws the header for each
 * state. Pulling works only after setonRefreshListener; the listener is called once on a release
 * past the threshold, and the owner calls updateLastUpdated when the work ends to return to idle
 * and refresh the time label.
 */
package com.obdera.construcation.education.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.config.AppSettings;
import com.obdera.lib.util.DateUtil;

import java.util.Date;

public class MyListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * 顶部时间的视图
	 */
	public TextView lastUpdatedText;
	/** 一些图片，箭头等 */
	private ImageView arrowImage, endImage;
	/** 文字信息 */
	private TextView tipsText;
	/** 布局填充器 */
	private LayoutInflater inflater;
	/** 进度条 */
	private ProgressBar progressBar;

	/** 箭头向上翻转的动画 */
	private RotateAnimation rotateUpAnimation;
	/** 箭头向下还原的动画 */
	private RotateAnimation rotateDownAnimation;

	/** 监听视图的顶部是否有一个完全的或部分的项目 */
	private int firstVisibleItem;// ListView 中第一可见项的索引

	/** 指示是否在滑动 */
	private boolean isTracking;
	/** 相关坐标 */
	private int startY;// Y 坐标
	/**
	 * Measured header height in pixels; it is both the hidden offset and the pull threshold, which
	 * is reached after dragging three times this distance.
	 */
	public int headerHeight;
	private int headerWidth;
	/** 状态 */
	private int state;
	private final static int START_PULL_REFRESH = 0;// 松开即开始同步
	private final static int SHOW_PULL_TIPS = 1;// 显示下拉提示信息
	private final static int UPLOADING = 2;// 正在同步
	private final static int IDEL = 3;// 闲置
	private final static int LOADING = 4;// 此状态下不响应下拉

	/** 是否由松开同步状态退回 */
	private boolean isSyncing;
	/**
	 * Stays false until setonRefreshListener, so until then touch events go straight to the list
	 * and no pull is tracked.
	 */
	private boolean refreshEnabled;

	private OnRefreshListener refreshListener;

	private LinearLayout headerView;

	/**
	 * Called from touch handling, once per completed pull; the list stays in the uploading state
	 * until updateLastUpdated is called.
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	public MyListView(Context context) {
		super(context);
		initView(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Inflated with no parent, the header has no layout params yet, so measureView supplies
	 * defaults; its height is read before the padding hides it.
	 */
	private void initView(Context context) {
		this.inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(R.layout.pulllist_head,
				null);
		this.arrowImage = (ImageView) headerView
				.findViewById(R.id.head_arrowImageView);
		endImage = (ImageView) headerView.findViewById(R.id.head_endImageView);
		this.arrowImage.setMinimumWidth(70);
		this.arrowImage.setMinimumHeight(50);
		this.progressBar = (ProgressBar) headerView
				.findViewById(R.id.head_progressBar);
		this.tipsText = (TextView) headerView
				.findViewById(R.id.head_tipsTextView);
		this.lastUpdatedText = (TextView) headerView
				.findViewById(R.id.head_lastUpdatedTextView);
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerWidth = headerView.getMeasuredWidth();

		// A negative top padding equal to the full height pushes all content out of view, so the
		// header takes no visible space; a 60 px header gets -60.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();

		Log.v("size", "width:" + headerWidth + " height:" + headerHeight);

		// Added as a non-selectable header in the constructor, so it always sits at position 0 and
		// firstVisibleItem being 0 means the list is at its top.
		addHeaderView(headerView, null, false);

		setOnScrollListener(this);

		// Flips the arrow to -180 degrees about its centre over 250 ms; fillAfter keeps it flipped
		// until it is cleared or the down animation restores it over 200 ms.
		rotateUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		rotateUpAnimation.setDuration(250);
		rotateUpAnimation.setFillAfter(true);

		rotateDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		rotateDownAnimation.setDuration(200);
		rotateDownAnimation.setFillAfter(true);

		state = IDEL;
		refreshEnabled = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In every case super.onTouchEvent still runs, so normal scrolling keeps working alongside
		// the pull handling.
		if (refreshEnabled) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// startY is taken once per gesture, and only at the top; a drag that starts
				// mid-list begins tracking in the move branch once the list reaches the top,
				// measured from there.
				if (firstVisibleItem == 0 && !isTracking) {
					isTracking = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_CANCEL: // ends the pull like a release, without a sync
				if (state == START_PULL_REFRESH)
					state = SHOW_PULL_TIPS;
			// Release: the tips state collapses back to idle, while release-to-refresh switches to
			// uploading, shows the full header and calls the listener once; uploading and loading
			// are left untouched. The tracking flags are reset in every case.
			case MotionEvent.ACTION_UP:
				if (state != UPLOADING && state != LOADING) {
					if (state == IDEL) {
					}
					if (state == SHOW_PULL_TIPS) {
						state = IDEL;
						updateHeaderView();
					}
					if (state == START_PULL_REFRESH) {
						state = UPLOADING;
						updateHeaderView();
						notifyRefresh();
					}
				}
				isTracking = false;
				isSyncing = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!isTracking && firstVisibleItem == 0) {
					isTracking = true;
					startY = tempY;
				}
				if (state != UPLOADING && isTracking
						&& state != LOADING) {

					// The blocks run in this order so that one move event makes at most one state
					// change; setSelection(0) keeps the list pinned at the header while the finger
					// drags.
					if (state == START_PULL_REFRESH) {
						setSelection(0);
						// The drag is divided by 3 with integer division: with a 60 px header, a
						// 120 px drag gives 40 (tips) and a 180 px drag gives 60 (release to
						// refresh).
						if ((tempY - startY) / 3 < headerHeight
								&& (tempY - startY) > 0) {
							state = SHOW_PULL_TIPS;
							updateHeaderView();
						} else if (tempY - startY <= 0) {
							state = IDEL;
							updateHeaderView();
						}
					}
					if (state == SHOW_PULL_TIPS) {
						setSelection(0);
						// Reaching the threshold sets isSyncing, so dragging back below it plays
						// the arrow's rotate-down animation once in the tips state.
						if ((tempY - startY) / 3 >= headerHeight) {
							state = START_PULL_REFRESH;
							isSyncing = true;
							updateHeaderView();
						} else if (tempY - startY <= 0) {
							state = IDEL;
							updateHeaderView();
						}

					}
					if (state == IDEL) {
						if (tempY - startY > 0) {
							state = SHOW_PULL_TIPS;
							updateHeaderView();
						}
					}

					if (state == SHOW_PULL_TIPS) {
						// The padding grows by a third of the drag: a 120 px drag over a 60 px
						// header gives -60 + 40 = -20, leaving 40 px of header visible.
						headerView.setPadding(0, -1 * headerHeight
								+ (tempY - startY) / 3, 0, 0);
					}

					if (state == START_PULL_REFRESH) {
						// Past the threshold the padding turns positive: a 240 px drag over a 60
						// px header gives 80 - 60 = 20 px of space above the header.
						headerView.setPadding(0, (tempY - startY) / 3
								- headerHeight, 0, 0);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The idle and uploading cases also reset the padding, so calling this after a state change is
	 * what hides or fully shows the header.
	 */
	private void updateHeaderView() {
		switch (state) {
		case START_PULL_REFRESH:
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			endImage.setVisibility(View.GONE);
			lastUpdatedText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.startAnimation(rotateUpAnimation);
			tipsText.setText("释放后开始同步");
			break;
		case SHOW_PULL_TIPS:
			progressBar.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			lastUpdatedText.setVisibility(View.VISIBLE);
			endImage.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);

			if (isSyncing) {
				isSyncing = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateDownAnimation);
				tipsText.setText("下拉同步课程记录");
			} else {
				tipsText.setText("下拉同步课程记录");
			}
			Log.v("listview", "dfd");
			break;
		case UPLOADING:
			headerView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			endImage.setVisibility(View.GONE);
			tipsText.setText("正在同步，请稍后");
			lastUpdatedText.setVisibility(View.VISIBLE);
			Log.v("listview", "dfd");
			break;
		case IDEL:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			endImage.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.refresh_pulldown);
			tipsText.setText("正在同步课程，请稍后");
			lastUpdatedText.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Setting a listener is what turns pulling on.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		refreshEnabled = true;
	}

	/**
	 * Forces idle whatever the current state, ending an upload display and hiding the header; the
	 * label shows the stored time relative to now, or an unknown marker when none is stored.
	 */
	public void updateLastUpdated() {
		state = IDEL;
		String lasttime = AppSettings.getInstance().getLastUploadTime();
		ToastUtil.show("TIME----" + lasttime);
		if (lasttime != null && !"".equals(lasttime)) {
			Date last = DateUtil.parseDate(lasttime);
			lastUpdatedText.setText("上次刷新："
					+ TimeUtil.formatRelativeTimeShort(last));
		} else {
			lastUpdatedText.setText("上次刷新：" + "未知");
		}
		updateHeaderView();
	}

	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * The header is not attached yet, so it is measured by hand: the height is exact when the
	 * layout gives a positive size and unspecified otherwise, which lets the header take the
	 * height of its content.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int lpHeight = params.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setAdapter(ExpandableListAdapter adapter) {
		String lasttime = AppSettings.getInstance().getLastUploadTime();
		if (lasttime != null && !"".equals(lasttime)) {
			Date last = DateUtil.parseDate(lasttime);
			lastUpdatedText.setText("上次刷新："
					+ TimeUtil.formatRelativeTimeShort(last));
		} else {
			lastUpdatedText.setText("上次刷新：" + "未知");
		}
		super.setAdapter(adapter);
	}

	/**
	 * Shows the uploading header without a pull and without calling the listener;
	 * updateLastUpdated returns it to idle.
	 */
	public void startSync() {
		state = UPLOADING;
		updateHeaderView();
	}

}
