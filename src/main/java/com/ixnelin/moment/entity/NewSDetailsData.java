package com.ixnelin.moment.entity;

/**
 * Reply of consult_detail: one news article.
 */
public class NewSDetailsData extends BaseResData {

    private NewsBean data;

    public NewsBean getData() {
        return data;
    }

    public void setData(NewsBean data) {
        this.data = data;
    }
}
