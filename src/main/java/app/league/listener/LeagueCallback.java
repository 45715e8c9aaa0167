package app.league.listener;

/**
 * Callbacks for league loading: seasons, league, members and the points remark, and the failure
 * of any of these requests.
 */
public abstract interface LeagueCallback {

    public abstract void onSeasonsLoaded(java.util.List<com.ixnelin.moment.entity.league.LeagueSeasonData> seasons);

    public abstract void onLeagueLoaded(com.ixnelin.moment.entity.league.LeagueData league);

    public abstract void onMembersLoaded(java.util.List<? extends com.ixnelin.moment.entity.league.LeagueMemberData> members);

    public abstract void onRemarkLoaded(java.lang.String remark);

    /**
     * message may be null; request says which request failed: 0 season, 1 league data, 2 members,
     * 3 remark.
     */
    public abstract void onRequestFailed(java.lang.String message, int request);
}
