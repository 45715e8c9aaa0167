/*
 * Wraps a list of LeagueMemberData player-statistics rows as the data payload of a BaseResData
 * subclass; the accessors pass the list reference through unchanged.
 */
package com.ixnelin.moment.entity.league;

import com.ixnelin.moment.entity.BaseResData;

import java.util.List;

public class LeagueMemberOutData extends BaseResData {

    private List<LeagueMemberData> data;

    public List<LeagueMemberData> getData() {
        return data;
    }

    public void setData(List<LeagueMemberData> data) {
        this.data = data;
    }

}
