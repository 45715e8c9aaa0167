/*
 * Base for CommentBean that adds a commentsSize string and two flags, isTitle and isCenter, both
 * false by default.
 */
package com.ixnelin.moment.entity;

public class BaseTitleData {
    private String commentsSize;
    /**
     * 标题
     */
    private boolean isTitle = false;
    private boolean isCenter = false;

    public BaseTitleData(boolean isTitle) {
        this.isTitle = isTitle;
    }

    public BaseTitleData() {
    }

    public String getCommentsSize() {
        return commentsSize;
    }

    public boolean isCenter() {
        return isCenter;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setCenter(boolean center) {
        isCenter = center;
    }

    public void setCommentsSize(String commentsSize) {
        this.commentsSize = commentsSize;
    }

    /**
     * Takes a boolean and sets the isTitle flag, not any title text; the one-argument constructor
     * sets the same flag.
     */
    public void setTitle(boolean title) {
        isTitle = title;
    }
}
