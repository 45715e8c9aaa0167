/*
 * Saves and restores one object per class as Gson JSON in a named SharedPreferences file, keyed by
 * the full class name. For a round trip, saveObj and getObj must use the same file name and class.
 * clear wipes the whole file.
 */
package com.ixnelin.moment.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

public class PreferenceTools {

    public static <T> boolean saveObj(Context context, String preferceName, T t) {
        try {

            SharedPreferences preferences = context.getSharedPreferences(preferceName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            Gson gson = new Gson();

            String _json = gson.toJson(t);
            // The key comes from the runtime class. A saved subclass instance is found only by
            // passing that subclass to getObj.
            editor.putString(t.getClass().getName(), _json);
            // commit writes synchronously. The method returns true whenever nothing threw,
            // whatever commit reports.
            editor.commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static <T> T getObj(Context context, String preferenceName, Class<T> clazz) {

        T t = null;

        try {
            //通过要转换的类的类名取缓存
            String key = clazz.getName();

            SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

            String _strJson = preferences.getString(key, null);
            // When the stored text is missing or empty, the result stays null. A parse failure is
            // printed and also yields null.
            if (!TextUtils.isEmpty(_strJson)) {
                Gson gson = new Gson();
                t = gson.fromJson(_strJson, clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static void clear(Context context, String perferenceName) {

        SharedPreferences preferences = context.getSharedPreferences(perferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear().commit();
    }


}
