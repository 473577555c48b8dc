/*
 * Adds a pull-to-refresh header to an expandable list. A header inflated from pulllist_head is
 * hidden by a negative top padding of its own height and dragged into view from the top.
 * onTouchEvent moves a state field between pull, release, refreshing and done, and
 * updateHeaderState redraws the header for each state. Releasing after a drag of three header
 * heights calls the RefreshListener. The header stays open until the caller calls finishRefresh,
 * which collapses it at once, and no drag works before setonRefreshListener is called.
 */
package com.obdera.construcation.education.widget;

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
import com.obdera.construcation.education.util.TimeUtil;
import com.obdera.lib.util.DateUtil;

public class RTPullListView extends ExpandableListView implements AbsListView.OnScrollListener {

	private LayoutInflater layoutInflater;

	private LinearLayout headLayout;
	private ImageView arrowImageView;
	private TextView lastUpdatedTextView;
	private ProgressBar progressBar;
	private TextView tipsTextView;

	private RotateAnimation rotateDownAnimation;
	private RotateAnimation rotateUpAnimation;

	/**
	 * Header height in pixels after measuring. Its negative, used as top padding, hides the
	 * header.
	 */
	private int headHeight;
	private int downY;
	/**
	 * First visible position from onScroll. 0 means the header row is showing, the only place a
	 * pull may start.
	 */
	private int firstVisibleItem;
	private int lastVisibleItem;
	private int visibleItemCount;

	/**
	 * Marks that release was reached, so a return to pull plays the arrow's return turn.
	 */
	private boolean isFlipped;
	private boolean isRecorded;
	/**
	 * False until setonRefreshListener is called. Touches then go straight to the list.
	 */
	private boolean refreshEnabled;
	/**
	 * Cleared when a drag is pushed back to its start. onScroll then keeps the header row first
	 * until the next recorded down.
	 */
	private boolean canAutoScroll;

	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	private RefreshListener refreshListener;

	/**
	 * One of the four constants above. DONE means idle.
	 */
	private int state;

	public RTPullListView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		initView(context);
	}

	private void initView(Context context) {
		layoutInflater = LayoutInflater.from(context);
		headLayout = (LinearLayout) layoutInflater.inflate(R.layout.pulllist_head, null);
		arrowImageView = (ImageView) headLayout.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headLayout.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headLayout.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headLayout.findViewById(R.id.head_lastUpdatedTextView);

		// The stored time here is global rather than keyed. With nothing stored, the label is
		// hidden but keeps its space.
		String lastUploadTime = AppSettings.getInstance().getLastUploadTime();
		if ((lastUploadTime != null) && !("").equals(lastUploadTime)) {
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setText((new StringBuilder()).append(getResources().getString(R.string.updating))
					.append(":").append(TimeUtil.formatRelativeTimeShort(DateUtil.parseDate(lastUploadTime))).toString());
		} else {
			lastUpdatedTextView.setVisibility(View.INVISIBLE);
		}
		// The header is not attached yet, so it is measured by hand to get headHeight before being
		// hidden.
		measureView(headLayout);
		headHeight = headLayout.getMeasuredHeight();
		headLayout.setPadding(0, -1 * headHeight, 0, 0);
		headLayout.invalidate();
		// The header becomes row 0 and cannot be selected.
		addHeaderView(headLayout, null, false);
		setOnScrollListener(this);
		// The arrow turns about its own centre. Here
		// rotateDownAnimation is the 0 to -180 turn played on reaching release.
		rotateDownAnimation = new RotateAnimation(0.0F, -180F, RotateAnimation.RELATIVE_TO_SELF, 0.5F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		rotateDownAnimation.setDuration(250L);
		rotateDownAnimation.setFillAfter(true);
		rotateUpAnimation = new RotateAnimation(-180F, 0.0F, RotateAnimation.RELATIVE_TO_SELF, 0.5F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		rotateUpAnimation.setDuration(200L);
		rotateUpAnimation.setFillAfter(true);
		// Starts idle, with pulling off until a listener is set.
		state = DONE;
		refreshEnabled = false;
		canAutoScroll = true;
	}

	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		lastVisibleItem = ((firstVisibleItem + visibleItemCount) - 1);
		this.visibleItemCount = visibleItemCount;

		// After a pull was pushed back above its start, a scroll that leaves the header just off
		// screen is undone.
		if ((this.firstVisibleItem == 1) && !canAutoScroll) {

			setSelection(0);
		}
	}

	public void onScrollStateChanged(AbsListView absListView, int scrollState) {}

	public boolean onTouchEvent(MotionEvent motionEvent) {
		if (!refreshEnabled)
			return super.onTouchEvent(motionEvent);
		switch (motionEvent.getAction()) {
			default:
				break;

			case MotionEvent.ACTION_DOWN:
				// The start point is recorded only while the header row is first visible.
				if (firstVisibleItem == 0 && !isRecorded) {
					isRecorded = true;
					canAutoScroll = true;
					downY = (int) motionEvent.getY();
					Log.v("RTPullListView", "\u5728down\u65f6\u5019\u8BB0\u5F55\u5F53\u524D\u4F4D\u7F6E\u2018");
				}

				break;
			case MotionEvent.ACTION_MOVE:
				int moveY = (int) motionEvent.getY();

				// If the top is reached mid-drag, the start point is taken at this move.
				if (!isRecorded && firstVisibleItem == 0) {
					Log.v("RTPullListView", "\u5728move\u65F6\u5019\u8BB0\u5F55\u4E0B\u4F4D\u7F6E");
					isRecorded = true;
					downY = moveY;
				}

				if (state == REFRESHING || !isRecorded || state == 4)
					break;
				// The checks run one after another on the same event, so one move can change state
				// and adjust the padding.
				if (state == RELEASE_To_REFRESH) {
					setSelection(0);

					// The drag is divided by 3. With headHeight 50, a drag between 1 and 149
					// pixels returns to pull, and 0 or less ends the pull.
					if (((moveY - downY) / 3 < headHeight) && ((moveY - downY) > 0)) {

						state = PULL_To_REFRESH;
						updateHeaderState();
						Log.v("RTPullListView", "\u7531\u677E\u5F00\u5237\u65B0\u72B6\u6001\u8F6C\u53D8\u5230\u4E0B\u62C9\u5237\u65B0\u72B6\u6001");
					} else if ((moveY - downY) <= 0) {

						state = DONE;
						updateHeaderState();
						Log.v("RTPullListView", "\u7531\u677E\u5F00\u5237\u65B0\u72B6\u6001\u8F6C\u53D8\u5230done\u72B6\u6001");
					}
				}
				if (state == PULL_To_REFRESH) {
					setSelection(0);

					// With headHeight 50, a drag of 150 pixels reaches release and flags the arrow
					// as flipped.
					if ((moveY - downY) / 3 >= headHeight) {
						state = RELEASE_To_REFRESH;
						isFlipped = true;
						updateHeaderState();
						Log.v("RTPullListView", "\u7531done\u6216\u8005\u4E0B\u62C9\u5237\u65B0\u72B6\u6001\u8F6C\u53D8\u5230\u677E\u5F00\u5237\u65B0");
					} else if ((moveY - downY) <= 0) {
						state = DONE;
						updateHeaderState();
						canAutoScroll = false;
						Log.v("RTPullListView", "\u7531DOne\u6216\u8005\u4E0B\u62C9\u5237\u65B0\u72B6\u6001\u8F6C\u53D8\u5230done\u72B6\u6001");
					}
				}
				if (state == DONE && (moveY - downY) > 0) {

					state = PULL_To_REFRESH;
					updateHeaderState();
				}
				if (state == PULL_To_REFRESH)
					headLayout.setPadding(0, (-1 * headHeight) + (moveY - downY) / 3, 0, 0);
				if (state == RELEASE_To_REFRESH)
					headLayout.setPadding(0, (moveY - downY) / 3 - headHeight, 0, 0);
				break;

			case MotionEvent.ACTION_CANCEL: // ends the pull like a release, without a refresh
				// Turning release into pull makes the shared up code collapse the header without
				// refreshing. Control falls through.
				if (state == RELEASE_To_REFRESH)
					state = PULL_To_REFRESH;
			case MotionEvent.ACTION_UP:

				if (state != REFRESHING && state != 4) {

					if (state == DONE) {

					}
					// A short release goes to DONE, which restores the negative padding at once.
					if (state == PULL_To_REFRESH) {
						state = DONE;
						updateHeaderState();
						Log.v("RTPullListView", "\u7531\u4E0B\u62C9\u5237\u65B0\u72B6\u6001\uFF0C\u5230done\u72B6\u6001");
					}
					if (state == RELEASE_To_REFRESH) {
						// A full release opens the header and runs the listener inside this touch
						// event. The state holds until finishRefresh.
						state = REFRESHING;
						updateHeaderState();
						callRefreshListener();
						Log.v("RTPullListView", "\u7531\u677E\u5F00\u5237\u65B0\u72B6\u6001\uFF0C\u5230done\u72B6\u6001");
					}
				}
				isRecorded = false;
				isFlipped = false;
		}
		// The event always reaches the list as well.
		return super.onTouchEvent(motionEvent);
	}

	/**
	 * Applies state to the header views. Only REFRESHING and DONE set the padding here; during a
	 * drag, onTouchEvent sets it.
	 */
	private void updateHeaderState() {
		switch (state) {
			case RELEASE_To_REFRESH:
				arrowImageView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				tipsTextView.setText(getResources().getString(R.string.release_to_refresh));
				tipsTextView.setVisibility(View.GONE);
				lastUpdatedTextView.setVisibility(View.VISIBLE);
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(rotateDownAnimation);
				Log.v("RTPullListView", "\u5F53\u524D\u72B6\u6001\uFF0C\u677E\u5F00\u5237\u65B0");
				break;

			case PULL_To_REFRESH:
				progressBar.setVisibility(View.GONE);
				tipsTextView.setVisibility(View.GONE);
				lastUpdatedTextView.setVisibility(View.VISIBLE);
				arrowImageView.clearAnimation();
				arrowImageView.setVisibility(View.VISIBLE);

				// Coming back from release plays the turn back to the starting angle.
				if (isFlipped) {
					isFlipped = false;
					arrowImageView.clearAnimation();
					arrowImageView.startAnimation(rotateUpAnimation);
					tipsTextView.setText(getResources().getString(R.string.pull_to_refresh));
				} else {
					tipsTextView.setText(getResources().getString(R.string.pull_to_refresh));
				}
				tipsTextView.setVisibility(View.VISIBLE);
				Log.v("RTPullListView", "\u5F53\u524D\u72B6\u6001\uFF0C\u4E0B\u62C9\u5237\u65B0");
				break;
			case REFRESHING:
				headLayout.setPadding(0, 0, 0, 0);
				progressBar.setVisibility(View.VISIBLE);
				arrowImageView.clearAnimation();
				arrowImageView.setVisibility(View.GONE);
				tipsTextView.setText(getResources().getString(R.string.refreshing));
				tipsTextView.setVisibility(View.VISIBLE);
				lastUpdatedTextView.setVisibility(View.VISIBLE);
				Log.v("RTPullListView", "\u5F53\u524D\u72B6\u6001,\u6B63\u5728\u5237\u65B0...");
				break;

			case DONE:
				// Collapses immediately and resets the arrow image and the pull text.
				headLayout.setPadding(0, -1 * headHeight, 0, 0);
				progressBar.setVisibility(View.GONE);
				arrowImageView.clearAnimation();
				arrowImageView.setImageResource(R.drawable.pulltorefresh);
				tipsTextView.setText(getResources().getString(R.string.pull_to_refresh));
				tipsTextView.setVisibility(View.GONE);
				lastUpdatedTextView.setVisibility(View.VISIBLE);
				Log.v("RTPullListView", "\u5F53\u524D\u72B6\u6001\uFF0Cdone");
				break;
		}
	}

	/**
	 * Enables pulling. callRefreshListener skips a null listener.
	 */
	public void setonRefreshListener(RefreshListener refreshlistener) {
		refreshListener = refreshlistener;
		refreshEnabled = true;
	}

	public static interface RefreshListener {
		public abstract void onRefresh();
	}

	/**
	 * Call this after the work started by onRefresh ends. It collapses the header and lets the
	 * next pull start a refresh again.
	 */
	public void finishRefresh() {
		state = DONE;
		updateHeaderState();
	}

	private void callRefreshListener() {
		if (refreshListener != null)
			refreshListener.onRefresh();
	}

	/**
	 * Measures a detached view. A positive fixed height is measured exactly; otherwise the height
	 * is unspecified, so wrap-content reports its natural size.
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
		if (layoutparams == null)
			layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, layoutparams.width);
		int lpHeight = layoutparams.height;
		int childHeightSpec;
		if (lpHeight > 0)
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		else
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Refreshes the label from the global stored time before handing the adapter to the list.
	 */
	public void setAdapter(ExpandableListAdapter baseadapter) {
		String s = AppSettings.getInstance().getLastUploadTime();
		if ((s != null) && !("").equals(s)) {
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setText((new StringBuilder()).append(getResources().getString(R.string.updating))
					.append(":").append(TimeUtil.formatRelativeTimeShort(DateUtil.parseDate(s))).toString());
		} else {
			lastUpdatedTextView.setVisibility(View.INVISIBLE);
		}
		super.setAdapter(baseadapter);
	}
}
