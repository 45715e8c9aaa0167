package com.ixnelin.moment.entity;

import k.g_2;

/**
 * Response wrapper whose data is a single LikeBean.
 */
@g_2
public final class LikeData extends BaseResData {
    private LikeBean data;

    public final LikeBean getData() {
        return this.data;
    }

    public final void setData(LikeBean data) {
        this.data = data;
    }
}
