package app.league.listener;

/**
 * Callbacks for league loading: seasons, league, members, and two error paths with different
 * contracts.
 */
public abstract interface LeagueCallback {

    public abstract void onSeasonsLoaded(@org.jetbrains.annotations.NotNull
    java.util.List<com.ixnelin.moment.entity.league.LeagueSeasonData> seasons);

    public abstract void onLeagueLoaded(@org.jetbrains.annotations.NotNull
    com.ixnelin.moment.entity.league.LeagueData league);

    public abstract void onMembersLoaded(@org.jetbrains.annotations.NotNull
    java.util.List<? extends com.ixnelin.moment.entity.league.LeagueMemberData> members);

    public abstract void onLoadError(@org.jetbrains.annotations.NotNull
    java.lang.String message);

    /**
     * Unlike onLoadError, message here may be null, and it comes with a numeric code.
     */
    public abstract void onLoadFailed(java.lang.String message, int code);
}
