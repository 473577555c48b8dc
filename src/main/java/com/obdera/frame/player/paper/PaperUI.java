package com.obdera.frame.player.paper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * 讲义视图：显示讲义HTML，高亮当前播放到的段落（带id的元素，时间点里称div），点击某段讲义时通知播放器跳转
 */
public class PaperUI extends WebView {

    public interface PaperSeekListener {
        /**
         * @param time 被点击段落的id
         */
        public void onSeek(String time);
    }

    private static final String PAGE_HEAD = "<html><head><meta charset=\"utf-8\"/>"
            + "<meta name=\"viewport\" content=\"width=device-width\"/>"
            + "<style>.current{background:#FFF3C4;}</style>"
            + "<script>function setDIV(id){var o=document.querySelector('.current');"
            + "if(o){o.className=o.className.replace(/ ?current/,'');}"
            + "var d=document.getElementById(id);if(d){d.className+=' current';d.scrollIntoView();}}"
            + "document.addEventListener('click',function(e){var n=e.target;"
            + "while(n&&n.nodeType==1&&!n.id){n=n.parentNode;}if(n&&n.id){paper.seek(n.id);}});"
            + "</script></head><body>";

    private static final String PAGE_TAIL = "</body></html>";

    public PaperTask loader;

    private PaperSeekListener seekListener;

    private String divId = "";

    private final Handler handler = new Handler(Looper.getMainLooper());

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public PaperUI(Context context, PaperTask loader) {
        super(context);
        this.loader = loader;
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "paper");
    }

    public void setOnSyncPlayerListener(PaperSeekListener listener) {
        seekListener = listener;
    }

    /**
     * 显示讲义
     *
     * @param html 解码后的讲义HTML，各段是带id的元素
     */
    public void shwoPaper(String html) {
        divId = "";
        loadDataWithBaseURL(null, PAGE_HEAD + html + PAGE_TAIL, "text/html", "utf-8", null);
    }

    /**
     * 高亮并滚动到div
     */
    public void syncPaper(String divId) {
        this.divId = divId;
        loadUrl("javascript:setDIV('" + divId.replace("\\", "\\\\").replace("'", "\\'") + "')");
    }

    public String getDivID() {
        return divId;
    }

    public void release() {
        seekListener = null;
        stopLoading();
        removeJavascriptInterface("paper");
        destroy();
    }

    /**
     * 页面脚本的调用在非UI线程，转到主线程
     */
    private class Bridge {
        @JavascriptInterface
        public void seek(final String id) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (seekListener != null) {
                        seekListener.onSeek(id);
                    }
                }
            });
        }
    }
}
