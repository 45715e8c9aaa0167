/*
 * Holds a fixed four-entry int array and named index constants 0 to 3 for its positions.
 */
package app.ui.attrs;

public final class ResIds {
    public static final int[] ATTRS = {
        2130968895,
        2130969038,
        2130969157,
        2130969423,
    };

    public static final int INDEX_0 = 0;
    public static final int INDEX_1 = 1;
    public static final int INDEX_2 = 2;
    public static final int INDEX_3 = 3;
}
