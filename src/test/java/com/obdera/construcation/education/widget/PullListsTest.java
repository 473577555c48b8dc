package com.obdera.construcation.education.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.Start;
import com.obdera.construcation.education.adapter.CityListAdapter;
import com.obdera.construcation.education.config.AppSettings;
import com.obdera.construcation.education.util.MyListView;
import com.obdera.lib.util.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

/** A pull past the header and a release start the refresh once (the region and video lists' pull list). */
@RunWith(RobolectricTestRunner.class)
public class PullListsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private int refreshes;

    private static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        int[][] steps = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 300 },
                { MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } };
        for (int[] step : steps) {
            MotionEvent event = MotionEvent.obtain(t, t, step[0], 10, step[1], 0);
            list.onTouchEvent(event);
            event.recycle();
        }
    }

    @After
    public void reset() {
        Start.resetSingletons();
    }

    private static String tips(View list) {
        return ((TextView) list.findViewById(R.id.head_tipsTextView)).getText().toString();
    }

    @Test
    public void videoListRefreshesOnPullAndShowsItsOwnRefreshTime() {
        AppSettings.getInstance().setLastUploadTimeFor(DateUtil.formatDate(new Date()), "cw1");
        MyRTPullListView list = new MyRTPullListView(context);
        list.setonRefreshListener(() -> refreshes++);
        list.setMyTag("cw1");
        pull(list);
        assertEquals(1, refreshes);
        assertEquals(context.getString(R.string.my_refreshing), tips(list));
        list.finishRefresh(false);
        assertTrue(list.lastUpdatedTextView.getText().toString()
                .startsWith(context.getString(R.string.my_updating) + ":"));
    }

    @Test
    public void pullListsShowTheStoredRefreshTimeWhenGivenTheirAdapter() {
        MyListView history = new MyListView(context);
        MyRTPullListView video = new MyRTPullListView(context);
        RTPullListView plain = new RTPullListView(context, null);
        CityListAdapter adapter = new CityListAdapter(context, new ArrayList<>());
        history.setAdapter(adapter);
        assertEquals("上次刷新：未知", history.lastUpdatedText.getText().toString());

        String now = DateUtil.formatDate(new Date());
        AppSettings.getInstance().setLastUploadTime(now);
        AppSettings.getInstance().setLastUploadTimeFor(now, "cw1");
        video.setMyTag("cw1");
        video.setAdapter(adapter);
        plain.setAdapter(adapter);
        String shown = context.getString(R.string.updating) + ":";
        assertTrue(video.lastUpdatedTextView.getText().toString().startsWith(shown));
        assertTrue(((TextView) plain.findViewById(R.id.head_lastUpdatedTextView)).getText().toString()
                .startsWith(shown));
    }

    @Test
    public void plainPullListRefreshesAgainAfterFinishRefresh() {
        RTPullListView list = new RTPullListView(context, null);
        list.setonRefreshListener(() -> refreshes++);
        pull(list);
        list.finishRefresh();
        pull(list);
        assertEquals(2, refreshes);
    }
}
