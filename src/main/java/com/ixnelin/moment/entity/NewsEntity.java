package com.ixnelin.moment.entity;

/**
 * Reply of consult_list: one page of news (NewsData).
 */
public class NewsEntity extends BaseResData {

    private NewsData data;

    public NewsData getData() {
        return data;
    }

    public void setData(NewsData data) {
        this.data = data;
    }
}
