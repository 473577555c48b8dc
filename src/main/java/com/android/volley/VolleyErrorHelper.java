/*
 * Tests a Volley error's type in a fixed order and returns a Chinese message for the user. A
 * server error adds its HTTP status when a response exists, and null or any other type gets the
 * unknown-error text.
 */
package com.android.volley;

import android.content.Context;

/**
 * 把请求错误转成给人看的文字
 */
public class VolleyErrorHelper {
    public static String getMessage(VolleyError error, Context context) {
        if (error instanceof TimeoutError) {
            return "连接服务器超时";
        } else if (error instanceof NoConnectionError) {
            return "无法连接服务器";
        } else if (error instanceof AuthFailureError) {
            return "服务器拒绝访问";
        } else if (error instanceof ServerError) {
            NetworkResponse response = ((ServerError) error).networkResponse;
            return response == null ? "服务器出错" : "服务器出错(" + response.statusCode + ")";
        } else if (error instanceof NetworkError) {
            return "网络异常";
        } else if (error instanceof ParseError) {
            return "数据解析出错";
        }
        return "未知错误";
    }
}
