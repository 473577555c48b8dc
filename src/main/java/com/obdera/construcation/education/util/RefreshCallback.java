/*
 * The result is a list of AreaGroup or a parser map, depending on the request kind.
 */
package com.obdera.construcation.education.util;

/**
 * Result of an {@link XmlLoader} request, on the main thread; null when the request failed.
 */
public interface RefreshCallback {

	void onResult(Object result);
}
