/*
 * Returns the text after the last dot, e.g. "a.tar.gz" gives "gz"; without a dot the whole name
 * returns, and empty input gives null.
 */
package app.util2;

import android.text.TextUtils;

public class FileNameUtils {
    public static String afterLastDot(String filename) {
        String type = null;
        try {
            if (!TextUtils.isEmpty(filename)) {
                type = filename.substring(filename.lastIndexOf(".") + 1);
            }
        } catch (Exception ignored) {

        }
        return type;
    }
}
