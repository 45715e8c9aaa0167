// Stand-in for MobTech's MobPush SDK (push service): keeps the badge count; shows no notifications.
package com.mob.pushsdk;

public class MobPush {
    private static int badgeCounts;

    public static void setBadgeCounts(int count) {
        badgeCounts = count;
    }

    public static void clearLocalNotifications() {}

    public static void clearAllNotification() {}
}
