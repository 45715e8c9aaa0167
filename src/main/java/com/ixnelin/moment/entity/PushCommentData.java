/*
 * Wraps a reply whose data is one CommentBean; the bean passes through the setter unchanged.
 */
package com.ixnelin.moment.entity;


public final class PushCommentData extends BaseResData {
    private CommentBean data;

    public final CommentBean getData() {
        return this.data;
    }

    public final void setData(CommentBean data) {
        this.data = data;
    }
}
