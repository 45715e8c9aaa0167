/*
 * Tracks every Activity of the app through the application lifecycle callbacks and uses two
 * counters to detect moves between background and foreground. Activities are kept in a shared
 * static list in creation order, which the top and previous lookups and the finish helpers read.
 * Resume and pause move foregroundCount, while start and stop move startedCount. When a stop
 * leaves foregroundCount at zero, the room and socket connections are stopped. The next resume
 * reconnects them, may reopen a pending voice call, may show the certification lock screen and
 * clears pushed notifications.
 */
package app.util2;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ixnelin.moment.core.App;
import com.ixnelin.moment.entity.socket.AgoreBean;
import com.ixnelin.moment.entity.socket.SocketData;
import com.ixnelin.moment.module.chat.VoiceCallActivity;
import com.ixnelin.moment.module.live.LiveActivity;
import com.ixnelin.moment.module.user.userInfo.secrecy.CertActivity;
import com.ixnelin.moment.server.RoomServer;
import com.ixnelin.moment.server.SocketThread;
import com.mob.pushsdk.MobPush;
import com.xiaomi.mipush.sdk.MiPushClient;

import app.common.ui.AppConfig;
import app.event.EventBase;
import app.event.LeaveEvent;
import com.alibaba.fastjson.JSON;
import com.yhao.floatwindow.FloatWindow;

import java.util.LinkedList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Incremented on each resume and decremented on each pause; a value of zero seen at a stop
     * means no activity is resumed, which marks the app as backgrounded.
     */
    public static int foregroundCount;
    /** 当前app是否在前台 */
    public static boolean appInForeground = true;
    /**
     * Millisecond wall-clock time, set on every pause and again at the end of every resume; the
     * background branch of onActivityResumed reads it before overwriting it.
     */
    public long lastPauseTime =  0;
    /**
     * Static list of live activities in creation order, filled by onActivityCreated and emptied by
     * onActivityDestroyed; every constructor call replaces it with a new empty list, so creating a
     * second tracker drops the tracked activities.
     */
    public static List<Activity> activities = null;
    public static ActivityTracker instance;
    public final static Object lock = new Object();
    /**
     * Started-but-not-stopped activities; crossing zero shows or hides the default floating
     * window.
     */
    public int startedCount = 0;
    /**
     * Creation happens under lock, so concurrent first calls share one instance.
     */
    public static ActivityTracker getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ActivityTracker();
            }
            return instance;
        }
    }
    public ActivityTracker() {
        activities = new LinkedList<>();
    }
    /** 获取当前栈顶的Activity */
    public static Activity getTopActivity() {
        // Returns null before any list exists or when no activity is alive, otherwise the most
        // recently created activity still alive.
        if (activities == null) {
            return null;
        }
        int size = activities.size();
        if (size == 0) {
            return null;
        }
        return activities.get(size -1);
    }
    /**
     * Returns the second-to-last entry, or the one before it when that entry is a
     * VoiceCallActivity. With exactly two entries and the call screen first, index -1 throws and
     * is swallowed, so the call screen itself is returned.
     */
    public static Activity getPreviousActivity() {
        int size = activities.size();
        if (size < 2) {
            return null;
        }
        Activity lastActivity = activities.get(size - 2);
        try {
            if (lastActivity instanceof VoiceCallActivity) {
                return activities.get(size - 3);
            }
        } catch (Exception e) {
        }
        return lastActivity;
    }
    public void addActivity(Activity activity) {
        if (activities == null) {
            activities = new LinkedList<>();
        }
        activities.add(activity);
    }
    /**
     * Only the first activity whose local class name contains the text is finished, so a partial
     * name can match another class first.
     */
    public void finishActivity(String activityName) {
        for (Activity activity : activities) {

            if (activity.getLocalClassName().contains(activityName)) {
                activity.finish();
                break;
            }
        }
    }

    /** 结束所有的Activity */
    public void finishAll() {
        try {
            // An exception from any finish() is printed and stops the remaining finishes.
            for (Activity activity : activities.subList(0, activities.size())) {
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onActivityCreated(Activity activity,
                                  Bundle savedInstanceState) {
        // Every created activity is recorded here, so the list reflects creation order rather than
        // focus order.
        addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        try {
            // Zero before the increment means no activity was started, so the window hidden in
            // onActivityStopped is shown again; failures are ignored.
            if (startedCount == 0 && FloatWindow.get() != null) {
                FloatWindow.get().show();
            }
        }catch (Exception ignored){
        }
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AppConfig.setAppInForeground(false);
        foregroundCount++;

        // appInForeground is false only after onActivityStopped saw foregroundCount at zero, so
        // this block runs once per return from background.
        if (!appInForeground) {
            // 程序从后台到前台，重新连接网络
            SocketThread.getInstance().startConnection(false);
            RoomServer.get().tryConnect();
            if(PrefsUtils.getBoolean2(activity.getApplicationContext(), "privacy_status",false)){
                JPushInterface.setBadgeNumber(activity.getApplicationContext(),
                        0);
            }

            FileLogKt.writeLogAsync("background to foreground current focus activity " +
                    activity.getLocalClassName(), System.currentTimeMillis());
            EventBus.getDefault().post(new EventBase());

            boolean callReopened = false;
            // A failure anywhere in this reopen step is swallowed and leaves callReopened false.
            try {
                // The call is reopened only when a call channel is set, the socket holds delayed
                // data and VoiceCallActivity.agoraServer is still null.
                if (!TextUtils.isEmpty(App.callChannel)) {
                    SocketData data = SocketThread.Companion.getInstance()
                            .getDelayedData();
                    if (data != null && VoiceCallActivity.agoraServer == null) {
                        // Example: channel "group-42" gives type "group" and id "42";
                        // "presence-42" gives type "friend" and id "42".
                        String type = data.getChannel().contains("group")
                                ? "group" : "friend";
                        AgoreBean agoreBean = JSON.parseObject(data.getData(),
                                AgoreBean.class);
                        // Compared in seconds: an invite stamped 1000 is reopened while the
                        // current time is below 1030; otherwise a LeaveEvent is posted.
                        if (agoreBean.getTime() + 30 > System.currentTimeMillis() / 1000L) {


                            activity.startActivity(
                                    new Intent(activity, VoiceCallActivity.class)
                                            .putExtra("id", data.getChannel()
                                                    .contains("group") ?
                                                    data.getChannel()
                                                    .replace("group-", "")
                                                    : data.getChannel()
                                                    .replace("presence-", ""))
                                            .putExtra("type", type)
                                            .putExtra("callStatus", 1)
                                            .putExtra("idList", Utils.Companion.joinList(agoreBean.getUser()))
                                            .putExtra("token", agoreBean.getUid_token())
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                            callReopened = true;

                        } else {
                            EventBus.getDefault().post(new LeaveEvent());
                        }

                    }

                }


            } catch (Exception e) {

            }
            // App lock: lastPauseTime is the last pause, so this is the time spent in the background;
            // App.lastActiveTime is the auto-lock time in seconds (autoLockTime<uid>).
            if (App.lastActiveTime > 0 && System.currentTimeMillis() - lastPauseTime > App.lastActiveTime * 1000L
                    && PrefsUtils.getBoolean2(activity, "certEnable" + App.uid, false)) {
                // Example: with App.lastActiveTime 60, more than 60000 ms away opens CertActivity,
                // but only with a positive limit and the per-uid "certEnable" flag true.
                activity.startActivity(new Intent(activity, CertActivity.class).putExtra("isOpen", callReopened).putExtra("typeFilter", 1));
            }
        }
        // Overwritten only after the lock check has used the previous pause time.
        lastPauseTime = System.currentTimeMillis();
        appInForeground = true;
        try {
            // A resumed call screen hides and destroys both the default and the video floating
            // windows.
            if (activity instanceof VoiceCallActivity) {
                if (FloatWindow.get()!=null&&FloatWindow.get().isShowing()) {
                    FloatWindow.get().hide();
                    FloatWindow.destroy();
                }

                if (FloatWindow.get("float_window_video") != null && FloatWindow.get("float_window_video").isShowing()) {
                    FloatWindow.get("float_window_video").hide();
                    FloatWindow.destroy("float_window_video");
                }
            }
        } catch (Exception e) {
        }
        try {
            // A resumed LiveActivity removes only the video floating window.
            if (activity instanceof LiveActivity &&
                    FloatWindow.get("float_window_video") != null && FloatWindow.get("float_window_video").isShowing()) {
                FloatWindow.get("float_window_video").hide();
                FloatWindow.destroy("float_window_video");
            }
        } catch (Exception e) {
        }
        //清楚所有推送
        try {
            // The system tray, Mi push and MobPush are cleared only once the privacy flag is true.
            if(PrefsUtils.getBoolean2(activity, "privacy_status",false)){
                NotificationManager manager = (NotificationManager)
                        activity.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancelAll();
                MiPushClient.clearNotification(activity);
                // push_version 1 delivers through MobPush ("mpush")
                if (PrefsUtils.getInt2(activity, "push_version", 0) != 0) {
                    MobPush.setBadgeCounts(0);
                    MobPush.clearLocalNotifications();
                    MobPush.clearAllNotification();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Paired with the increment in onActivityResumed.
        foregroundCount--;
        lastPauseTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // The room connection always stops here, but the socket stops only when AppConfig does not
        // report the app in foreground.
        if (foregroundCount == 0) {
            // 程序由前台到后台
            appInForeground = false;
            // 暂停网络
            RoomServer.get().stopConnection();
            if(!AppConfig.isAppInForeground()){
                SocketThread.getInstance().stopSocket();
            }
        }
        if (startedCount == 0
                && FloatWindow.get()!=null&&FloatWindow.get().isShowing()) {
            // Hidden but not destroyed, so onActivityStarted can show it again.
            FloatWindow.get().hide();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Without this the list would keep destroyed activities.
        activities.remove(activity);
    }
}
