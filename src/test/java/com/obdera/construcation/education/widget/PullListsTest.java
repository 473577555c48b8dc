package com.obdera.construcation.education.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.config.AppSettings;
import com.obdera.lib.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
