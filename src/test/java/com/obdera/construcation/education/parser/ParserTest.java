/*
 * Feeds hand-written XML strings through the parsers' parse(InputStream) and checks the returned
 * maps. It covers AreaParser's nested area list and its code, BatchParser's null on a read
 * failure, and the Code and Time entries from CodeResponseParser and DomStatusParser. in() turns a
 * string into UTF-8 bytes, and parse() casts the untyped result to whatever the caller assigns it
 * to, so a wrong expected type shows up only as a ClassCastException at that assignment.
 */
package com.obdera.construcation.education.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obdera.construcation.education.entity.Attachment;
import com.obdera.construcation.education.entity.Lesson;
import com.obdera.construcation.education.entity.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/** The region-list (type 0) and status (type 3, 4) parsers, including the answers that mean failure. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    private static InputStream in(String xml) throws Exception {
        return new ByteArrayInputStream(xml.getBytes("UTF-8"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(ResultParser p, String xml) throws Exception {
        // This is an unchecked cast: the target type comes from the assignment, e.g. Map<String,
        // Object> in areaList.
        return (T) p.parse(in(xml));
    }

    @Test
    public void areaList() throws Exception {
        Map<String, Object> m = parse(new AreaParser(), "<ret><Area><AreaName>北京</AreaName>"
                + "<RegionalArea><ProjectID>201</ProjectID><RegionalAreaID>1101</RegionalAreaID>"
                + "<RegionalAreaName>住建委</RegionalAreaName><Login><LoginType>1</LoginType>"
                + "<Field><FieldName>身份证</FieldName><Intro>证件号</Intro><FieldType>0</FieldType></Field>"
                + "<Field><FieldName>密码</FieldName><Intro>密码</Intro><FieldType>1</FieldType></Field></Login>"
                + "<ProjectData><DataAPI><DataType>1</DataType><DataUrl>http://edu-api.example/api/1101/login.do</DataUrl>"
                + "<Intro>登录</Intro></DataAPI></ProjectData></RegionalArea></Area></ret>");
        assertEquals("0", m.get("code"));
        // The parser maps region XML onto generic entities. The area name becomes the module
        // title, ProjectID the lesson id, and RegionalAreaID the lesson title. LoginType becomes
        // the chapter title, each Field an attachment, and each DataAPI's DataUrl a contact phone.
        Module area = ((List<Module>) m.get("areaList")).get(0);
        assertEquals("北京", area.getModuleTitle());
        Lesson region = area.getLessons().get(0);
        assertEquals("201", region.getLessonId());
        assertEquals("1101", region.getLessonTitle());
        assertEquals("1", region.getChapters().get(0).getChapterTitle());
        // Index 1 is the second Field, whose FieldType is 1.
        Attachment password = region.getChapters().get(0).getAttachments().get(1);
        assertEquals("1", password.getAttachmentType());
        assertEquals("http://edu-api.example/api/1101/login.do", region.getContacts().get(0).getContactPhone());
        // An empty ret element yields code 1 instead of 0.
        assertEquals("1", ((Map<?, ?>) parse(new AreaParser(), "<ret></ret>")).get("code"));
    }

    /** A login answer whose reading fails gives null, the caller's sign of a failed request. */
    @Test
    public void batchesOfAFailedReadAreNull() throws Exception {
        // Every read throws, so parsing fails on its first byte.
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        };
        assertNull(new BatchParser().parse(broken));
    }

    @Test
    public void codeAndDomStatus() throws Exception {
        assertEquals("1", ((Map<?, ?>) parse(new CodeResponseParser(), "<ret><Code>1</Code></ret>")).get("Code"));
        Map<?, ?> ok = parse(new DomStatusParser(), "<ret><Code>1</Code><Time>2015-01-02 03:04:05</Time></ret>");
        assertEquals("1", ok.get("Code"));
        assertEquals("2015-01-02 03:04:05", ok.get("Time"));
        // A Code of -1 comes back as 0 rather than being passed through.
        assertEquals("0", ((Map<?, ?>) parse(new DomStatusParser(), "<ret><Code>-1</Code></ret>")).get("Code"));
    }
}
