/*
 * Typed getters and setters over one SharedPreferences file named "gqj", cached in a static field
 * after the first call. Writes use apply, so they reach memory at once and disk asynchronously.
 * migrateSyncData turns old per-chat boolean flags into entries of a comma-separated per-user
 * list, guarded by a per-user done flag.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnelin.moment.core.App;

import java.util.ArrayList;
import java.util.Map;

public class PrefsUtils {
    public static SharedPreferences prefs;
    public static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            // The application context keeps the cached instance from holding an Activity; contexts
            // passed in later calls are not used for this lookup.
            prefs = context.getApplicationContext()
                    .getSharedPreferences("gqj", Context.MODE_PRIVATE);
        }
        return prefs;
    }
    public static void putBoolean(Context  context,String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
    public static boolean getBoolean2(Context  context,String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static void putInt(Context  context,String key, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }
    public static int getInt2(Context  context,String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static void putLong2(Context  context,String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }
    public static long getLong2(Context  context,String key, long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }
    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        editor.apply();
    }
    public static String getString2(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }


    /** Once per App.uid, appends the enabled "devfriend"/"devgroup" keys to the auto-clean list. */
    public static void migrateSyncData(Context context){
       try {
           if (!PrefsUtils.getBoolean2(context,"isSyncData" + App.uid,false)){
               final Map<String,?> allDataOriginal = getPrefs(context).getAll();

               ArrayList<String> keyList = new ArrayList<>();
               for (String key : allDataOriginal.keySet()) {
                   // Only keys holding Boolean true count; false or non-boolean values are
                   // skipped.
                   if ((key.startsWith("devfriend") || key.startsWith("devgroup")) && allDataOriginal.get(key) instanceof Boolean && (boolean) allDataOriginal.get(key) ){
                       keyList.add(key);
                   }
               }
               // The done flag is written before the list is appended, so a later failure is not
               // retried and an empty match still marks the uid done.
               PrefsUtils.putBoolean(context,"isSyncData" + App.uid,true);

               if (keyList.size() > 0){
                   String arrayData = "";
                   for (String s: keyList) {
                       // Example: enabled keys "devfriend12" and "devgroup7" append
                       // ",friend12,group7" to the stored list, in the map's iteration order.
                       arrayData += "," +s.replace("dev", "");
                   }
                   PrefsUtils.putString(context,"devautoCleanArrays" + App.uid,PrefsUtils.getString2(context,"devautoCleanArrays" + App.uid,"") + arrayData);
               }
           }
       } catch (Exception ignored){
       }
    }
}
