package app.analyst;

/**
 * Reports tab selection by index and the match (tournament id, non-null) the page shows.
 */
public abstract interface TabCallback {

    public abstract void onTabSelected(int index);

    public abstract void onTournamentChanged(@org.jetbrains.annotations.NotNull
    java.lang.String tournamentId);
}
