/*
 * Response wrapper built on BaseResData whose data field is a list of ExtUserBean, read and
 * replaced through its getter and setter.
 */
package com.ixnelin.moment.entity.user;

import com.ixnelin.moment.entity.BaseResData;

import java.util.List;

public class FriendsRequestData extends BaseResData {

    private List<ExtUserBean> data;

    public List<ExtUserBean> getData() {
        return data;
    }

    public void setData(List<ExtUserBean> data) {
        this.data = data;
    }
}
