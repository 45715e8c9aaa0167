/*
 * Response wrapper extending BaseResData whose data field stores and returns one EmojiCachedBean
 * reference as given.
 */
package com.ixnelin.moment.entity;

import com.ixnelin.moment.db.EmojiCachedBean;

public class SingletonEmojiData extends BaseResData {

    private EmojiCachedBean data;

    public EmojiCachedBean getData() {
        return data;
    }

    public void setData(EmojiCachedBean data) {
        this.data = data;
    }
}
