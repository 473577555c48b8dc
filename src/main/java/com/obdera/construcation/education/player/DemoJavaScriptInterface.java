package com.obdera.construcation.education.player;

import com.obdera.lib.codec.Unescaper;

final class DemoJavaScriptInterface {
    
    final Paper paper;
    
    DemoJavaScriptInterface(Paper paper) {
    	this.paper = paper;
    }
    
    @android.webkit.JavascriptInterface
    public final void clickOnAndroid() {
    	
    	// Page calls arrive off the UI thread, so the click is posted to the handler created with
    	// the Paper.
    	paper.handler.post(new ClickRunnable(this));
    }
    
    @android.webkit.JavascriptInterface
    public final void syncPlayer(String time) {
    	if (paper.syncListener!=null) {
			paper.syncListener.seekToNode(time);
		}
    }
    
    /**
     * Any failure returns a fixed message rather than throwing into the page.
     */
    @android.webkit.JavascriptInterface
    public final String unescape(String str) {
    	String qString = null;
    	
    	try {
			qString = Unescaper.unescape(str);
		} catch (Exception e) {
			e.printStackTrace();
			qString = "讲义暂未开通";
		}
    	
    	return qString;
    }
    
}
