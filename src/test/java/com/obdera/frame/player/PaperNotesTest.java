package com.obdera.frame.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obdera.frame.player.paper.PaperDataListener;
import com.obdera.frame.player.paper.PaperLoadListener;
import com.obdera.frame.player.paper.PaperTimeline;
import com.obdera.frame.player.paper.PaperUIForClass;
import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.crypto.StringCodec;
import com.obdera.stub.EduServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaperNotesTest {

    @Test
    public void notesFromTheStandInDecodeToThePageAndTimePoints() throws Exception {
        EduServer.start();
        final PaperTimeline timeline = new PaperTimeline();
        final String[] content = new String[1];
        final PaperUIForClass paper = new PaperUIForClass(RuntimeEnvironment.getApplication(), "7-88", "",
                "880101", new PaperLoadListener() {
            @Override
            public void onLoadStart(String cwid) {
            }

            @Override
            public void onLoadFinish(String data) {
                content[0] = data;
            }
        });
        paper.loader.setDataListener(new PaperDataListener() {
            @Override
            public void onData(Object obj) {
                timeline.setRecords((List) obj);
            }
        });
        String keytime = "2016-03-01 10:00:00";
        String url = EduServer.apiUrl("1101", 6) + "?cwid=7-88&id=880101&keytime=2016-03-01%2010:00:00&key="
                + DigestUtil.md5("7-88" + "880101" + keytime + "YOUR_SIGN_KEY");
        paper.loader.load("", "device-A", "880101", url, url, url);
        for (int i = 0; i < 100 && content[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        paper.shwoPaper(StringCodec.decode(content[0]));
        assertTrue(shadowOf(paper).getLastLoadDataWithBaseURL().data.contains("生产经营单位的安全生产保障。"));
        assertEquals("880101_2", timeline.getDivId(310));
        assertEquals(300, timeline.getSeconds("880101_2"));
        paper.syncPaper(timeline.getDivId(310));
        assertEquals("javascript:setDIV('880101_2')", shadowOf(paper).getLastLoadedUrl());
    }
}
