package com.obdera.construcation.education.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.j;
import com.android.volley.u;
import com.obdera.construcation.education.entity.ContactInfo;
import com.obdera.construcation.education.entity.CourseDetail;
import com.obdera.construcation.education.entity.LearnDetail;
import com.obdera.construcation.education.entity.Lecture;
import com.obdera.construcation.education.entity.Lesson;
import com.obdera.construcation.education.entity.Module;
import com.obdera.construcation.education.entity.ProfileInfo;
import com.obdera.construcation.education.entity.RequestConfig;
import com.obdera.construcation.education.entity.StringPair;
import com.obdera.construcation.education.entity.WareInfo;
import com.obdera.construcation.education.ui.ModelApplication;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.player.playback.PlayUrlBuilder;
import com.obdera.frame.player.request.SingleIpRequest;
import com.obdera.lib.crypto.CryptoUtil;
import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.DeviceUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.stub.EduServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's network layer (RequestHelper, HttpClientUtil, FeedbackSender, volley) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ModelApplication.class)
public class EduServerNetworkTest {
    private static final String REGIONS = "http://edu-platform.example/edu_flat/login/view.do?op=CreatXML";

    @BeforeClass
    public static void startStandIn() throws Exception {
        EduServer.start();
    }

    @AfterClass
    public static void stopStandIn() {
        EduServer.stop();
    }

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> get(String url, Map<String, String> params, String type) {
        RequestConfig config = new RequestConfig();
        config.url = url;
        config.params = params;
        return (Map<String, Object>) RequestHelper.doGet(config, RequestHelper.createParser(type));
    }

    /** The data API URLs of a region, by DataType, as the region list gives them. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> apiUrls(String regionId) {
        Map<String, String> urls = new HashMap<String, String>();
        for (Module area : (List<Module>) get(REGIONS, null, "0").get("areaList")) {
            for (Lesson region : area.getLessons()) {
                if (region.getLessonTitle().equals(regionId)) {
                    for (ContactInfo api : region.getContacts()) {
                        urls.put(api.getContactName(), api.getContactPhone());
                    }
                }
            }
        }
        return urls;
    }

    /** LoginActivity's request. */
    private Map<String, Object> login(String type, String field1, String field2) {
        String time = DateUtil.formatDate(new Date());
        String device = DeviceUtil.getDeviceId(context());
        Map<String, String> p = new HashMap<String, String>();
        p.put("Pkey", DigestUtil.digest("PKEY_SALT_PLACEHOLDER" + type + "1101" + field1 + field2 + time + device + "1"));
        p.put("LoginType", type);
        p.put("RegionalAreaID", "1101");
        p.put("LoginTime", time);
        p.put("UserField1", field1);
        p.put("UserField2", field2);
        p.put("DeviceID", device);
        p.put("DeviceType", "1");
        return get(apiUrls("1101").get("1"), p, "1");
    }

    private static void waitFor(AtomicReference<?> result) throws InterruptedException {
        for (int i = 0; i < 400 && result.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void regionListThenLoginAcceptedOrRefused() {
        Map<String, Object> regions = get(REGIONS, null, "0");
        assertEquals("0", regions.get("code"));
        List<Module> areas = (List<Module>) regions.get("areaList");
        assertEquals(2, areas.size());
        Lesson region = areas.get(0).getLessons().get(0);
        assertEquals("1101", region.getLessonTitle());
        assertEquals(2, region.getChapters().size());
        assertEquals("1", region.getChapters().get(0).getAttachments().get(1).getAttachmentType());
        assertEquals(8, region.getContacts().size());

        Map<String, Object> ok = login("1", "zhangsan", "110101198001011234");
        assertEquals("0", ok.get("code"));
        assertEquals("1001", ok.get("UserID"));
        List<StringPair> batches = (List<StringPair>) ok.get("batchList");
        assertEquals("2016", batches.get(1).getFirst());
        assertEquals("2016年度继续教育", batches.get(1).getSecond());

        assertEquals("-4", login("1", "lisi", "110101198502022345").get("code"));
        assertEquals("-2", login("1", "zhangsan", "wrong").get("code"));
        assertEquals("-5", login("3", "zhangsan", "110101198001011234").get("code"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void uploadedStudyTimeShowsInTheNextCourseList() throws Exception {
        Map<String, String> urls = apiUrls("1101");
        String now = DateUtil.format(new Date());
        Map<String, String> p = new HashMap<String, String>();
        p.put("UserID", "1001");
        p.put("BatchID", "2015");
        p.put("Ptime", now);
        p.put("Pkey", DigestUtil.digest("PKEY_SALT_PLACEHOLDER" + "1001" + "2015" + now));
        Map<String, Object> courses = get(urls.get("2"), p, "2");
        assertEquals("0", courses.get("code"));
        LearnDetail course = ((List<LearnDetail>) courses.get("subjects")).get(0);
        assertEquals("501", course.getSessionId());
        int minutes = Integer.parseInt(course.getTotalTime());

        // HistoryCoursesActivity: study time through executeRequest (POST_STREAM), then the list.
        MatrixCursor rows = new MatrixCursor(new String[] {"CourseID", "VideoID", "CreateTime", "VideoTime"});
        rows.addRow(new Object[] {"501", "880101", String.valueOf(System.currentTimeMillis()), "600"});
        RequestConfig config = new RequestConfig();
        config.tag = RequestHelper.buildCourseXml(rows, context(), "1001", "2015", "StudyRecord", "201");
        config.url = urls.get("3");
        config.method = RequestConfig.HttpMethod.POST_STREAM;
        config.context = context();
        final AtomicReference<Map<String, Object>> result = new AtomicReference<Map<String, Object>>();
        RequestHelper.executeRequest(config, new RequestHelper.ResultCallback<Map<String, Object>>() {
            public void onStart() {
            }

            public void onResult(Map<String, Object> res, boolean networkUp) {
                result.set(res);
            }

            public void onFinish() {
            }
        }, "3");
        waitFor(result);
        assertEquals("1", result.get().get("Code"));

        p.put("Pkey", MD5.getMD5("YOUR_SIGN_KEY" + "1001" + "2015" + now));
        course = ((List<LearnDetail>) get(urls.get("2"), p, "2").get("subjects")).get(0);
        assertEquals(minutes + 10, Integer.parseInt(course.getTotalTime()));

        // A form POST with a wrong key: the server's "bad request" code.
        p.put("Pkey", "0");
        config = new RequestConfig();
        config.url = urls.get("2");
        config.params = p;
        config.method = RequestConfig.HttpMethod.POST_MAP;
        Map<String, Object> bad = (Map<String, Object>) RequestHelper.doPost(config, RequestHelper.createParser("2"));
        assertEquals("-3", bad.get("code"));
        assertNull(bad.get("subjects"));
    }

    @Test
    public void answersAreUploaded() {
        MatrixCursor rows = new MatrixCursor(new String[] {"ForumID", "PointNum", "TID", "TAnswer", "IsTrue",
                "LastTime", "CourseID", "Province", "PointID", "AddTime"});
        rows.addRow(new Object[] {"501", "1", "40101", "A", "1", "125", "501", "北京", "301", "2016-03-01 10:00:00"});
        RequestConfig config = new RequestConfig();
        config.tag = RequestHelper.buildPointXml(rows, context(), "1001", "2015", "PointList");
        config.url = apiUrls("1101").get("4");
        assertEquals("1", ((Map<?, ?>) RequestHelper.postStream(config, RequestHelper.createParser("4"))).get("Code"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chaptersCarryMediaUrlsForTheLoginDeviceAndPoints() throws Exception {
        Map<String, String> urls = apiUrls("1101");
        login("1", "zhangsan", "110101198001011234");
        String ptime = DateUtil.format(new Date());
        Map<String, String> p = new HashMap<String, String>();
        p.put("pkey", DigestUtil.encode("YOUR_PKEY_SALT" + ptime));
        p.put("ptime", ptime);
        p.put("sid", "1001");
        p.put("classid", "88");
        Map<String, Object> chapters = get(urls.get("5"), p, "5");
        List<CourseDetail> list = (List<CourseDetail>) chapters.get("cwareList");
        assertEquals(2, list.size());
        Lecture lecture = list.get(0).getLectures().get(1);
        assertEquals(EduServer.mediaUrl("7-88", "880102", "mp4"),
                CryptoUtil.decrypt(DeviceUtil.getDeviceId(context()), lecture.getEncryptedMediaUrl()));

        p = new HashMap<String, String>();
        p.put("ptime", ptime);
        p.put("pkey", DigestUtil.digest("YOUR_PKEY_SALT" + ptime));
        p.put("cwid", "7-88");
        Map<String, Object> points = get(urls.get("8"), p, "8");
        assertEquals("0", points.get("code"));
        ProfileInfo point = ((List<ProfileInfo>) points.get("knowledges")).get(1);
        assertEquals("302", point.getUserId());
        assertEquals("200", point.getAddress());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void questionsAndPlayAddressThroughVolley() throws Exception {
        BaseApplication app = BaseApplication.getInstance();
        // PointQuestionSync's request.
        String time = DateUtil.format(new Date());
        Map<String, String> p = new HashMap<String, String>();
        p.put("Pkey", DigestUtil.pointKeyDigest("" + time));
        p.put("Ptime", time);
        p.put("PointID", "301");
        final AtomicReference<Object> questions = new AtomicReference<Object>();
        app.addToRequestQueue(new j(0, RequestHelper.buildUrl(apiUrls("1101").get("7"), p), new Response.Listener<InputStream>() {
            public void onResponse(InputStream in) {
                try {
                    questions.set(RequestHelper.createParser("7").parse2(in));
                } catch (Exception e) {
                    questions.set(e);
                }
            }
        }, null));
        waitFor(questions);
        Map<String, Object> map = (Map<String, Object>) questions.get();
        assertEquals("0", map.get("code"));
        List<WareInfo> list = (List<WareInfo>) map.get("Questions");
        assertEquals(2, list.size());
        assertEquals("A", list.get(0).getWareUrl());

        // AbstractVideoPlayer: play address, then the play URL it builds is served.
        final AtomicReference<String> address = new AtomicReference<String>();
        app.addToRequestQueue(new SingleIpRequest(new Response.Listener<String>() {
            public void onResponse(String response) {
                address.set(response);
            }
        }, null), "BaseAVPlayUI2");
        waitFor(address);
        String[] ipPno = address.get().split("#");
        String url = StringUtil.replaceHost(PlayUrlBuilder.build(EduServer.mediaUrl("7-88", "880101", "mp4"),
                "sid", ipPno[1], time), ipPno[0]);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, conn.getResponseCode());

        // An unknown lecture: the error text the player logs.
        final AtomicReference<String> error = new AtomicReference<String>();
        app.addToRequestQueue(new j(0, "http://mobile.video.example/media/7-88/1.mp4", null, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError e) {
                error.set(u.a(e, context()));
            }
        }));
        waitFor(error);
        assertEquals("服务器出错(404)", error.get());
    }

    @Test
    public void feedbackIsPostedAndAnswered() throws Exception {
        final AtomicReference<Integer> what = new AtomicReference<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what.set(msg.what);
            }
        };
        new FeedbackSender(context(), handler).sendFeedback("a@example.com", "播放时偶尔卡顿");
        waitFor(what);
        assertEquals(Integer.valueOf(2221), what.get());
    }
}
