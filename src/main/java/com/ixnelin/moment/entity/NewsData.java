/*
 * Holds one page of a paged news reply: the NewsBean items plus current_page and last_page. The
 * page numbers are stored as given, and nothing here checks that current_page does not exceed
 * last_page.
 */
package com.ixnelin.moment.entity;

import java.util.List;


public final class NewsData {
    private int current_page;
    /**
     * A missing list stays null, not empty.
     */
    private List<NewsBean> data;
    private int last_page;

    public final int getCurrent_page() {
        return this.current_page;
    }

    public final List<NewsBean> getData() {
        return this.data;
    }

    public final int getLast_page() {
        return this.last_page;
    }

    public final void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public final void setData(List<NewsBean> data) {
        this.data = data;
    }

    public final void setLast_page(int last_page) {
        this.last_page = last_page;
    }
}
