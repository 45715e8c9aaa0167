/*
 * Wraps a single LeagueData object (standings, matches and two int values) as the data payload of
 * a BaseResData subclass.
 */
package com.ixnelin.moment.entity.league;

import com.ixnelin.moment.entity.BaseResData;

public class LeagueCateOutData extends BaseResData {

    private LeagueData data;

    public LeagueData getData() {
        return data;
    }

    public void setData(LeagueData dataBeanX) {
        this.data = dataBeanX;
    }

}
