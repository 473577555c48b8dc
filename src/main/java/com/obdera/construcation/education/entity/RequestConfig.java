/*
 * Bundles what a network call needs as public fields: context, url, HTTP method (GET unless
 * changed), parameters and a tag.
 */
package com.obdera.construcation.education.entity;

import android.content.Context;

import java.util.Map;

/*
**网络请求参数
 */
public class RequestConfig
{
    public Context context;
    public String url;
    public HttpMethod method = HttpMethod.GET;
    public Map<String, String> params;
    public String tag;

    public enum HttpMethod {

        GET, POST_STREAM, POST_MAP
    }
}
