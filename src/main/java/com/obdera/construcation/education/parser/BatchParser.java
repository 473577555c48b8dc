/*
 * Reads a flat XML reply into a map. Each known element (code, memberid, province, FullName,
 * UserID, RegionalArea, BatchID, BatchName) is matched ignoring case and stores its text under a
 * fixed key. A BatchList element is read into a list of StringPair (BatchID, BatchName) stored
 * under batchList. A parse failure gives null.
 */
package com.obdera.construcation.education.parser;

import android.util.Xml;

import com.obdera.construcation.education.entity.StringPair;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

/**
 * 解析批次信息
 */
public class BatchParser extends ResultParser {

	@SuppressWarnings("unchecked")
	@Override
	public Object parse(Object object) throws Exception {
		return parseBatches(object);
	}

	public Map<String, Object> parseBatches(Object is) throws JSONException {
		InputStream inStream=(InputStream)is;
		Map<String, Object> map= null;
		List<StringPair> batchList = new ArrayList<StringPair>();
		XmlPullParser parser = Xml.newPullParser(); 
		try {
			parser.setInput(inStream, "UTF-8");

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {

				// 开始解析根节点
				case XmlPullParser.START_DOCUMENT:
					// The map is made on the first event, which is START_DOCUMENT for freshly set
					// input, so the puts below find it in place.
					map=new HashMap<String, Object>();
					break;

				case XmlPullParser.START_TAG:
					String tagName = parser.getName();

					if (tagName.equalsIgnoreCase("code")) {
						// A repeated element overwrites the earlier value, so the last one wins.
						map.put("code", parser.nextText());
					} else if (tagName.equalsIgnoreCase("memberid")) {
						map.put("memberid", parser.nextText());
					} else if (tagName.equalsIgnoreCase("province")) {
						map.put("province", parser.nextText());
					} else if (tagName.equalsIgnoreCase("FullName")) {
						map.put("FullName", parser.nextText());
					} else if (tagName.equalsIgnoreCase("UserID")) {
						map.put("UserID", parser.nextText());
					} else if (tagName.equalsIgnoreCase("RegionalArea")) {
						map.put("RegionalArea", parser.nextText());
					} else if (tagName.equalsIgnoreCase("BatchID")) {
						map.put("BatchID", parser.nextText());
					} else if (tagName.equalsIgnoreCase("BatchName")) {
						map.put("BatchName", parser.nextText());
					} else if (tagName.equalsIgnoreCase("BatchList")) {
						int cTag=parser.getEventType();
						StringPair pair=null;
						String batchTag=null;
						// Inside BatchList, names are matched case-sensitively, and BatchID and
						// BatchName fill the current pair rather than the map. The loop ends at
						// the next event named BatchList.
						while (!"BatchList".equals(batchTag)) {
							switch (cTag) {
							
							case XmlPullParser.START_TAG:
								if("Batch".equals(parser.getName())){
									pair=new StringPair();
								}else if("BatchID".equals(parser.getName())){
									pair.setFirst(parser.nextText());
								}else if("BatchName".equals(parser.getName())){
									pair.setSecond(parser.nextText());
								}
								break;
							case XmlPullParser.END_TAG:
								// A pair is stored only at Batch's end tag, so two Batch elements
								// give two pairs in document order.
								if("Batch".equals(parser.getName())){
									batchList.add(pair);
								}
								break;
							}
							cTag=parser.next();
							batchTag=parser.getName();
						}
					}					
					break;

				case XmlPullParser.END_TAG:
					break;

				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			// A failed parse gives null, as a failed request does.
			e.printStackTrace();
			return null;
		}	
		// batchList is always put, and is empty when no Batch was read.
		map.put("batchList", batchList);
		
		return map;
	}

}
