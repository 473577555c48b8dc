package com.obdera.construcation.education.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obdera.construcation.education.entity.Attachment;
import com.obdera.construcation.education.entity.CourseDetail;
import com.obdera.construcation.education.entity.LearnDetail;
import com.obdera.construcation.education.entity.Lecture;
import com.obdera.construcation.education.entity.Lesson;
import com.obdera.construcation.education.entity.Module;
import com.obdera.construcation.education.entity.ProfileInfo;
import com.obdera.construcation.education.entity.StringPair;
import com.obdera.construcation.education.entity.WareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/** Each parser on a response in the server's format (RequestHelper types 0-8). */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    private static InputStream in(String xml) throws Exception {
        return new ByteArrayInputStream(xml.getBytes("UTF-8"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(ResultParser p, String xml) throws Exception {
        return (T) p.parse2(in(xml));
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
        Module area = ((List<Module>) m.get("areaList")).get(0);
        assertEquals("北京", area.getModuleTitle());
        Lesson region = area.getLessons().get(0);
        assertEquals("201", region.getLessonId());
        assertEquals("1101", region.getLessonTitle());
        assertEquals("1", region.getChapters().get(0).getChapterTitle());
        Attachment password = region.getChapters().get(0).getAttachments().get(1);
        assertEquals("1", password.getAttachmentType());
        assertEquals("http://edu-api.example/api/1101/login.do", region.getContacts().get(0).getContactPhone());
        assertEquals("1", ((Map<?, ?>) parse(new AreaParser(), "<ret></ret>")).get("code"));
    }

    @Test
    public void loginBatches() throws Exception {
        Map<String, Object> m = parse(new BatchParser(), "<ret><code>0</code><FullName>张三</FullName>"
                + "<UserID>12</UserID><BatchList><Batch><BatchID>3</BatchID><BatchName>2015年</BatchName></Batch>"
                + "<Batch><BatchID>4</BatchID><BatchName>2016年</BatchName></Batch></BatchList></ret>");
        assertEquals("0", m.get("code"));
        assertEquals("12", m.get("UserID"));
        List<StringPair> batches = (List<StringPair>) m.get("batchList");
        assertEquals(2, batches.size());
        assertEquals("4", batches.get(1).getFirst());
        assertEquals("2016年", batches.get(1).getSecond());
        assertNull(m.get("BatchID"));
    }

    @Test
    public void courseList() throws Exception {
        Map<String, Object> m = parse(new CourseListParser(), "<ret><Code>0</Code><UserID>12</UserID><Courses>"
                + "<Course><CourseID>c1</CourseID><Cwid>cw1</Cwid><CourseTitle>安全</CourseTitle>"
                + "<StudyTime>60</StudyTime></Course></Courses></ret>");
        assertEquals("0", m.get("code"));
        LearnDetail c = ((List<LearnDetail>) m.get("subjects")).get(0);
        assertEquals("c1", c.getSessionId());
        assertEquals("cw1", c.getStatus());
        assertEquals("60", c.getTotalTime());
    }

    @Test
    public void codeAndDomStatus() throws Exception {
        assertEquals("1", ((Map<?, ?>) parse(new CodeResponseParser(), "<ret><Code>1</Code></ret>")).get("Code"));
        Map<?, ?> ok = parse(new DomStatusParser(), "<ret><Code>1</Code><Time>2015-01-02 03:04:05</Time></ret>");
        assertEquals("1", ok.get("Code"));
        assertEquals("2015-01-02 03:04:05", ok.get("Time"));
        assertEquals("0", ((Map<?, ?>) parse(new DomStatusParser(), "<ret><Code>-1</Code></ret>")).get("Code"));
    }

    @Test
    public void chaptersAndLectures() throws Exception {
        Map<String, Object> m = parse(new CoursewareParser(), "<ret><courseware><NodeID>v1</NodeID>"
                + "<chapterid>ch1</chapterid><videourl>ENC</videourl><title>第一讲</title><length>00:10:00</length>"
                + "</courseware><chapterlist><c><chapterid>ch1</chapterid><chaptertname>第一章</chaptertname>"
                + "<order>1</order></c></chapterlist></ret>");
        CourseDetail chapter = ((List<CourseDetail>) m.get("cwareList")).get(0);
        assertEquals("第一章", chapter.getCourseTitle());
        Lecture lecture = chapter.getLectures().get(0);
        assertEquals("v1", lecture.getLectureId());
        assertEquals("ENC", lecture.getEncryptedMediaUrl());
        assertEquals("第一讲", lecture.getLectureName());
    }

    @Test
    public void questionsAndKnowledgePoints() throws Exception {
        Map<String, Object> q = parse(new QuestionParser(), "<ret><code>0</code><items><record>"
                + "<PointTitle>p1</PointTitle><TID>t1</TID><TContent>题</TContent><TAnswer>A</TAnswer>"
                + "<TSelNum>4</TSelNum></record></items></ret>");
        assertEquals("0", q.get("code"));
        WareInfo question = ((List<WareInfo>) q.get("Questions")).get(0);
        assertEquals("t1", question.getWareType());
        assertEquals("A", question.getWareUrl());
        Map<String, Object> k = parse(new KnowledgeParser(), "<ret><code>0</code><items><record>"
                + "<PointID>p1</PointID><VideoID> v1 </VideoID><PointTime>120</PointTime></record></items></ret>");
        ProfileInfo point = ((List<ProfileInfo>) k.get("knowledges")).get(0);
        assertEquals("p1", point.getUserId());
        assertEquals("v1", point.getPhone());
        assertEquals("120", point.getAddress());
    }
}
