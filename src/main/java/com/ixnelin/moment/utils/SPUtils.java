/*
 * Wraps one lazily created SharedPreferences file named "gqj" behind static typed getters and
 * setters, and runs a one-time migration for each user. getAllAutoClean scans every stored entry
 * for true booleans whose keys start with devfriend or devgroup. It strips "dev" from those keys
 * and appends them to a per-user comma-separated string. The setters use apply, so a write reaches
 * memory at once and disk later.
 */
package com.ixnelin.moment.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnelin.moment.core.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SPUtils {

    /**
     * Cached after first use. Every later call reuses it and ignores the Context passed in.
     */
    private static SharedPreferences sp;
    private static final String SP_NAME = "gqj";

    private static SharedPreferences getSp(Context context) {
        if (sp == null) {
            // The application context keeps the cached instance from holding on to an activity.
            sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp;
    }

    //将旧的按会话保存的自动清理标记合并到 devautoCleanArrays 中，每个用户只执行一次
    public static void getAllAutoClean(Context context){
        try {
            // This per-user flag makes the migration run once. After it is set, later calls return
            // at once.
            if(getBoolean(context,"isSyncData"+ App.uid,false)){
                return;
            }
            Map<String,?> arrays = getSp(context).getAll();
            List<String> selectArray = new ArrayList<>();
            for(String key:arrays.keySet()){
                // The instanceof check skips non-boolean values with a matching prefix, so the
                // cast below cannot fail.
                if((key.startsWith("devfriend") ||key.startsWith("devgroup")) && (arrays.get(key) instanceof Boolean)
                ){
                    if((Boolean) arrays.get(key)){
                        selectArray.add(key);
                    }
                }
            }
            // The flag is set before anything is appended, even when nothing matched, so an empty
            // scan still counts as done.
            setBoolean(context,"isSyncData"+ App.uid,true);
            if(selectArray.size()>0){
                String ids = "";
                for(String key:selectArray){
                   // Each id is written with a leading comma. Keys devfriend12 and devgroup7 give
                   // ",friend12,group7", which is appended to any existing value. replace removes
                   // every "dev" in the key, not only the first.
                   ids+=","+key.replace("dev","");
                }
                setString(context,"devautoCleanArrays"+ App.uid,getString(context,"devautoCleanArrays"+ App.uid,"")+ids);
            }
        }catch (Exception e){

        }

    }


    public static boolean getBoolean(Context context, String key, boolean defValue) {

        return getSp(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = getSp(context).edit();
        edit.putBoolean(key, value);
        edit.apply();
    }


    public static void setInt(Context context, String key, int value) {
        SharedPreferences.Editor edit = getSp(context).edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static int getInt(Context context, String key, int defValue) {

        return getSp(context).getInt(key, defValue);
    }


    public static void setString(Context context, String key, String value) {
        SharedPreferences.Editor edit = getSp(context).edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    /**
     * 存储long型数据
     */
    public static void setLong(Context context, String key, long value) {
        SharedPreferences preferences = getSp(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * 获取long型数据
     *
     * @param defValue 缺省值
     */
    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences preferences = getSp(context);
        return preferences.getLong(key, defValue);
    }
}
