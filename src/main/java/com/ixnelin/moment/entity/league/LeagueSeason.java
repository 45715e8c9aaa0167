/*
 * Wraps a list of LeagueSeasonData entries as the data payload of a BaseResData subclass; each
 * entry carries its groups and the current-group lookup.
 */
package com.ixnelin.moment.entity.league;

import com.ixnelin.moment.entity.BaseResData;

import java.util.List;

public class LeagueSeason extends BaseResData {
    private List<LeagueSeasonData> data;

    public List<LeagueSeasonData> getData() {
        return this.data;
    }

    public void setData(List<LeagueSeasonData> data) {
        this.data = data;
    }

}
