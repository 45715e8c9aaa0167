/*
 * Extends BaseResData with a list of NewsBean held in data, via a plain getter and setter.
 */
package com.ixnelin.moment.entity;

import java.util.List;


public final class AboutNewsListData extends BaseResData {
    private List<NewsBean> data;

    public final List<NewsBean> getData() {
        return this.data;
    }

    public final void setData(List<NewsBean> data) {
        this.data = data;
    }
}
