/*
 * Walks a list that mixes Lecture pages with String header entries, tracking the current index and
 * its Lecture for the player. The constructor counts headers, stores the list size and loads the
 * starting page; moveToNext and moveToPrevious step one place and skip one header in between.
 * openPage picks the current Lecture's video or audio address by mode, stores it in that Lecture
 * and sets its progress, after which getContentUrl and getPageCode return those values.
 */
package com.obdera.construcation.education.entity;

import com.obdera.construcation.education.config.AppSettings;
import com.obdera.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 页面导航。
 */
public class PageNavigator {

    private List items; //元素类型是Lecture或者字符串
    private int currentIndex;//当前位置
    private Lecture currentPage; //当前页
    private int mode;
    public int itemCount = 0;
    public int headerCount = 0;
    private int savedPosition = -1;

    public PageNavigator(int position, ArrayList list)
    {
        currentIndex = position;
        items = list;
        // Must run before setItems, which stores the list only when this.items is already
        // non-null; a null list leaves both counts 0. For ["Ch1", L1, L2, "Ch2", L3], headerCount
        // is 2 and itemCount 5.
        headerCount = setItemsAndCountHeaders(items);
        itemCount = setItems(items);
        // A header or out-of-range position leaves currentPage null.
        currentPage = getPageAt(currentIndex);
    }

    public String getCurrentTitle()
    {
        return ((currentPage != null) ? StringUtil.subhead(currentPage.getTitle()) : "");
    }

    public String getSummary()
    {
        return ((currentPage != null) ? currentPage.getSummary() : "");
    }

    public String getDescription()
    {
        return ((currentPage != null) ? currentPage.getDescription() : "");
    }

    /**
     * Returns the progress openPage last stored, which is 0 for video, 1 for audio or the given
     * position in mode 0; this needs a current page.
     */
    public int getPageCode()
    {
        return currentPage.getProgress();
    }

    public int getDuration()
    {
        return currentPage.getDuration();
    }

    public String getContentUrl()
    {
        return currentPage.getLectureSummary();
    }

    public Lecture getPageAt(int position)
    {
        Lecture page = null;

        // A negative or too large position, a null list or a String header all give null.
        boolean positionIsValid = (position > -1) & (items != null);
        if(positionIsValid && position < itemCount)
        {
            Object obj = items.get(position);
            if (!(obj instanceof String))
                page = (Lecture)obj;
        }
        return page;
    }

    public Lecture getCurrentPage()
    {
        return currentPage;
    }

    public String getCurrentName()
    {
        return ((currentPage != null) ? currentPage.getName() : "");
    }

    public boolean moveToPrevious()
    {
        // In ["Ch1", L1, L2, "Ch2", L3], moving back from 4 skips "Ch2" and lands on 2, while at
        // index 1 it returns false because index 0 is a header.
        boolean movedOk = (items != null) && (currentIndex > 1 || (currentIndex == 1 && !(items.get(0) instanceof String)));
        if(movedOk)
        {
            currentIndex--;
            if (items.get(currentIndex) instanceof String)
                currentIndex--;
            currentPage = getPageAt(currentIndex);
        }
        return movedOk;
    }

    public boolean moveToNext()
    {
        // From index 2 in that list, the index passes the header at 3 and lands on 4; only one
        // header in a row is skipped.
        boolean movedOk = (items != null) & (currentIndex < itemCount - 1);
        if(movedOk)
        {
            currentIndex++;
            if (items.get(currentIndex) instanceof String)
                currentIndex++;
            currentPage = getPageAt(currentIndex);
        }
        return movedOk;
    }

    public boolean isLast()
    {
        return currentIndex == (itemCount - 1);
    }

    public boolean isFirst()
    {
        return currentIndex == 0;
    }

    /**
     * Returns 0 and keeps the old list while this.items is null.
     */
    public int setItems(List items)
    {
        if(this.items != null)
        {
            this.items = items;
            return this.items.size();
        }
        else
            return 0;
    }

    public int setItemsAndCountHeaders(List items)
    {
        if(items != null)
        {
            this.items = items;
            int headers = 0;
            for(Object obj : this.items)
                if(obj instanceof String)
                    headers++;
            return headers;
        }
        else
            return 0;
    }

    public void openPage(int position, int mode)
    {
        this.mode = mode;
        setSavedPosition(position);
        String url = null;
        // Mode 0 with position -1 lets AppSettings.getMediaCheck decide, with 0 taking the video
        // address and any other value the audio one; mode 0 with another position stores that
        // position as progress and takes the video address; mode 1 takes audio and mode 3 video.
        // Any other mode leaves url null.
        if(this.mode == 0)
            if(position == -1)
            {
                if(AppSettings.getInstance().getMediaCheck() == 0) {
                    url = consumePreviousPage();
                } else {
                    url = consumeNextPage();
                }
            }
            else
            {
                setProgress(position);
                url = getSummary();
            }
        else
            if(this.mode == 1)
                url = consumeNextPage();
            else
                if(this.mode == 3)
                    url = consumePreviousPage();
        // Requires a current page; the chosen url, even null, replaces the Lecture's summary.
        currentPage.setLectureSummary(url);
    }

    private String consumeNextPage()
    {
        String url = getDescription();
        setProgress(1);
        return url;
    }

    private String consumePreviousPage()
    {
        String url = getSummary();
        setProgress(0);
        return url;
    }

    public int getSavedPosition() {
        return savedPosition;
    }

    public void setSavedPosition(int savedPosition) {
        this.savedPosition = savedPosition;
    }

    public void setProgress(int value)
    {
        if(currentPage != null)
            currentPage.setProgress(value);
    }

    // Names PlayerControler calls the members above by.

    public Lecture getCurrent()
    {
        return getCurrentPage();
    }

    public String getCurrentId()
    {
        return currentPage.getId();
    }

    public boolean moveNext()
    {
        return moveToNext();
    }

    public boolean movePrevious()
    {
        return moveToPrevious();
    }

    public void setState(int position, int mode)
    {
        openPage(position, mode);
    }

    public int getType()
    {
        return getPageCode();
    }

    public String getVideoUrl()
    {
        return getContentUrl();
    }

    public String getLocalPath()
    {
        return getCurrentName();
    }

    public int getSourceType()
    {
        return getDuration();
    }
}
