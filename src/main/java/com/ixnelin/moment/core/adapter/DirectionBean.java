package com.ixnelin.moment.core.adapter;

/**
 * Row of a HeaderFooterAdapter list: a horizontal (section title) row with its title, or a plain
 * item row.
 */
public class DirectionBean {
    private boolean isHorizontal;
    private String hTitle;

    public DirectionBean() {
    }

    public DirectionBean(boolean isHorizontal, String hTitle) {
        this.isHorizontal = isHorizontal;
        this.hTitle = hTitle;
    }

    public boolean isHorizontal() {
        return isHorizontal;
    }

    public void setHorizontal(boolean horizontal) {
        isHorizontal = horizontal;
    }

    public String getHTitle() {
        return hTitle;
    }

    public void setHTitle(String hTitle) {
        this.hTitle = hTitle;
    }
}
