/*
 * Reads a status reply with a DOM parser. The first Code element's text becomes successCode or
 * failureCode, and the first Time text is kept on success. Parse errors are not caught here and
 * propagate to the caller.
 */
package com.obdera.construcation.education.parser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * 功能：解析状态信息
 */
public class DomStatusParser extends ResultParser {
	public static String successCode = "1";
	public static String failureCode = "0";
	public static String codeTag = "Code";
	public static String timeTag = "Time";

	@SuppressWarnings("unchecked")
	@Override
	public Object parse(Object is) throws Exception {
		return parseStatus(is);
	}

	/*
	 * 解析状态信息
	 */
	public Map<String, String> parseStatus(Object is) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		DocumentBuilderFactory domFac = DocumentBuilderFactory.newInstance();
		try {
			// Turns off external general and parameter entities. If a call is rejected, the
			// remaining setting is skipped and parsing goes on with the defaults.
			domFac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持这些特性时沿用默认设置
		}
		DocumentBuilder domBuilder = domFac.newDocumentBuilder();
		Document dom = domBuilder.parse((InputStream) is);
		Element element = dom.getDocumentElement();
		NodeList nodeCode = element.getElementsByTagName("Code");
		Node code = nodeCode.item(0);

		NodeList nodeTime = element.getElementsByTagName("Time");
		Node time = nodeTime.item(0);
		if (code != null && code.getFirstChild() != null) {
			// Only the text 1, compared without trimming, counts as success: <Code>1</Code> gives
			// Code=1 plus Time, <Code>2</Code> gives Code=0, and a missing or empty Code leaves
			// the map empty.
			if ("1".equalsIgnoreCase(code.getFirstChild().getNodeValue())) {
				map.put(codeTag, successCode);
				if (time != null && time.getFirstChild() != null)
					map.put(timeTag, time.getFirstChild().getNodeValue());
			} else {
				map.put(codeTag, failureCode);
			}
		}
		return map;
	}

}
