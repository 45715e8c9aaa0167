/*
 * Tracks the app's activities and whether the app is in the foreground, and reacts when it
 * switches between background and foreground. As the registered lifecycle callbacks, it appends
 * each created activity to a shared static list and drops it when destroyed, and the static
 * lookups read that list's tail. Counts of started and resumed activities decide when the floating
 * window is shown or hidden and when isAppResume turns false. On the first resume after going to
 * the background it clears badges, posts an event, may reopen a pending voice call and may show
 * the certification screen, with startTime measuring the time spent away.
 */
package com.ixnelin.moment.utils;

import app.util2.PrefsUtils;
import app.util2.Utils;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.ixnelin.moment.core.App;
import com.ixnelin.moment.entity.socket.AgoreBean;
import com.ixnelin.moment.entity.socket.SocketData;
import com.ixnelin.moment.event.AppBackgroundToForeground;
import com.ixnelin.moment.event.PendingIntentClickEvent;
import com.ixnelin.moment.module.chat.VoiceCallActivity;
import com.ixnelin.moment.module.live.LiveActivity;
import com.ixnelin.moment.module.user.userInfo.secrecy.CertActivity;
import com.ixnelin.moment.server.SocketThread;
import com.mob.pushsdk.MobPush;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.yhao.floatwindow.FloatWindow;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ActivityLifecycleHelper implements Application.ActivityLifecycleCallbacks {

    /**
     * Guards creation of the singleton in build.
     */
    private static final Object lockObj = new Object();
    private static ActivityLifecycleHelper singleton;
    /**
     * Shared by all the static helpers and kept in creation order, so the last element is the
     * newest tracked activity not yet destroyed.
     */
    private static List<Activity> activities;
    /**
     * Set false in onActivityStopped when no activity is resumed; onActivityResumed treats the
     * false value as a return from the background.
     */
    public static boolean isAppResume = true;
    /**
     * Incremented on each resume and decremented on each pause, so it is 0 while no activity is
     * resumed.
     */
    private static int resumeActivity = 0;

    private ActivityLifecycleHelper() {
        activities = new LinkedList<>();
    }

    public static ActivityLifecycleHelper build() {
        synchronized (lockObj) {
            if (singleton == null) {
                singleton = new ActivityLifecycleHelper();
            }
        }
        return singleton;
    }

    /**
     * Updated on every pause and resume, so when the app comes back from the background it holds
     * the time of the last pause.
     */
    public long startTime = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        addActivity(activity);
    }

    /**
     * Started minus stopped activities; 0 means no activity is visible.
     */
    private int startCount = 0;

    @Override
    public void onActivityStarted(Activity activity) {
        //应用程序切换至前台时显示浮窗
        try {
            // Only the first start after nothing was visible shows the window; exceptions from the
            // window library are swallowed.
            if (startCount == 0 && FloatWindow.get() != null) {
                FloatWindow.get().show();
            }
        } catch (Exception e) {
        }
        startCount++;

    }


    @Override
    public void onActivityResumed(Activity activity) {
        resumeActivity++;

        if (!isAppResume) {
            isAppResume = true;
            JPushInterface.setBadgeNumber(activity.getApplicationContext(), 0);
            LocalLogUtils.writeLog("background to foreground current focus activity " + activity.getLocalClassName(), System.currentTimeMillis());
            //从后台到前台
            EventBus.getDefault().post(new AppBackgroundToForeground());

            //通话邀请30秒内有效时重新打开通话界面
            boolean isPendingIntentClick = false;
            try {
                if (!TextUtils.isEmpty(App.voiceId)) {
                    // Proceeds only when a voice id is set, a cached call token exists and no call
                    // server is active; the channel name decides group or friend and supplies the
                    // id once its prefix is stripped.
                    SocketData socketData = SocketThread.instances(activity).getCacheAgoraToken();
                    if (socketData != null && VoiceCallActivity.agoraServer == null) {
                        String type = socketData.getChannel().contains("group") ? "group" : "friend";
                        AgoreBean agoraBean = JSON.parseObject(socketData.getData(), AgoreBean.class);
                        // The invitation time is in seconds and is compared with the current
                        // seconds: an invitation at 1000 is reopened only while now is before
                        // 1030.
                        if (agoraBean.getTime() + 30 > System.currentTimeMillis() / 1000) {
                            activity.startActivity(new Intent(activity, VoiceCallActivity.class)
                                .putExtra("id", socketData.getChannel().contains("group") ? socketData.getChannel().replace("group-", "") : socketData.getChannel().replace("presence-", ""))
                                .putExtra("type", type).putExtra("callStatus", 1).putExtra("idList", Utils.joinList(agoraBean.getUser()))
                                .putExtra("token", agoraBean.getUid_token())
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                            isPendingIntentClick = true;
                        } else {
                            // An expired invitation posts the click event instead of reopening the
                            // call.
                            EventBus.getDefault().post(new PendingIntentClickEvent());
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            // autoClose is in seconds: with autoClose 60, a pause at time t and this resume at t +
            // 90 s give 90000 > 60000, so if the certification setting is on for this uid the
            // certification screen opens and is told whether the call screen was reopened.
            if (App.autoClose > 0 && System.currentTimeMillis() - startTime > App.autoClose * 1000L) {
                if (PrefsUtils.getBoolean2(activity, "certEnable" + App.uid, false)) {
                    activity.startActivity(new Intent(activity, CertActivity.class).putExtra("isOpen", isPendingIntentClick).putExtra("typeFilter", 1));
                }
            }
        }

        // Runs on every resume, including ones with no background switch, so the next measurement
        // starts from here or from the next pause.
        startTime = System.currentTimeMillis();
        isAppResume = true;

        try {
            // Entering the call screen hides and destroys any showing audio or video floating
            // window; the live screen below does this only for the video one.
            if (activity instanceof VoiceCallActivity) {
                if (FloatWindow.get() != null && FloatWindow.get().isShowing()) {
                    FloatWindow.get().hide();//隐藏音频
                    FloatWindow.destroy();
                }
                if (FloatWindow.get("float_window_video") != null && FloatWindow.get("float_window_video").isShowing()) {
                    FloatWindow.get("float_window_video").hide();//隐藏视频
                    FloatWindow.destroy("float_window_video");
                }
            }
        } catch (Exception ignored) {
        }
        try {
            if (activity instanceof LiveActivity) {
                if (FloatWindow.get("float_window_video") != null && FloatWindow.get("float_window_video").isShowing()) {
                    FloatWindow.get("float_window_video").hide();//隐藏视频
                    FloatWindow.destroy("float_window_video");
                }
            }
        } catch (Exception ignored) {
        }

        try {
            // push_version 0 clears notifications through JPush, the system NotificationManager
            // and Mi push; any other value clears the badge and notifications through MobPush.
            if (PrefsUtils.getInt2(activity, "push_version", 0) == 0) {
                JPushInterface.clearAllNotifications(activity);
                JPushInterface.clearLocalNotifications(activity);
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                MiPushClient.clearNotification(activity);
            } else {
                MobPush.setBadgeCounts(0);
                MobPush.clearLocalNotifications();
                MobPush.clearAllNotification();
            }
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumeActivity--;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // If a call screen stops while the certification screen is the newest tracked activity,
        // CertActivity is flagged that a voice call is open.
        if (activity instanceof VoiceCallActivity) {
            if (getLatestActivity() != null && getLatestActivity() instanceof CertActivity) {
                CertActivity.isOpenVoice = true;
            }
        }

        startCount--;

        // A pause precedes each stop, so a stop with no resumed activity means the app has left
        // the foreground.
        if (resumeActivity == 0) {
            isAppResume = false;
        }

        //应用程序切换至后台时隐藏浮窗
        if (startCount == 0 && FloatWindow.get() != null && FloatWindow.get().isShowing()) {
            FloatWindow.get().hide();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Keeps the list limited to activities that have not been destroyed.
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    public void addActivity(Activity activity) {
        // The constructor already creates the list; this covers a call made before build has run.
        if (activities == null) {
            activities = new LinkedList<>();
        }

        activities.add(activity);
    }

    public static Activity getLatestActivity() {
        // Calls build so the list exists before it is read; an empty list gives null.
        ActivityLifecycleHelper.build();

        if (activities == null) {
            return null;
        }

        int size = activities.size();

        if (size == 0) {
            return null;
        }

        return activities.get(size - 1);
    }

    public static boolean isClearActivities() {
        try {
            // Returns true for an empty list and also when reading the list throws.
            if (activities.size() != 0) {
                return false;
            }
        } catch (Exception ignored) {
        }
        return true;
    }


    public static Activity getPreviousActivity() {
        ActivityLifecycleHelper.build();

        int size = activities.size();

        // Needs at least two tracked activities. If the second-newest is a call screen, the
        // third-newest is returned instead; with exactly two, that lookup throws, the exception is
        // swallowed and the call screen itself is returned.
        if (size < 2) {
            return null;
        }

        Activity previousActivity = activities.get(size - 2);

        try {
            if (previousActivity instanceof VoiceCallActivity) {
                previousActivity = activities.get(size - 3);
            }
        } catch (Exception ignored) {
        }
        return previousActivity;
    }

    public void exit(){
        try {
            // Finishes every tracked activity; entries leave the list only when
            // onActivityDestroyed runs for them, and any exception is printed.
            for (Activity activity : activities.subList(0, activities.size())) {
                activity.finish();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
