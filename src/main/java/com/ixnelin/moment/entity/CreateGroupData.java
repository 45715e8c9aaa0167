/*
 * Extends BaseResData with a single GroupDetailsBean from the db package, held in data.
 */
package com.ixnelin.moment.entity;

import com.ixnelin.moment.db.GroupDetailsBean;

public class CreateGroupData extends BaseResData{
    private GroupDetailsBean data;

    public GroupDetailsBean getData() {
        return data;
    }

    public void setData(GroupDetailsBean data) {
        this.data = data;
    }
}
