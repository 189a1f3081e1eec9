/*
 * Tracks paging through gift packs: the list for the current page, the page size and the total
 * page count.
 */
package com.obnofen.sdk.models.redbag;

import java.util.List;

/**
 * 分页详情
 */
public class RedBagGiftPageBean {

    /**
     * Counts from 1, so the first request is page 1, not 0.
     */
    private int currentPageNumber = 1;//当前页码

    private List<RedBagGiftBean> giftBeanList;//礼包列表

    private int maxItemInPage;//页面最大礼包数量

    private int maxPageNumber;//总页数

    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    public List<RedBagGiftBean> getGiftBeanList() {
        return giftBeanList;
    }

    public int getMaxItemInPage() {
        return maxItemInPage;
    }

    public int getMaxPageNumber() {
        return maxPageNumber;
    }

    /**
     * Adds one without checking maxPageNumber: with maxPageNumber 3, two calls take the page from
     * 1 to 3, and a third gives 4, so callers must check for the end themselves.
     */
    public void increasePageNumber() {
        currentPageNumber++;
    }

    public void setCurrentPageNumber(int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
    }

    public void setGiftBeanList(List<RedBagGiftBean> giftBeanList) {
        this.giftBeanList = giftBeanList;
    }

    public void setMaxItemInPage(int maxItemInPage) {
        this.maxItemInPage = maxItemInPage;
    }

    public void setMaxPageNumber(int maxPageNumber) {
        this.maxPageNumber = maxPageNumber;
    }

}
