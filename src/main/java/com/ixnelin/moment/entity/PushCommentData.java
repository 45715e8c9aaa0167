package com.ixnelin.moment.entity;

import k.g_2;

/**
 * Response wrapper whose data is a single CommentBean.
 */
@g_2
public final class PushCommentData extends BaseResData {
    private CommentBean data;

    public final CommentBean getData() {
        return this.data;
    }

    public final void setData(CommentBean data) {
        this.data = data;
    }
}
