/*
 * Response wrapper extending BaseResData whose data field stores and returns one CollectionMsgBean
 * reference unchanged.
 */
package com.ixnelin.moment.entity;

import com.ixnelin.moment.db.CollectionMsgBean;

public class SignleCollectionData extends BaseResData {
    private CollectionMsgBean data;

    public CollectionMsgBean getData() {
        return data;
    }

    public void setData(CollectionMsgBean data) {
        this.data = data;
    }
}
