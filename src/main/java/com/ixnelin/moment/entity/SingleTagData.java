package com.ixnelin.moment.entity;

/**
 * Reply of tag/detail: one tag with its members.
 */
public class SingleTagData extends BaseResData {

    private TagBean data;

    public TagBean getData() {
        return data;
    }

    public void setData(TagBean data) {
        this.data = data;
    }
}
