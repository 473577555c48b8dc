/*
 * Copies the exercises for each knowledge point of a video into the local database. The
 * constructor looks up the question API URL (type "7") and the point ids through EducationDao,
 * then calls fetchQuestions once per point. Each call queues an asynchronous Volley GET, so the
 * constructor returns before any data arrives. parseQuestions turns each response into a map of
 * code, msg, totalRecord and a Questions list, and on code "0" only questions not already stored
 * are inserted.
 */
package com.obdera.construcation.education.download;

import android.content.Context;
import android.util.Xml;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequest;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.entity.WareInfo;
import com.obdera.construcation.education.util.RequestHelper;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.NetworkUtil;
import com.obdera.lib.util.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 同步习题和考点
 */
public class PointQuestionSync {
    private ArrayList<Integer> pointIds;
    /**
     * This field is overwritten on every loop pass, but each request uses the value passed to
     * fetchQuestions, whose parameter of the same name shadows it, so each response stays tied to
     * its own point.
     */
    private String currentPointId;
    
    public PointQuestionSync(Context context, String videoId, String cwareId, String eduSubjectId, String videoPointId, String plataccount) {
        String questionUrl = EducationDao.getApiUrl(eduSubjectId, videoPointId, "7", PageExtra.getPageName());
        // With no question URL for this subject and point, nothing is queried or requested.
        if (StringUtil.isNotEmpty(questionUrl)) {
            //获取所有的考点,之后再获取每个考点下的习题
            pointIds = EducationDao.queryKnowledgePointIds(videoId, cwareId, eduSubjectId, videoPointId, plataccount);
            for (int i = 0; i < pointIds.size(); i++) {
                currentPointId = String.valueOf(pointIds.get(i));
                fetchQuestions(context, currentPointId, cwareId, eduSubjectId, videoPointId, plataccount, questionUrl);
            }
        }
    }
    
    private void fetchQuestions(final Context context, final String currentPointId, final String cwareId, final String eduSubjectId, final String videoPointId, final String plataccount, String questionUrl) {
        // When there is no connection the point is skipped without retry, and the constructor's
        // loop moves to the next point.
        if (NetworkUtil.isConnected(context)) {
            Map<String, String> params = new HashMap<String, String>();
            String keyTime = DateUtil.format(new Date());
            // Pkey is a DigestUtil.pointKeyDigest of the formatted request time, and the same time
            // is also sent as Ptime.
            params.put("Pkey", DigestUtil.pointKeyDigest("" + keyTime));
            params.put("Ptime", keyTime);
            params.put("PointID", currentPointId);
            String url = RequestHelper.buildUrl(questionUrl, params);
            InputStreamRequest request = new InputStreamRequest(Request.Method.GET, url, new Response.Listener<InputStream>() {
                @Override
                public void onResponse(InputStream response) {
                    if (response != null) {
                        // A null stream or a parse failure (null map) leaves the database
                        // untouched.
                        Map<String, Object> map = parseQuestions(response);
                        if (map != null) {
                            @SuppressWarnings("unchecked")
                            List<WareInfo> questions = (List<WareInfo>) map.get("Questions");
                            // Only code "0" writes anything; "-1", "-2", "-3" and any other code
                            // are received and dropped.
                            String code = (String) map.get("code");
                            if ("0".equals(code)) {
                                if (questions != null) {
                                    int size = questions.size();
                                    // 本地没有的习题才写入
                                    for (int i = 0; i < size; i++) {
                                        WareInfo wareInfo = questions.get(i);
                                        // The duplicate check uses getWareType, which
                                        // parseQuestions fills from the TID element, together with
                                        // the subject, video point, account and cware id. A TID
                                        // already stored for that combination is therefore
                                        // skipped.
                                        if (!EducationDao.hasQuestion(wareInfo.getWareType(), eduSubjectId, videoPointId, plataccount, cwareId)) {
                                            EducationDao.insertQuestion(wareInfo, currentPointId, eduSubjectId, videoPointId, plataccount, cwareId);
                                        }
                                    }
                                }
                            } else if ("-1".equals(code)) {
                            } else if ("-2".equals(code)) {
                            } else if ("-3".equals(code)) {
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged under "DownloadPointTK"; no retry follows.
                    Logger.log("DownloadPointTK", error.toString());
                }
            });
            // The request goes through the application-wide queue, so the response is handled
            // later in the callbacks above, not during this call.
            BaseApplication.getInstance().addToRequestQueue(request);
        }
    }
    
    /**
     * Walks the XML with a pull parser, matching tag names without regard to case. code, msg and
     * totalRecord become strings in the map, and an items element is read into a WareInfo list
     * under "Questions". Any exception returns null, and a document without items gives a map with
     * no Questions entry.
     */
    public static Map<String, Object> parseQuestions(InputStream in) {
        XmlPullParser pp = Xml.newPullParser();
        Map<String, Object> map = null;
        List<WareInfo> questions = null;
        try {
            pp.setInput(in, "UTF-8");
            int event = pp.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        // START_DOCUMENT is the parser's first event, so the map exists before any
                        // tag is stored.
                        map = new HashMap<String, Object>();
                        break;
                    case XmlPullParser.START_TAG:
                        if (pp.getName().equalsIgnoreCase("code")) {
                            map.put("code", pp.nextText());//返回值
                        } else if (pp.getName().equalsIgnoreCase("msg")) {
                            map.put("msg", pp.nextText());//返回信息
                        } else if (pp.getName().equalsIgnoreCase("totalRecord")) {
                            map.put("totalRecord", pp.nextText());//总记录数
                        } else if (pp.getName().equalsIgnoreCase("items")) {
                            questions = new ArrayList<WareInfo>();
                            // The nested loops each run up to their own END_TAG, so the outer loop
                            // resumes after the closing items tag; tags inside items other than
                            // record are skipped.
                            event = pp.next();
                            while (!(event == XmlPullParser.END_TAG && pp.getName().equalsIgnoreCase("items"))) {
                                switch (event) {
                                    case XmlPullParser.START_TAG:
                                        if (pp.getName().equalsIgnoreCase("record")) {
                                            WareInfo wareInfo = new WareInfo();
                                            event = pp.next();
                                            // For example, a record holding TID 12 and TAnswer A
                                            // gives a WareInfo with wareType "12" and wareUrl "A",
                                            // and unknown child tags are ignored.
                                            while (!(event == XmlPullParser.END_TAG && pp.getName().equalsIgnoreCase("record"))) {
                                                switch (event) {
                                                    case XmlPullParser.START_TAG:
                                                        // PointTitle sets wareId, ForumID wareName, PointNum
                                                        // wareCover, TID wareType, TClass wareLevel,
                                                        // TContent wareStatus, TAnswer wareUrl, TAnaly
                                                        // wareDuration and TSelNum wareIntro. nextText
                                                        // leaves the parser on the element's END_TAG, so the
                                                        // following next moves past it.
                                                        if (pp.getName().equalsIgnoreCase("PointTitle")) {
                                                            wareInfo.setWareId(pp.nextText());
                                                        } else if (pp.getName().equalsIgnoreCase("ForumID")) {
                                                            wareInfo.setWareName(pp.nextText());
                                                        } else if (pp.getName().equalsIgnoreCase("PointNum")) {
                                                            wareInfo.setWareCover(pp.nextText());
                                                        } else if (pp.getName().equalsIgnoreCase("TID")) {
                                                            wareInfo.setWareType(pp.nextText());
                                                        } else if (pp.getName().equalsIgnoreCase("TClass")) {
                                                            wareInfo.setWareLevel(pp.nextText());
                                                        } else if (pp.getName().equalsIgnoreCase("TContent")) {
                                                            wareInfo.setWareStatus(pp.nextText());
                                                        } else if (pp.getName().equalsIgnoreCase("TAnswer")) {
                                                            wareInfo.setWareUrl(pp.nextText());
                                                        } else if (pp.getName().equalsIgnoreCase("TAnaly")) {
                                                            wareInfo.setWareDuration(pp.nextText());
                                                        } else if (pp.getName().equalsIgnoreCase("TSelNum")) {
                                                            wareInfo.setWareIntro(pp.nextText());
                                                        }
                                                        break;
                                                }
                                                event = pp.next();
                                            }
                                            // Every record is added, even one in which none of the
                                            // fields matched.
                                            questions.add(wareInfo);
                                        }
                                        break;
                                }
                                event = pp.next();
                            }
                            // If several items elements appear, the last list replaces the earlier
                            // ones.
                            map.put("Questions", questions);
                        }
                        break;
                }
                event = pp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return map;
    }
}
