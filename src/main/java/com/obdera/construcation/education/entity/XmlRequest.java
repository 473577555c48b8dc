/*
 * Public fields filled by the caller and read once by XmlLoader.load, which sends a null type as
 * request type "0".
 */
package com.obdera.construcation.education.entity;

import android.content.Context;

import java.util.Map;

/**
 * A request of {@link com.obdera.construcation.education.util.XmlLoader}: the region list when type
 * is null, else the data API request of that type (RequestHelper) with params.
 */
public class XmlRequest {
	public String url;
	public Context context;
	public String type;
	public Map<String, String> params;
}
