// Stand-in for Xiaomi's MiPush SDK (vendor push channel): keeps only whether push is on.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;

/**
 * clearNotification cancels all the app's notifications, not just those MiPush posted as the real
 * SDK's does.
 */
public class MiPushClient {
    public interface UPSTurnCallBack {
        void onResult(int code);
    }

    public static void clearNotification(Context context) {
        if (context == null) return;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancelAll();
    }

    public static void turnOnPush(Context context, UPSTurnCallBack callback) {
        turn(context, true, callback);
    }

    public static void turnOffPush(Context context, UPSTurnCallBack callback) {
        turn(context, false, callback);
    }

    private static void turn(Context context, boolean on, UPSTurnCallBack callback) {
        context.getApplicationContext().getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE)
                .edit().putBoolean("push_on", on).apply();
        if (callback != null) callback.onResult(0);
    }
}
