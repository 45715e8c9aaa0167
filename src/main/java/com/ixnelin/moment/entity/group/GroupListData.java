/*
 * Wraps a plain list of GroupDetailsBean as the data payload of a BaseResData subclass; the
 * accessors store and return the list reference unchanged.
 */
package com.ixnelin.moment.entity.group;

import com.ixnelin.moment.db.GroupDetailsBean;
import com.ixnelin.moment.entity.BaseResData;

import java.util.List;

public class GroupListData extends BaseResData {
   private List<GroupDetailsBean> data;

    public List<GroupDetailsBean> getData() {
        return data;
    }


    public void setData(List<GroupDetailsBean> data) {
        this.data = data;
    }
}
