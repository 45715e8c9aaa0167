/*
 * Response wrapper built on BaseResData whose data field holds a single ExtUserBean.
 */
package com.ixnelin.moment.entity.user;

import com.ixnelin.moment.entity.BaseResData;

public class UserInfoData extends BaseResData {

    private ExtUserBean data;

    public ExtUserBean getData() {
        return data;
    }

    public void setData(ExtUserBean data) {
        this.data = data;
    }
}
