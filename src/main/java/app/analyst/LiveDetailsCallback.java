/*
 * Callbacks for a live match details request: the first load, a load with two team names that may
 * be null, later updates, and a non-null error message on failure.
 */
package app.analyst;

public abstract interface LiveDetailsCallback {

    public abstract void onDetailsLoaded(@org.jetbrains.annotations.NotNull
    com.ixnelin.moment.entity.live.LiveDetailsData details);

    public abstract void onDetailsLoadedWithTeams(@org.jetbrains.annotations.NotNull
    com.ixnelin.moment.entity.live.LiveDetailsData details, @org.jetbrains.annotations.Nullable
    java.lang.String teamA, @org.jetbrains.annotations.Nullable
    java.lang.String teamB);

    public abstract void onError(@org.jetbrains.annotations.NotNull
    java.lang.String message);

    public abstract void onDetailsUpdated(@org.jetbrains.annotations.NotNull
    com.ixnelin.moment.entity.live.LiveDetailsData details);
}
