/*
 * Copies a request's url, context and params into a RequestConfig and runs it through
 * RequestHelper. It uses type "0" for the region list and the request's own type otherwise. A
 * region-list result is turned into AreaGroups before the callback; any other result reaches it
 * unchanged.
 */
package com.obdera.construcation.education.util;

import com.obdera.construcation.education.entity.AreaGroup;
import com.obdera.construcation.education.entity.Module;
import com.obdera.construcation.education.entity.RequestConfig;
import com.obdera.construcation.education.entity.XmlRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The other version's request loader, through {@link RequestHelper}: the region list (AreaParser)
 * arrives as a list of {@link AreaGroup}, a data API request as its parser's map.
 */
public class XmlLoader {

	public static void load(XmlRequest request, final RefreshCallback callback) {
		RequestConfig config = new RequestConfig();
		config.url = request.url;
		config.context = request.context;
		config.params = request.params;
		// Decided once and captured by the callback, so later changes to request.type have no
		// effect.
		final boolean areas = request.type == null;
		RequestHelper.executeRequest(config, new RequestHelper.ResultCallback<Map<String, Object>>() {
			@Override
			public void onStart() {
			}

			@Override
			@SuppressWarnings("unchecked")
			public void onResult(Map<String, Object> result, boolean isNetworkAlive) {
				if (areas) {
					// A null result, or one without "areaList", yields null for the callback.
					List<Module> modules = result == null ? null : (List<Module>) result.get("areaList");
					callback.onResult(toGroups(modules));
				} else {
					callback.onResult(result);
				}
			}

			@Override
			public void onFinish() {
			}
		}, areas ? "0" : request.type);
	}

	private static List toGroups(List<Module> modules) {
		// Null stays null so a failure differs from an empty list, which gives an empty group
		// list.
		if (modules == null) {
			return null;
		}
		List groups = new ArrayList();
		for (Module module : modules) {
			groups.add(AreaGroup.from(module));
		}
		return groups;
	}
}
