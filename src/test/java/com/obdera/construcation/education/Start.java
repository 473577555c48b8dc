/*
 * Runs the app end to end for a reader. main hands the nested Launch test to JUnit so that
 * Robolectric builds the application. launch then starts the launcher activity, and for each
 * screen settle drives the main looper until the screen opens another activity or stops changing.
 * settle prints the screen's text, plus any new dialog and toast, which visibleText collects from
 * the view tree. resetSingletons is shared with the other test classes, which call it after each
 * test.
 */
package com.obdera.construcation.education;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.construcation.education.config.AppConfig;
import com.obdera.construcation.education.config.AppSettings;
import com.obdera.frame.db.DatabaseHelper;
import com.obdera.stub.EduServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: starts the server stand-in, lets the host (Robolectric) start the
 * application and its launcher activity, and prints each screen that opens with its visible text
 * (plus the dialogs and toasts it shows), following every screen the app opens by itself.
 */
public class Start {

	/**
	 * JUnitCore gives Robolectric its sandbox. Failures go to stderr, and the exit code is 0 only
	 * when everything passed.
	 */
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Launch.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The launch, run inside Robolectric's sandbox. */
	@RunWith(RobolectricTestRunner.class)
	public static class Launch {
		@Test
		public void start() throws Exception {
			EduServer.start();
			// The host's part of playback: Robolectric's media player plays the stand-in's media.
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 100));
			// launch follows at most 10 screens, and the finally block stops EduServer even if
			// launch throws.
			try {
				launch(System.out, 10);
			} finally {
				EduServer.stop();
			}
		}
	}

	/**
	 * After each test of a class (one process): the database and the settings singletons hold the
	 * finished test's application, so they are closed and made anew by the next test.
	 */
	public static void resetSingletons() {
		// close must come first, while the old instance is still reachable. Nulling each private
		// static instance field afterwards makes the next getInstance build a fresh one for the
		// new application.
		DatabaseHelper.getInstance().close();
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
		ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
	}

	/**
	 * Starts the launcher activity and follows the activities it opens (at most max screens);
	 * prints each one when it has settled. Returns the screens in the order they opened.
	 */
	public static List<Activity> launch(PrintStream out, int max) throws Exception {
		// The host's storage card is mounted (Robolectric's default is none).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		List<Activity> screens = new ArrayList<Activity>();
		// Ends when a screen opens nothing or when max screens have run, so with max 10 a redirect
		// loop stops after ten.
		while (intent != null && screens.size() < max) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup drives the activity through create, start and resume, so its views exist
			// before settling.
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			screens.add(activity);
			intent = settle(activity, out);
		}
		return screens;
	}

	/**
	 * Runs the main looper (background requests finish on their own threads) until the activity
	 * opens another one, or its text has not changed for 2 s; prints the screen and returns the
	 * intent of the next activity, or null.
	 */
	static Intent settle(Activity activity, PrintStream out) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// The toast count and the latest dialog are captured first, so only those that appear
		// while this screen settles are printed.
		int toasts = ShadowToast.shownToastCount();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = null;
		long stableSince = System.nanoTime();
		// A hard cap of 30 s applies even if the text keeps changing.
		long end = System.nanoTime() + 30_000_000_000L;
		Intent next = null;
		while (System.nanoTime() < end) {
			// Advances the paused main looper's clock by 100 ms, running the posted tasks that
			// fall due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				break;
			}
			// text starts as null, so the first pass always resets the timer. Two seconds with
			// identical text ends the wait.
			String now = visibleText(activity.getWindow().getDecorView());
			if (!now.equals(text)) {
				text = now;
				stableSince = System.nanoTime();
			} else if (System.nanoTime() - stableSince > 2_000_000_000L) {
				break;
			}
			// A real-time sleep lets background request threads progress between looper turns.
			Thread.sleep(50);
		}
		out.println("== " + activity.getClass().getSimpleName());
		print(out, "", visibleText(activity.getWindow().getDecorView()));
		Dialog latest = ShadowDialog.getLatestDialog();
		// Printed only if it differs from the dialog seen before and is still showing.
		if (latest != null && latest != dialog && latest.isShowing()) {
			print(out, "dialog: ", visibleText(latest.getWindow().getDecorView()));
		}
		if (ShadowToast.shownToastCount() > toasts) {
			// Only the latest text is printed, even if several toasts appeared.
			out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		}
		return next;
	}

	private static void print(PrintStream out, String prefix, String text) {
		// Blank lines are dropped, and each remaining line is indented three spaces before the
		// prefix.
		for (String line : text.split("\n")) {
			if (!line.isEmpty()) {
				out.println("   " + prefix + line);
			}
		}
	}

	/** The text of every shown TextView (buttons and inputs included) under view, one a line. */
	public static String visibleText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// isShown is false if this view or any ancestor is hidden, so the whole subtree is
		// skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			if (t != null && t.toString().trim().length() > 0) {
				// Inner newlines become spaces, so each view's text takes exactly one output line.
				sb.append(t.toString().trim().replace('\n', ' ')).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
