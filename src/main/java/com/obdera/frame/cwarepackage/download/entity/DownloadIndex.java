/*
 * Wraps a list position so download items can be matched by position alone. Two instances are
 * equal exactly when their index values match, and the hash is the index itself, so they work as
 * map keys and list entries.
 */
package com.obdera.frame.cwarepackage.download.entity;

import java.io.Serializable;

/**
 * 下载条目在列表中的位置，按位置比较
 */
public class DownloadIndex implements Serializable {
    private int index;

    public DownloadIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        return o instanceof DownloadIndex && ((DownloadIndex) o).index == index;
    }

    @Override
    public int hashCode() {
        return index;
    }
}
