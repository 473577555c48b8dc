package com.obdera.frame.player.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * 请求单个播放IP，应答文本为 ip#pno
 */
public class SingleIpRequest extends StringRequest {

    public static final String URL = "http://manage.mobile.example/mobile/getSingleIp.do";

    public SingleIpRequest(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, URL, listener, errorListener);
    }
}
