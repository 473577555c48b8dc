package com.obdera.frame.player.paper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.obdera.encode.Encode;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.StreamUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 讲义下载：取讲义接口(类型6)的应答
 * &lt;paper&gt;&lt;code&gt;1&lt;/code&gt;&lt;msg/&gt;&lt;content&gt;StringCodec编码的讲义HTML&lt;/content&gt;
 * &lt;timeNodes&gt;&lt;timeNode&gt;&lt;id/&gt;&lt;timestart/&gt;&lt;timeEnd/&gt;&lt;/timeNode&gt;...&lt;/timeNodes&gt;&lt;/paper&gt;，
 * 按设备号加密存到savePath下的paper_视频ID.xml；取不到时读存下的这份。
 */
public class PaperTask {

    private Context context;
    private String cwareId;
    private String source;
    private String videoId;
    private String savePath;
    private String deviceId;
    private PaperLoadListener loadListener;
    private PaperDataListener dataListener;
    private PaperEventListener eventListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile int generation = 0;

    public PaperTask(Context context, String cwareId, String source, String videoId,
                     String savePath, String deviceId) {
        this.context = context;
        this.cwareId = cwareId;
        this.source = source;
        this.videoId = videoId;
        this.savePath = savePath;
        this.deviceId = deviceId;
    }

    void setLoadListener(PaperLoadListener listener) {
        loadListener = listener;
    }

    public void setDataListener(PaperDataListener listener) {
        dataListener = listener;
    }

    public void setEventListener(PaperEventListener listener) {
        eventListener = listener;
    }

    /**
     * 加载另一段视频的讲义
     */
    public void load(String source, String deviceId, String videoId, String paperUrl,
                     String timeUrl, String backupUrl) {
        this.source = source;
        this.deviceId = deviceId;
        this.videoId = videoId;
        load(paperUrl, timeUrl, backupUrl);
    }

    /**
     * 后台请求讲义，结果在主线程回调；新的加载开始后，旧的结果不再回调
     *
     * @param paperUrl  讲义内容地址
     * @param timeUrl   时间点地址，与paperUrl相同时共用一次应答
     * @param backupUrl paperUrl取不到时的备用地址
     */
    public void load(final String paperUrl, final String timeUrl, final String backupUrl) {
        final int current = ++generation;
        if (loadListener != null) {
            loadListener.onLoadStart(cwareId);
        }
        final String id = videoId;
        final String key = deviceId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String paper = fetchPaper(paperUrl);
                if (paper == null) {
                    paper = fetchPaper(backupUrl);
                }
                File file = new File(savePath, "paper_" + id + ".xml");
                if (paper != null) {
                    save(file, paper, key);
                } else {
                    paper = read(file, key);
                }
                String times = paper;
                if (timeUrl != null && !timeUrl.equals(paperUrl)) {
                    String fetched = fetchPaper(timeUrl);
                    if (fetched != null) {
                        times = fetched;
                    }
                }
                final String content = paper == null ? null : parseContent(paper);
                final List<PaperTimeline.Record> records = times == null
                        ? new ArrayList<PaperTimeline.Record>() : parseTimeNodes(times);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current != generation) {
                            return;
                        }
                        if (dataListener != null) {
                            dataListener.onData(records);
                        }
                        if (loadListener != null && content != null) {
                            loadListener.onLoadFinish(content);
                        }
                    }
                });
            }
        }, "PaperTask").start();
    }

    /**
     * @return 应答code为1时的全文，否则null
     */
    private static String fetchPaper(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                String text = StreamUtil.readString(conn.getInputStream());
                return "1".equals(tag(text, "code")) ? text : null;
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            Logger.e("PaperTask", url + " " + e);
            return null;
        }
    }

    private static void save(File file, String paper, String key) {
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(paper.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            Encode.Encodefile4self(file.getPath(), key);
        } catch (IOException e) {
            Logger.e("PaperTask", e.toString());
        }
    }

    private static String read(File file, String key) {
        if (!file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                Encode.Decoder decoder = Encode.Decoder.open(in, key);
                if (decoder == null) {
                    return null;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                decoder.copy(in, out, 0, Long.MAX_VALUE);
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static String tag(String xml, String name) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && name.equalsIgnoreCase(parser.getName())) {
                    return parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            Logger.e("PaperTask", e.toString());
        }
        return null;
    }

    private static String parseContent(String xml) {
        String content = tag(xml, "content");
        return content == null ? "" : content;
    }

    private static List<PaperTimeline.Record> parseTimeNodes(String xml) {
        List<PaperTimeline.Record> records = new ArrayList<PaperTimeline.Record>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            String id = null, start = null, end = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("timeNode".equalsIgnoreCase(name)) {
                        id = start = end = null;
                    } else if ("id".equalsIgnoreCase(name)) {
                        id = parser.nextText().trim();
                    } else if ("timestart".equalsIgnoreCase(name)) {
                        start = parser.nextText().trim();
                    } else if ("timeEnd".equalsIgnoreCase(name)) {
                        end = parser.nextText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG && "timeNode".equalsIgnoreCase(parser.getName())
                        && id != null && start != null && end != null) {
                    records.add(new PaperTimeline.Record(id, PaperTimeline.parseTime(start),
                            PaperTimeline.parseTime(end)));
                }
            }
        } catch (Exception e) {
            Logger.e("PaperTask", e.toString());
        }
        return records;
    }
}
