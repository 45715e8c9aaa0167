/*
 * Extends BaseResData with a list of CommentBean held in data, via a plain getter and setter.
 */
package com.ixnelin.moment.entity;

import java.util.List;


public final class CommentListData extends BaseResData {
    private List<CommentBean> data;

    public final List<CommentBean> getData() {
        return this.data;
    }

    public final void setData(List<CommentBean> data) {
        this.data = data;
    }
}
