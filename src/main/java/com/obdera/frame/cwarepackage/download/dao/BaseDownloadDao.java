/*
 * Adapts the DownloadDao interface onto abstract table operations. Each interface method forwards
 * its arguments unchanged to one abstract method that a subclass implements, and the constructor
 * keeps the context for those subclasses. updateSize has the same signature in both, so the
 * abstract declaration itself fulfils the interface method. A concrete DAO must therefore supply
 * all six abstract methods.
 */
package com.obdera.frame.cwarepackage.download.dao;

import android.content.Context;

/**
 * 下载记录DAO的基类，子类实现具体的表操作
 */
public abstract class BaseDownloadDao implements DownloadDao {
    /**
     * Set once by the constructor and left for subclasses to use.
     */
    protected Context context;

    public BaseDownloadDao(Context context) {
        this.context = context;
    }

    public abstract void updateDownloadSize(String cwId, String videoId, int downloadSize);

    public abstract void addDownload(String cwId, String videoId, int mediaType, String userId, String saveDir);

    public abstract void deleteDownload(String cwId, String videoId);

    public abstract void updateSize(String cwId, String videoId, int size);

    public abstract String getSaveDir(String cwId, String videoId);

    public abstract void setDownloadFinished(String cwId, String videoId);

    @Override
    public void addRecord(String cwareId, String videoId, int mediaType, String userId, String savePath) {
        addDownload(cwareId, videoId, mediaType, userId, savePath);
    }

    @Override
    public void updatePercent(String cwareId, String videoId, int downloadSize) {
        // downloadSize passes through as given; no percentage is computed here.
        updateDownloadSize(cwareId, videoId, downloadSize);
    }

    @Override
    public void markFinished(String cwareId, String videoId) {
        setDownloadFinished(cwareId, videoId);
    }

    @Override
    public String getSavePath(String cwareId, String videoId) {
        return getSaveDir(cwareId, videoId);
    }

    @Override
    public void deleteRecord(String cwareId, String videoId) {
        deleteDownload(cwareId, videoId);
    }
}
