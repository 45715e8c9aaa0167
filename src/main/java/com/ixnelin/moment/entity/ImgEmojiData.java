/*
 * Wraps a reply whose data is a list of EmojiCachedBean rows; the list passes through unchanged.
 */
package com.ixnelin.moment.entity;

import com.ixnelin.moment.db.EmojiCachedBean;

import java.util.List;

public class ImgEmojiData extends BaseResData {

    private List<EmojiCachedBean> data;

    public List<EmojiCachedBean> getData() {
        return data;
    }

    public void setData(List<EmojiCachedBean> data) {
        this.data = data;
    }

}
