/*
 * Declares storage of download records, each addressed by a courseware id and video id pair.
 * Callers add a record, update its progress and size, mark it finished, read its save path and
 * delete it.
 */
package com.obdera.frame.cwarepackage.download.dao;

/**
 * 下载记录的存取，按课件编号和视频编号区分
 */
public interface DownloadDao {

    void addRecord(String cwareId, String videoId, int mediaType, String userId, String savePath);

    void updatePercent(String cwareId, String videoId, int downloadSize);

    void updateSize(String cwareId, String videoId, int size);

    void markFinished(String cwareId, String videoId);

    String getSavePath(String cwareId, String videoId);

    void deleteRecord(String cwareId, String videoId);
}
