/*
 * Wraps a reply whose data is a single LikeBean; the bean passes through the setter unchanged.
 */
package com.ixnelin.moment.entity;


public final class LikeData extends BaseResData {
    private LikeBean data;

    public final LikeBean getData() {
        return this.data;
    }

    public final void setData(LikeBean data) {
        this.data = data;
    }
}
