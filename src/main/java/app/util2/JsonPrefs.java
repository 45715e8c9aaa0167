/*
 * Stores and loads one object per class in a named SharedPreferences file, as Gson JSON keyed by
 * the class's fully qualified name. putObject and getObject must use the same file name and class;
 * clearPrefs empties the whole file synchronously.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

public class JsonPrefs {
    public static void clearPrefs(Context context,
                                  String name) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getObject(Context context,String name,
                                  Class<T> clazz) {
        T result = null;
        try {
            // A missing or empty entry, or a Gson failure, yields null.
            String data = context.getSharedPreferences(name, Context.MODE_PRIVATE)
                    .getString(clazz.getName(), null);
            if (!TextUtils.isEmpty(data)) {
                result = (T) new Gson().fromJson(data, clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static <T> boolean putObject(Context context, String  name,
                                        T object) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            String data = new Gson().toJson(object);
            // The key comes from the runtime class, so a stored subclass instance is found only by
            // asking for that subclass; a null object makes getClass throw, returning false.
            editor.putString(object.getClass().getName(), data);
            editor.commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
