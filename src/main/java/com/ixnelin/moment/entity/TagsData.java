/*
 * Envelope whose data is a list of TagBean; data may be null when nothing fills it.
 */
package com.ixnelin.moment.entity;

import java.util.List;

/**
 * Reply of tag/get_list: the user's tags.
 */
public class TagsData extends BaseResData {

    private List<TagBean> data;

    public List<TagBean> getData() {
        return data;
    }

    public void setData(List<TagBean> data) {
        this.data = data;
    }
}
