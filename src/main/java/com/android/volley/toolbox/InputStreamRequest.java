/*
 * A Volley request that returns the whole response body as an in-memory stream.
 * parseNetworkResponse wraps the bytes Volley has already read, with cache headers taken from the
 * response, and deliverResponse passes the stream to the listener.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * 以输入流交出应答正文的请求
 */
public class InputStreamRequest extends Request<InputStream> {
    private final Response.Listener<InputStream> listener;

    public InputStreamRequest(int method, String url, Response.Listener<InputStream> listener,
             Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<InputStream> parseNetworkResponse(NetworkResponse response) {
        // The stream reads response.data and never the network, so the listener may read it at any
        // pace.
        return Response.success(new ByteArrayInputStream(response.data),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(InputStream response) {
        listener.onResponse(response);
    }
}
