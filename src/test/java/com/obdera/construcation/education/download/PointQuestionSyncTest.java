package com.obdera.construcation.education.download;

import static org.junit.Assert.assertEquals;

import com.obdera.construcation.education.entity.WareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PointQuestionSyncTest {
    @Test
    @SuppressWarnings("unchecked")
    public void questionsKeepTheirIdAndOptionCount() throws Exception {
        String xml = "<ret><code>0</code><items><record><PointTitle>Loads</PointTitle><TID>11</TID>"
                + "<TClass>1</TClass><TContent>Q?</TContent><TAnswer>B</TAnswer><TSelNum>4</TSelNum>"
                + "</record></items></ret>";
        Map<String, Object> map = PointQuestionSync.parseQuestions(
                new ByteArrayInputStream(xml.getBytes("UTF-8")));
        WareInfo question = ((List<WareInfo>) map.get("Questions")).get(0);
        assertEquals("0", map.get("code"));
        assertEquals("11", question.getQuestionId());
        assertEquals("4", question.getOptionCount());
        assertEquals("B", question.getAnswer());
        assertEquals("Loads", question.getPointName());
    }
}
