// Stand-in for the JPush SDK's JPushInterface. There is no push server: the registration id is
// made once per install, alias and tags are kept on the device, and each alias or tag operation
// is answered (error code 0) to the app's JPushMessageService subclass named in its manifest.
// A notification that a run or a test sends through deliverNotification/openNotification reaches
// that receiver as the push service would hand it on (arrived, then tapped).
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import cn.jpush.android.service.JPushMessageService;

public class JPushInterface {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
    }

    /** Makes the registration id on the first start and tells the receiver about it. */
    public static void init(Context context) {
        final Context app = context.getApplicationContext();
        SharedPreferences p = prefs(app);
        if (p.getString("registration_id", null) == null) {
            // Made on the device from a random UUID, with no server call, unlike the JPush SDK,
            // whose registration id comes from its push server; here it stays the same until the
            // app's preferences are cleared.
            final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            p.edit().putString("registration_id", id).apply();
            final JPushMessageService receiver = receiver(app);
            if (receiver != null) MAIN.post(() -> receiver.onRegister(app, id));
        }
    }

    /** The id of this install, or "" before init. */
    public static String getRegistrationID(Context context) {
        if (context == null) return "";
        return prefs(context).getString("registration_id", "");
    }

    public static void setBadgeNumber(Context context, int number) {
        if (context == null) return;
        // Only stored in preferences in this stub; the JPush SDK also sets the badge on the
        // launcher icon on devices that support it.
        prefs(context).edit().putInt("badge", number).apply();
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager nm = manager(context);
        if (nm != null) nm.cancelAll();
    }

    /** The stand-in shows no local notifications, so there is nothing to clear. */
    public static void clearLocalNotifications(Context context) {}

    public static void clearNotificationById(Context context, int notificationId) {
        NotificationManager nm = manager(context);
        if (nm != null) nm.cancel(notificationId);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        if (context == null) return;
        prefs(context).edit().putString("alias", alias).apply();
        answerAlias(context, sequence, alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        if (context == null) return;
        prefs(context).edit().remove("alias").apply();
        answerAlias(context, sequence, null);
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        if (context == null) return;
        Set<String> all = tags(context);
        if (tags != null) all.addAll(tags);
        saveTags(context, all);
        answerTags(context, sequence, tags);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        if (context == null) return;
        Set<String> all = tags(context);
        if (tags != null) all.removeAll(tags);
        saveTags(context, all);
        answerTags(context, sequence, tags);
    }

    public static void cleanTags(Context context, int sequence) {
        if (context == null) return;
        saveTags(context, new HashSet<>());
        answerTags(context, sequence, Collections.emptySet());
    }

    public static void getAllTags(Context context, int sequence) {
        if (context == null) return;
        answerTags(context, sequence, tags(context));
    }

    private static Set<String> tags(Context context) {
        return new HashSet<>(prefs(context).getStringSet("tags", Collections.emptySet()));
    }

    private static void saveTags(Context context, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", tags).apply();
    }

    private static void answerTags(Context context, int sequence, Set<String> tags) {
        final Context app = context.getApplicationContext();
        final JPushMessageService receiver = receiver(app);
        if (receiver == null) return;
        final JPushMessage msg = new JPushMessage();
        msg.sequence = sequence;
        msg.tags = tags == null ? new HashSet<>() : new HashSet<>(tags);
        MAIN.post(() -> receiver.onTagOperatorResult(app, msg));
    }

    private static void answerAlias(Context context, int sequence, String alias) {
        final Context app = context.getApplicationContext();
        final JPushMessageService receiver = receiver(app);
        if (receiver == null) return;
        final JPushMessage msg = new JPushMessage();
        msg.sequence = sequence;
        msg.alias = alias;
        MAIN.post(() -> receiver.onAliasOperatorResult(app, msg));
    }

    /** A pushed notification arrives on the device. */
    public static void deliverNotification(Context context, final NotificationMessage message) {
        final Context app = context.getApplicationContext();
        final JPushMessageService receiver = receiver(app);
        if (receiver != null) MAIN.post(() -> receiver.onNotifyMessageArrived(app, message));
    }

    /** The user taps a pushed notification. */
    public static void openNotification(Context context, final NotificationMessage message) {
        final Context app = context.getApplicationContext();
        final JPushMessageService receiver = receiver(app);
        if (receiver != null) MAIN.post(() -> receiver.onNotifyMessageOpened(app, message));
    }

    private static NotificationManager manager(Context context) {
        return context == null ? null : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static JPushMessageService receiver;

    /** The manifest's service that extends JPushMessageService, made once. */
    private static synchronized JPushMessageService receiver(Context context) {
        if (receiver != null) return receiver;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null) return null;
            for (ServiceInfo s : info.services) {
                Class<?> c = Class.forName(s.name, false, context.getClassLoader());
                if (JPushMessageService.class.isAssignableFrom(c)) {
                    // Built by reflection with its no-argument constructor and then cached for the
                    // process, so it is never started by the system: onCreate does not run and it
                    // has no base context of its own, unlike a service the system starts.
                    receiver = (JPushMessageService) c.getDeclaredConstructor().newInstance();
                    return receiver;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
