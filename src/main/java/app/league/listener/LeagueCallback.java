package app.league.listener;

/**
 * Callbacks for league loading: seasons, league, members, and two error paths with different
 * contracts.
 */
public abstract interface LeagueCallback {

    public abstract void onSeasonsLoaded(java.util.List<com.ixnelin.moment.entity.league.LeagueSeasonData> seasons);

    public abstract void onLeagueLoaded(com.ixnelin.moment.entity.league.LeagueData league);

    public abstract void onMembersLoaded(java.util.List<? extends com.ixnelin.moment.entity.league.LeagueMemberData> members);

    public abstract void onLoadError(java.lang.String message);

    /**
     * Unlike onLoadError, message here may be null, and it comes with a numeric code.
     */
    public abstract void onSelectionChanged(java.lang.String message, int code);
}
