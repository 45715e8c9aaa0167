/*
 * Tournament type ids as strings; getTypeIds returns this same array, not a copy.
 */
package app.analyst;

public final class TournamentTypes {
    @org.jetbrains.annotations.NotNull
    public static final java.lang.String[] typeIds = {"1", "2", "8", "9", "10", "11"};

    @org.jetbrains.annotations.NotNull
    public static final java.lang.String[] getTypeIds() {
        return typeIds;
    }
}
