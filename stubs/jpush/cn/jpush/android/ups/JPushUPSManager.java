// Stand-in for the JPush SDK's JPushUPSManager: keeps whether push is turned on for this install.
package cn.jpush.android.ups;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class JPushUPSManager {
    public static void turnOnPush(Context context, UPSTurnCallBack callback) {
        turn(context, true, callback);
    }

    public static void turnOffPush(Context context, UPSTurnCallBack callback) {
        turn(context, false, callback);
    }

    private static void turn(Context context, boolean on, UPSTurnCallBack callback) {
        JPushInterface.prefs(context).edit().putBoolean("push_on", on).apply();
        if (callback != null) callback.onResult(0);
    }
}
