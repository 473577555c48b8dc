/*
 * Checks DbReceiver's toast throttle: the looper clock is first moved 2 s on, then two broadcasts
 * are sent at the same looper time, and only the first one's text is ever shown as a toast.
 */
package com.obdera.construcation.education.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obdera.construcation.education.receiver.DbReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** A broadcast's text is shown; a second one within a second shows nothing. */
	@Test
	public void dbReceiverShowsAtMostOneToastASecond() {
		Application app = RuntimeEnvironment.getApplication();
		// Moves the clock past the first second, so the first broadcast cannot fall inside a
		// one-second window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		app.sendBroadcast(new Intent(app, DbReceiver.class).putExtra("extra-caller-send", "数据已更新"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("数据已更新", ShadowToast.getTextOfLatestToast());
		app.sendBroadcast(new Intent(app, DbReceiver.class).putExtra("extra-caller-send", "又一次"));
		shadowOf(Looper.getMainLooper()).idle();
		// The second broadcast arrives within the same second, so the count stays at 1.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
