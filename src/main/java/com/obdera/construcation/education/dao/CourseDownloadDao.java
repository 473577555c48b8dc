/*
 * Records course video downloads in the course_download table, each row found by its cwID and
 * videoid pair, using parameterized SQL on the shared SqlHelper instance. addDownload inserts a
 * row with isdownload "0", updateSize stores the total size, updateDownloadSize stores the
 * progress, and setDownloadFinished marks completion. getSaveDir reads the directory back, and
 * deleteDownload removes the rows for the pair.
 */
package com.obdera.construcation.education.dao;

import android.content.Context;
import android.database.Cursor;

import com.obdera.frame.cwarepackage.download.dao.BaseDownloadDao;
import com.obdera.frame.data.SqlHelper;

/**
 * 教育相关DAO（数据库操作(sql)）
 */
public class CourseDownloadDao extends BaseDownloadDao {


	public CourseDownloadDao(Context context) {
		super(context);
	}

	/**
	 * 修改课程下载的已下载大小
	 * 
	 * @param downloadSize
	 *            已下载大小
	 * @param cwId
	 * @param videoId
	 */
	@Override
	public void updateDownloadSize(String cwId, String videoId, int downloadSize) {
		// Updates every row with this pair; if none was inserted, the statement changes nothing.
		SqlHelper.getInstance()
				.execSQL(
						"update course_download set downloadsize = ? where cwID = ? and videoid = ?",
						new Object[] { downloadSize, cwId, videoId });
	}

	/**
	 * 添加课程下载信息
	 * 
	 * @param cwId
	 *            课程编号
	 * @param videoId
	 *            课程视频编号
	 * @param mediaType
	 *            视频类型
	 * @param userId
	 *            用户编号
	 * @param saveDir
	 *            保存路径
	 */
	@Override
	public void addDownload(String cwId, String videoId, int mediaType,
			String userId, String saveDir) {
		// No existence check is made, so a second call for the same pair adds another row.
		SqlHelper.getInstance()
				.execSQL(
						"insert into course_download (cwID,videoid,mediatype,uid,saveDir,isdownload) values (?,?,?,?,?,?)",
						new Object[] { cwId, videoId, mediaType, userId,
								saveDir, "0" });
	}

	/**
	 * 删除课程下载信息
	 * 
	 * @param cwId
	 * @param videoId
	 */
	@Override
	public void deleteDownload(String cwId, String videoId) {
		SqlHelper.getInstance()
				.execSQL("delete from course_download where cwID =? and videoid = ?",
						new Object[] { cwId, videoId });
	}

	/**
	 * 设置课程下载文件总大小
	 * 
	 * @param cwId
	 * @param videoId
	 * @param size
	 */
	@Override
	public void updateSize(String cwId, String videoId, int size) {
		SqlHelper.getInstance()
				.execSQL("update course_download set size = ? where cwID = ? and videoid = ?",
						new Object[] { size, cwId, videoId });
	}

	/**
	 * 获取课程保存路径
	 * 
	 * @param cwId
	 * @param videoId
	 */
	@Override
	public String getSaveDir(String cwId, String videoId) {
		String saveDir = "";
		Cursor c = SqlHelper.getInstance().rawQuery(
				"select saveDir from course_download where cwID = ? and videoid = ?",
				new String[] { cwId, videoId });
		// Only the first matching row is read; with no row the result is null, not the empty
		// starting value.
		if (c.moveToNext()) {
			saveDir = c.getString(0);
		} else {
			saveDir = null;
		}
		c.close();
		return saveDir;
	}

	/**
	 * 设置课程下载文件已下载完成标记
	 * 
	 * @param cwId
	 * @param videoId
	 */
	@Override
	public void setDownloadFinished(String cwId, String videoId) {
		// Copies size into downloadsize in the same statement, so a finished row reads as fully
		// downloaded only if updateSize ran earlier.
		SqlHelper.getInstance()
				.execSQL("update course_download set downloadsize = size,isdownload = 1 where cwID = ? and videoid = ?",
						new Object[] { cwId, videoId });
	}

}
