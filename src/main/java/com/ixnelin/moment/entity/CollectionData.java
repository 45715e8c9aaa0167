/*
 * Extends BaseResData with a data list of CollectionMsgBean, a type from the db package, via a
 * plain getter and setter.
 */
package com.ixnelin.moment.entity;

import com.ixnelin.moment.db.CollectionMsgBean;

import java.util.List;

public class CollectionData extends BaseResData{
    private List<CollectionMsgBean> data;

    public List<CollectionMsgBean> getData() {
        return data;
    }

    public void setData(List<CollectionMsgBean> data) {
        this.data = data;
    }
}
