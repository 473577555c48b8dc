/*
 * Clicks the interface's Paper view so its click listeners run. It must run on the UI thread, as
 * view calls require.
 */
package com.obdera.construcation.education.player;

/**
 * A click in the notes page, on the UI thread: the Paper view's own click.
 */
final class ClickRunnable implements Runnable {

	final DemoJavaScriptInterface jsInterface;

	ClickRunnable(DemoJavaScriptInterface jsInterface) {
		this.jsInterface = jsInterface;
	}

	@Override
	public void run() {
		jsInterface.paper.performClick();
	}
}
