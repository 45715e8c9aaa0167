// Stand-in for Huawei's HMS Push HmsMessaging (vendor push channel): keeps only whether push is on.
package com.huawei.hms.push;

import android.content.Context;

public class HmsMessaging {
    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public void turnOnPush() {
        set(true);
    }

    public void turnOffPush() {
        set(false);
    }

    private void set(boolean on) {
        context.getSharedPreferences("hms_push_stand_in", Context.MODE_PRIVATE).edit().putBoolean("push_on", on).apply();
    }
}
