package com.obdera.frame.player.paper;

import java.util.ArrayList;
import java.util.List;

/**
 * 讲义时间点：每段讲义(div)对应的视频起止秒数
 */
public class PaperTimeline {

    public static class Record {
        public final String divId;
        public final int start;
        public final int end;

        public Record(String divId, int start, int end) {
            this.divId = divId;
            this.start = start;
            this.end = end;
        }
    }

    private List<Record> records = new ArrayList<Record>();

    public void setRecords(List records) {
        this.records = records == null ? new ArrayList<Record>() : records;
    }

    /**
     * @return 覆盖第sec秒（start &lt;= sec &lt; end）的div，没有时返回空串
     */
    public String getDivId(int sec) {
        for (Record record : records) {
            if (sec >= record.start && sec < record.end) {
                return record.divId;
            }
        }
        return "";
    }

    /**
     * @param time div的id（取其开始秒数），或时间串HH:MM:SS、MM:SS、秒数
     */
    public int getSeconds(String time) {
        for (Record record : records) {
            if (record.divId.equals(time)) {
                return record.start;
            }
        }
        return parseTime(time);
    }

    /**
     * HH:MM:SS、MM:SS或秒数转为秒，无法解析返回0
     */
    public static int parseTime(String time) {
        int seconds = 0;
        try {
            for (String part : time.trim().split(":")) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
        } catch (RuntimeException e) {
            return 0;
        }
        return seconds;
    }
}
