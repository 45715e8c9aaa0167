/*
 * Extends BaseResData with a list of BannerBean held in data, via a plain getter and setter.
 */
package com.ixnelin.moment.entity;

import java.util.List;


public final class BannerData extends BaseResData {
    private List<BannerBean> data;

    public final List<BannerBean> getData() {
        return this.data;
    }

    public final void setData(List<BannerBean> data) {
        this.data = data;
    }
}
