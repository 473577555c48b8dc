/*
 * Adds a pull-down refresh header to an expandable list. The header row is inflated from
 * pulllist_head and kept out of sight by a negative top padding equal to its measured height, then
 * pulled into view as the user drags down from the top. onTouchEvent moves a four-value state
 * field between pull, release, refreshing and done, and updateHeaderState redraws the header for
 * each state. A release past the threshold calls the RefreshListener, and the header stays open
 * until the caller calls finishRefresh, which collapses it through the Handler either at once or
 * after a 2 second notice. Dragging does nothing until a listener is set, and the label reads a
 * time stored in AppSettings under the key given to setMyTag or setRefreshKey.
 */
package com.obdera.construcation.education.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.config.AppSettings;
import com.obdera.construcation.education.util.ScreenUtil;
import com.obdera.construcation.education.util.TimeUtil;
import com.obdera.construcation.education.util.ToastUtil;
import com.obdera.construcation.education.util.ViewUtil;
import com.obdera.lib.util.DateUtil;

/**
 * The view registers itself as its own scroll listener in initView. Setting another scroll
 * listener later replaces it and stops the firstVisibleItem tracking that the drag logic depends
 * on.
 */
public class MyRTPullListView extends ExpandableListView implements AbsListView.OnScrollListener
{
    /**
     * Key under which AppSettings holds the last update time shown in the header label.
     */
    private String tag;

    private LayoutInflater layoutInflater;

    private LinearLayout headLayout;
    private LinearLayout tipsLayout;
    private FrameLayout headFrameLayout;
    private ImageView arrowImageView;
    private ImageView endImageView;
    public TextView lastUpdatedTextView;
    private ProgressBar progressBar;
    private TextView tipsTextView;

    private RotateAnimation rotateDownAnimation;
    private RotateAnimation rotateUpAnimation;

    /**
     * Measured header height in pixels. A top padding of minus this value hides the header, and
     * zero shows it fully.
     */
    private int headHeight;
    /**
     * Y of the touch where the current pull began. Every drag distance is moveY minus this.
     */
    private int downY;
    /**
     * Adapter position of the first visible row, updated by onScroll. 0 means the header row is at
     * the top, which is the only place a pull may start.
     */
    private int firstVisibleItem;
    private int lastVisibleItem;
    private int visibleItemCount;

    /**
     * Set on entering release so that the next switch back to pull plays the arrow's return turn.
     * Cleared at the end of each gesture.
     */
    private boolean isFlipped;
    /**
     * True once downY holds a start point for the current gesture. Cleared on up or cancel.
     */
    private boolean isRecorded;
    /**
     * While false, onTouchEvent passes every event straight to the list. setonRefreshListener sets
     * it.
     */
    private boolean refreshEnabled;
    /**
     * Cleared when a drag is pushed back to its start. onScroll then keeps the header row first
     * until the next recorded down sets it again.
     */
    private boolean canAutoScroll;

    /**
     * Values of state. Only PULL_To_REFRESH and RELEASE_To_REFRESH move the header padding during
     * a drag.
     */
    private static final int RELEASE_To_REFRESH = 0;
    private static final int PULL_To_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;

    private RefreshListener refreshListener;

    private int state;

    public MyRTPullListView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        // initView uses the context argument, so the field being assigned afterwards does not
        // affect the setup.
        initView(context);
        this.context = context;
    }

    public MyRTPullListView(Context context)
    {
        super(context);
        initView(context);
        this.context = context;
    }

    private void initView(Context context)
    {
        layoutInflater = LayoutInflater.from(context);
        headLayout = (LinearLayout) layoutInflater.inflate(
                R.layout.pulllist_head, null);
        headFrameLayout = (FrameLayout) headLayout
                .findViewById(R.id.pullist_head_fameLayout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins scale with ScreenUtil.density. At a density of 2 the left margin is 44 * 3 * 2 =
        // 264 pixels and the right margin is 36.
        params.leftMargin = (int)(44 * 3 * ScreenUtil.density);
        params.rightMargin = (int)(6 * 3 * ScreenUtil.density);
        headFrameLayout.setLayoutParams(params);
        arrowImageView = (ImageView) headLayout
                .findViewById(R.id.head_arrowImageView);
        endImageView = (ImageView) headLayout.findViewById(R.id.head_endImageView);
        arrowImageView.setMinimumWidth(70);
        arrowImageView.setMinimumHeight(50);
        progressBar = (ProgressBar) headLayout
                .findViewById(R.id.head_progressBar);
        tipsTextView = (TextView) headLayout
                .findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) headLayout
                .findViewById(R.id.head_lastUpdatedTextView);
        tipsLayout = (LinearLayout) headLayout.findViewById(R.id.head_tips_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tipsLayout.getLayoutParams();
        // Height is twice what ViewUtil.toPixels returns for 20 at the display's scaled density.
        // It is set before the header is measured, so it counts toward headHeight.
        layoutParams.height = ViewUtil.toPixels(20f,
                getContext().getResources().getDisplayMetrics().scaledDensity) * 2;
        tipsLayout.setLayoutParams(layoutParams);

        // Shows the stored time for tag as a short relative time, or a fixed text when nothing is
        // stored. finishRefresh repeats this lookup.
        String lastUploadTime = AppSettings.getInstance().getLastUploadTimeFor(tag);
        if ((lastUploadTime != null) && !("").equals(lastUploadTime))
        {
            lastUpdatedTextView.setVisibility(View.VISIBLE);
            lastUpdatedTextView.setText(Html.fromHtml(getResources().getString(R.string.my_updating) + ":"
                    + TimeUtil.formatRelativeTimeShort(DateUtil.parseDate(lastUploadTime))));
        }
        else
        {
            lastUpdatedTextView.setText("上次刷新：未知");
        }
        // The header is not attached yet, so it is measured by hand to learn headHeight before
        // being hidden.
        measureView(headLayout);
        headHeight = headLayout.getMeasuredHeight();
        // The full negative height pushes the header's content out of view while it remains list
        // row 0.
        headLayout.setPadding(0, -1 * headHeight, 0, 0);
        headLayout.invalidate();
        // As a non-selectable header it takes position 0, which onScroll and onTouchEvent treat as
        // the top of the list.
        addHeaderView(headLayout, null, false);
        setOnScrollListener(this);
        // The arrow turns about its own centre. This turn goes from 0 to -180 over 250 ms on
        // reaching release, and rotateDownAnimation turns back over 200 ms. Fill-after keeps the
        // end angle.
        rotateUpAnimation = new RotateAnimation(0F, -180F,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(250L);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180F, 0F,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(200L);
        rotateDownAnimation.setFillAfter(true);
        // Starts idle, with pulling off until a listener is set.
        state = DONE;
        refreshEnabled = false;
        canAutoScroll = true;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount)
    {
        this.firstVisibleItem = firstVisibleItem;
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        this.visibleItemCount = visibleItemCount;

        // After a pull was pushed back past its start, a scroll that leaves the header just off
        // the top (first visible item 1) is undone, so the header row stays first.
        if ((this.firstVisibleItem == 1) && !canAutoScroll) {

            setSelection(0);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState)
    {
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        if (!refreshEnabled)
            return super.onTouchEvent(motionEvent);
        switch (motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // A pull can only begin while the header row is first visible. A down anywhere
                // else is left unrecorded.
                if (firstVisibleItem == 0 && !isRecorded)
                {
                    isRecorded = true;
                    canAutoScroll = true;
                    downY = (int) motionEvent.getY();
                    Log.v("RTPullListView", "在down时候记录当前位置‘");
                }

                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) motionEvent.getY();

                // If the list reaches the top during a drag, the start point is taken at this
                // move, so the pull measures from here rather than from the original down.
                if (!isRecorded && firstVisibleItem == 0) {
                    Log.v("RTPullListView", "在move时候记录下位置");
                    isRecorded = true;
                    downY = moveY;
                }

                // No header tracking happens while refreshing or before a start exists. The event
                // still goes to the list at the end.
                if (state == REFRESHING || !isRecorded || state == 4)
                    break;
                // These checks run one after another on the same event, so a single move can
                // change state and then set the padding. For example, DONE becomes PULL and the
                // header moves in the same pass.
                if (state == RELEASE_To_REFRESH) {
                    setSelection(0);

                    // The drag is divided by 3 for resistance. With headHeight 60, a drag between
                    // 1 and 179 pixels falls back to pull, and 0 or less ends the pull.
                    if (((moveY - downY) / 3 < headHeight) && ((moveY - downY) > 0)) {

                        state = PULL_To_REFRESH;
                        updateHeaderState(true);
                        Log.v("RTPullListView", "由松开刷新状态转变到下拉刷新状态");
                    } else if ((moveY - downY) <= 0) {

                        state = DONE;
                        updateHeaderState(true);
                        Log.v("RTPullListView", "由松开刷新状态转变到done状态");
                    }
                }
                if (state == PULL_To_REFRESH) {
                    setSelection(0);

                    // A drag of three header heights, which is 180 pixels when headHeight is 60,
                    // arms the refresh and marks the arrow as flipped.
                    if ((moveY - downY) / 3 >= headHeight) {
                        state = RELEASE_To_REFRESH;
                        isFlipped = true;
                        updateHeaderState(true);
                        Log.v("RTPullListView", "由done或者下拉刷新状态转变到松开刷新");
                    } else if ((moveY - downY) <= 0) {
                        state = DONE;
                        updateHeaderState(true);
                        // The drag is back at or above its start, so onScroll will now pin the
                        // header row first.
                        canAutoScroll = false;
                        Log.v("RTPullListView", "由DOne或者下拉刷新状态转变到done状态");
                    }
                }
                // Any downward drag from idle starts a pull. This is how a gesture first enters
                // the state machine.
                if (state == DONE && (moveY - downY) > 0) {

                    state = PULL_To_REFRESH;
                    updateHeaderState(true);
                }
                if (state == PULL_To_REFRESH)
                {
                    // The header follows a third of the drag. With headHeight 60, a 90 pixel drag
                    // gives padding -60 + 30 = -30, so half the header shows.
                    headLayout.setPadding(0, -1 * headHeight + (moveY - downY) / 3,
                            0, 0);
                }
                if (state == RELEASE_To_REFRESH)
                    headLayout.setPadding(0, (moveY - downY) / 3 - headHeight, 0, 0);
                break;

            case MotionEvent.ACTION_CANCEL: // ends the pull like a release, without a refresh
                // Downgrading release to pull makes the shared up code below collapse the header
                // instead of refreshing, because control falls through.
                if (state == RELEASE_To_REFRESH)
                    state = PULL_To_REFRESH;
            case MotionEvent.ACTION_UP:

                if (state != REFRESHING && state != 4) {

                    if (state == DONE) {

                    }
                    // A release short of the threshold collapses at once. Passing false skips the
                    // completion notice and sends the collapse message immediately.
                    if (state == PULL_To_REFRESH) {
                        state = DONE;
                        updateHeaderState(false);
                        Log.v("RTPullListView", "由下拉刷新状态，到done状态");
                    }
                    if (state == RELEASE_To_REFRESH)
                    {
                        // The header opens fully and the listener runs synchronously inside this
                        // touch event. The state holds until finishRefresh or startRefreshing
                        // changes it.
                        state = REFRESHING;
                        updateHeaderState(true);
                        callRefreshListener();
                        Log.v("RTPullListView", "由松开刷新状态，到done状态");
                    }
                }
                // Reset on every up or cancel, so the next gesture needs a fresh start point.
                isRecorded = false;
                isFlipped = false;
        }
        // Events are always passed on, so the list still scrolls and handles clicks during a pull.
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Redraws the header for state. The flag only matters for DONE: true shows a completion notice
     * for 2 seconds before collapsing, and false sends the collapse message right away.
     */
    private void updateHeaderState(boolean animation) {
        switch (state) {
            case RELEASE_To_REFRESH:
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                endImageView.setVisibility(View.GONE);
                tipsTextView.setText(getResources().getString(
                        R.string.my_release_to_refresh));
                tipsTextView.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(rotateUpAnimation);
                Log.i("RTPullListView", "当前状态，松开刷新");
                break;

            case PULL_To_REFRESH:
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.GONE);
                endImageView.setVisibility(View.GONE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                // Coming back from release, the arrow turns back to its starting angle. Otherwise
                // it is left unanimated.
                if (isFlipped) {
                    isFlipped = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(rotateDownAnimation);
                    tipsTextView.setText(getResources().getString(
                            R.string.my_pull_to_refresh));
                }
                else {
                    tipsTextView.setText(getResources().getString(
                            R.string.my_pull_to_refresh));
                }
                tipsTextView.setVisibility(View.VISIBLE);
                Log.i("RTPullListView", "当前状态，下拉刷新");
                break;

            case REFRESHING:
                // Fully opens the header. This also happens through startRefreshing with no drag
                // at all. A collapse still pending from an earlier finishRefresh is dropped.
                handler.removeMessages(0);
                headLayout.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                endImageView.setVisibility(View.GONE);
                tipsTextView.setText(getResources().getString(
                        R.string.my_refreshing));
                tipsTextView.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                Log.i("RTPullListView", "当前状态,正在刷新...");
                break;

            case DONE:
                if (animation) {
                    endImageView.setVisibility(View.VISIBLE);
                    arrowImageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    lastUpdatedTextView.setVisibility(View.GONE);
                    arrowImageView.clearAnimation();
                    tipsTextView.setText(getResources().getString(R.string.my_is_lastest_info));
                    tipsTextView.setVisibility(View.VISIBLE);
                    // Message 0 is handled by handler, which restores the padding and the
                    // pull-down look. The label hidden here is shown again at that point.
                    handler.sendEmptyMessageDelayed(0, 2000L);
                } else {
                    handler.sendEmptyMessage(0);
                }
                break;
        }
    }

    // Collapses the header and restores the pull-down state.
    Handler handler = new Handler() {

        // Ignores the message code and always collapses the header. It runs on the looper of the
        // thread that created the view.
        public void handleMessage(Message message)
        {
            // Restoring the negative full-height padding hides the header again.
            headLayout.setPadding(0, -1 * headHeight, 0, 0);
            progressBar.setVisibility(View.GONE);
            endImageView.setVisibility(View.GONE);
            arrowImageView.clearAnimation();
            arrowImageView.setImageResource(R.drawable.refresh_pulldown);
            tipsTextView.setText(getResources().getString(
                    R.string.my_pull_to_refresh));
            tipsTextView.setVisibility(View.GONE);
            lastUpdatedTextView.setVisibility(View.VISIBLE);
            Log.v("RTPullListView", "当前状态，done");
        }
    };

    /**
     * Any call here, even with null, enables pulling, and nothing in the class turns it off again.
     * callRefreshListener skips a null listener.
     */
    public void setonRefreshListener(RefreshListener refreshlistener)
    {
        refreshListener = refreshlistener;
        refreshEnabled = true;
    }

    public static interface RefreshListener
    {
        public abstract void onRefresh();
    }

    /**
     * Ends a refresh. It reloads the label from the time stored for tag and shows that value in a
     * toast, then redraws as DONE. animation chooses between the 2 second notice and an immediate
     * collapse, and the list is then scrolled back to its first row.
     */
    public void finishRefresh(boolean animation)
    {
        state = DONE;
        String lastUploadTime = AppSettings.getInstance().getLastUploadTimeFor(tag);
        ToastUtil.show("Listview的上次同步时间==" + lastUploadTime);
        if ((lastUploadTime != null) && !("").equals(lastUploadTime))
        {
            lastUpdatedTextView.setVisibility(View.VISIBLE);
            lastUpdatedTextView.setText(Html.fromHtml(getResources().getString(R.string.my_updating) + ":"
                    + TimeUtil.formatRelativeTimeShort(DateUtil.parseDate(lastUploadTime))));
        }
        else
        {
            lastUpdatedTextView.setText("上次刷新：未知");
        }
        updateHeaderState(animation);
        invalidateViews();
        setSelection(0);
    }

    private void callRefreshListener()
    {
        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    /**
     * Opens the refreshing header without a gesture and without calling the listener.
     * finishRefresh must still follow to close it.
     */
    public void startRefreshing()
    {
        state = REFRESHING;
        updateHeaderState(true);
    }

    /**
     * Measures a view that is not yet attached. Width is measured unconstrained. A fixed height is
     * measured exactly. Otherwise height is unspecified, so
     * wrap-content reports its natural height.
     */
    private void measureView(View view)
    {
        android.view.ViewGroup.LayoutParams layoutparams = view
                .getLayoutParams();
        // A detached view may have no params. The default used here is match-parent width and
        // wrap-content height.
        if (layoutparams == null)
            layoutparams = new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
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
     * Updates the label before handing the adapter to the list. With no stored time the label is
     * made invisible and keeps its space, unlike initView, which shows a fixed text.
     */
    public void setAdapter(ExpandableListAdapter baseadapter)
    {
        String s = AppSettings.getInstance().getLastUploadTimeFor(tag);
        if ((s != null) && !("").equals(s))
        {
            lastUpdatedTextView.setVisibility(View.VISIBLE);
            lastUpdatedTextView.setText(Html.fromHtml(getResources().getString(R.string.my_updating) + ":"
                    + TimeUtil.formatRelativeTimeShort(DateUtil.parseDate(s))));
        }
        else
        {
            lastUpdatedTextView.setVisibility(View.INVISIBLE);
        }
        super.setAdapter(baseadapter);
    }

    public void setMyTag(String tag)
    {
        this.tag = tag;
    }

    // The other version's names (ui.SplashCity): the refresh callback, the key of the stored time
    // and the label showing it.
    public TextView refreshTimeView;

    /**
     * Adapts a Refreshable. Its refreshTimeView field points at the same label, and each completed
     * pull calls updateRefreshTime. Going through setonRefreshListener also enables pulling.
     */
    public void setOnRefreshListener(final Refreshable refreshable)
    {
        refreshTimeView = lastUpdatedTextView;
        setonRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                refreshable.updateRefreshTime();
            }
        });
    }

    /**
     * The number is stored as its decimal text, so key 12 reads the time saved under "12".
     */
    public void setRefreshKey(int key)
    {
        setMyTag(String.valueOf(key));
    }

    /**
     * Assigned only after initView has run in both constructors.
     */
    private Context context;
}
