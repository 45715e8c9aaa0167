package com.ixnelin.moment.utils.cast_screen.Utils;

public class Utils {
    /** True for null and for an empty string. */
    public static boolean isNull(Object obj) {
        return obj == null || (obj instanceof CharSequence && ((CharSequence) obj).length() == 0);
    }
}
