package com.obdera.construcation.education.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.Start;
import com.obdera.construcation.education.receiver.DbReceiver;
import com.obdera.stub.EduServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** J1/J3: with no saved user the launcher shows its version and opens the region list. */
	@Test
	public void startsFromLauncherToTheRegionList() throws Exception {
		EduServer.start();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		List<Activity> screens = Start.launch(new PrintStream(printed, true, "UTF-8"), 2);

		assertEquals(SplashActivity.class, screens.get(0).getClass());
		assertEquals("版本：V1.0", ((TextView) screens.get(0).findViewById(R.id.versionText)).getText().toString());
		assertEquals(SelectCityActivity.class, screens.get(1).getClass());
		ExpandableListView list = (ExpandableListView) screens.get(1).findViewById(R.id.splash_ListView);
		ExpandableListAdapter regions = list.getExpandableListAdapter();
		assertEquals(2, regions.getGroupCount());
		assertEquals(2, regions.getChildrenCount(0));
		String text = printed.toString("UTF-8");
		assertTrue(text, text.contains("== SplashActivity") && text.contains("== SelectCityActivity")
				&& text.contains("北京市") && text.contains("上海市"));
	}

	/** J25: a broadcast's text is shown; a second one within a second shows nothing. */
	@Test
	public void dbReceiverShowsAtMostOneToastASecond() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		app.sendBroadcast(new Intent(app, DbReceiver.class).putExtra("extra-caller-send", "数据已更新"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("数据已更新", ShadowToast.getTextOfLatestToast());
		app.sendBroadcast(new Intent(app, DbReceiver.class).putExtra("extra-caller-send", "又一次"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
