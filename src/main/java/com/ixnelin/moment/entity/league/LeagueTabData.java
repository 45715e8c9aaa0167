/*
 * Wraps a list of SelectionBase items from the score package as the data payload of a BaseResData
 * subclass, passing the list reference through unchanged.
 */
package com.ixnelin.moment.entity.league;

import com.ixnelin.moment.entity.BaseResData;
import com.ixnelin.moment.entity.score.SelectionBase;

import java.util.List;

public class LeagueTabData extends BaseResData {
    private List<SelectionBase> data;

    public List<SelectionBase> getData() {
        return data;
    }

    public void setData(List<SelectionBase> data) {
        this.data = data;
    }


}
