/*
 * Bridge that a Paper registers for its page script under the name demo. A click is posted to the
 * Paper's handler. A sync request passes a node id to the Paper's sync listener when one is set.
 * unescape decodes text through Unescaper and returns a fixed notice string when decoding fails.
 */
package com.obdera.construcation.education.player;

import com.obdera.lib.codec.Unescaper;

final class DemoJavaScriptInterface {
    
    /**
     * The web view whose handler and sync listener the script calls reach; set once by the
     * constructor.
     */
    final Paper paper;
    
    DemoJavaScriptInterface(Paper paper) {
    	this.paper = paper;
    }
    
    @android.webkit.JavascriptInterface
    public final void clickOnAndroid() {
    	
    	// Script calls arrive on a WebView background thread, so the click work is posted to the
    	// Paper's handler instead of running here.
    	paper.handler.post(new ClickRunnable(this));
    }
    
    @android.webkit.JavascriptInterface
    public final void syncPlayer(String nodeId) {
    	// Runs on the script's calling thread without posting; with no listener set the request is
    	// dropped.
    	if (paper.syncListener!=null) {
			paper.syncListener.seekToNode(nodeId);
		}
    }
    
    @android.webkit.JavascriptInterface
    public final String unescape(String str) {
    	String text = null;
    	
    	// Any exception from Unescaper gives the fixed notice text instead, so the script gets a
    	// string back from a failed decode.
    	try {
			text = Unescaper.unescape(str);
		} catch (Exception e) {
			e.printStackTrace();
			text = "讲义暂未开通";
		}
    	
    	return text;
    }
    
}
