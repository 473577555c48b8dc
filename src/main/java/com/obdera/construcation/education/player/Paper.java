/*
 * A WebView that shows a paper page through a small JavaScript bridge. init enables script,
 * installs a chrome client and the demo interface, and loads a blank local asset page. Later calls
 * build javascript: URLs that call setContent or setDIV in that page, each with one escaped string
 * argument. These calls depend on the page's functions having loaded. Script calls come back
 * through DemoJavaScriptInterface, which reads this view's handler and syncListener.
 */
package com.obdera.construcation.education.player;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class Paper extends WebView {
	
	private DemoJavaScriptInterface jsInterface;
	SyncListener syncListener;
	/**
	 * Bound to the looper of the thread that constructs the view, where DemoJavaScriptInterface
	 * posts its click work.
	 */
	Handler handler = new Handler();
	
	@SuppressWarnings("deprecation")
	public Paper(Context context) {
		super(context);
		this.init();
	}
	
	
	@SuppressWarnings("deprecation")
	public void init() {
		
		WebSettings settings = this.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setSupportZoom(true);
		
		this.setWebChromeClient(new PaperChromeClient(this));
		
		jsInterface = new DemoJavaScriptInterface(this);
		// Exposed to page script as the object demo; only methods annotated @JavascriptInterface
		// can be reached.
		this.addJavascriptInterface(jsInterface, "demo");
		
		this.loadUrl("file:///android_asset/blank.html");
		
	}
	
	
	
	public void loadPaper(String jsonPaper) {
		String loadPaper = "javascript:setContent('" + toJsStringContent(jsonPaper) + "')";
		this.loadUrl(loadPaper);
	}
	
	
	private static String toJsStringContent(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| (c > 0x7f && c != '\u2028' && c != '\u2029')) {
				sb.append(c);
			} else {
				// %04x gives exactly four hex digits because a char is 16 bits; surrogate pairs
				// pass through as two non-ASCII chars.
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	
	public void setOnSyncPlayerListener(SyncListener listener) {
		this.syncListener = listener;
	}
	
	
	public void setStyle(String visibility) {
		String style = "javascript:setDIV('" + toJsStringContent(visibility) + "')";
		this.loadUrl(style);
	}
	
	public void syncPaper(String nodeId) {
		// Sends the node id to the same page function, setDIV, that setStyle uses.
		String sync = "javascript:setDIV('" + toJsStringContent(nodeId) + "')";
		this.loadUrl(sync);
	}
	

}
