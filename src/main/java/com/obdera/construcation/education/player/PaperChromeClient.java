/*
 * Confirms every page alert at once and returns true, which tells the WebView the alert is handled
 * so no dialog appears.
 */
package com.obdera.construcation.education.player;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Paper's page alerts are answered at once, so the page's scripts never wait on a dialog.
 */
class PaperChromeClient extends WebChromeClient {

	final Paper paper;

	PaperChromeClient(Paper paper) {
		this.paper = paper;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		result.confirm();
		return true;
	}
}
