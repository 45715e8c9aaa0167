/*
 * Robolectric tests of push handling that drive `JPushInterface` and the app's screens against the
 * stub server. Before each test the app is started fresh through `TestApp.start`, and `App.token`
 * and `App.callChannel` are cleared. Each test signs in, may load extra groups and follows through
 * `_admin/load`, and then checks one of three things: the server's `users` rows, the tags and
 * alias kept in `JPushInterface`'s prefs, or the Intent a tapped notification starts. `tap` and
 * `user` are the shared helpers: the first reads the started Intent off the application shadow,
 * the second reads a user row back from the server dump.
 */
package com.ixnelin.moment.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.core.App;
import com.ixnelin.moment.module.MainActivity;
import com.ixnelin.moment.module.chat.P2PActivity;
import com.ixnelin.moment.module.chat.TeamChatActivity;
import com.ixnelin.moment.module.chat.VoiceCallActivity;
import com.ixnelin.moment.module.contact.NewNotifyActivity;
import com.ixnelin.moment.module.match.MatchActivity;
import com.ixnelin.moment.module.other.OpenClickActivity;
import com.ixnelin.moment.module.user.login.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.util.ChatHelper;
import app.util2.PrefsUtils;
import com.ixnelin.moment.module.chat.group.GroupDetailsActivity;
import com.ixnelin.moment.module.chat.group.GroupDetailsTest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

/** Push: the registration id and alias after sign-in, and each kind of tapped notification opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;

    @Before
    public void startApp() {
        app = TestApp.start();
        App.token = null; // a fresh process: no registration id yet
        App.callChannel = null;
    }

    /**
     * The id is a fixed 7; routing depends only on the extras JSON string.
     */
    private static NotificationMessage notification(String extras) {
        NotificationMessage m = new NotificationMessage();
        m.notificationId = 7;
        m.notificationExtras = extras;
        return m;
    }

    /** Taps a notification sent through the push stand-in and returns the screen it starts. */
    private Intent tap(String extras) {
        // `waitFor` keeps idling the main looper, so a start posted there is recorded before the
        // peek succeeds.
        JPushInterface.openNotification(app, notification(extras));
        Screens.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // `getNextStartedActivity` consumes the recorded start, unlike the peek, so the next `tap`
        // sees only its own screen.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void registrationIdAndAliasFollowSignIn() {
        // The splash screen's dialog must be agreed to before registration runs; the wait below
        // passes once `App.token` is non-empty.
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAgree).performClick();
        Screens.waitFor(() -> App.token != null && !App.token.isEmpty());
        String regId = JPushInterface.getRegistrationID(app);
        // The app keeps the registration id itself as `App.token`.
        assertEquals(regId, App.token);

        // Alice is in two groups, one of them muted, and follows a coming match and a finished one.
        StubServer.call("POST", "_admin/load", GROUPS + ",\"follows\":[{\"uid\":\"10001\",\"tournament_id\":\"5004\"},{\"uid\":\"10001\",\"tournament_id\":\"5001\"}]}");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.login("13800000001");
        // Sign-in has to send the registration id to the server, which stores it on the signed-in
        // user's row.
        Screens.waitFor(() -> regId.equals(user("10001").getString("reg_id")));
        // Of Alice's two groups only unmuted 20001 gets a tag, muted 20002 none; of the two
        // follows only 5004 gets `p_1_5004`, 5001 none.
        Screens.waitFor(() -> tags().equals(new HashSet<>(Arrays.asList("mpush_dev_tag_20001", "p_1_5004"))));
        assertEquals("jpush", user("10001").getString("push_channel"));
        // The alias is the registration id, an underscore and the uid: regId + "_10001".
        assertEquals(regId + "_10001", JPushInterface.prefs(app).getString("alias", null));
        // Only the signed-in user's row receives `reg_id`.
        assertNull(user("10002").getString("reg_id"));
    }

    /**
     * Left without its closing brace so callers can append more fields, as the follows above, or
     * just "}".
     */
    private static final String GROUPS = "{\"groups\":[{\"gid\":\"20001\",\"groupname\":\"Team\",\"owner\":\"10002\"},{\"gid\":\"20002\",\"groupname\":\"Quiet\",\"owner\":\"10002\"}],"
            + "\"members\":[{\"gid\":\"20001\",\"uid\":\"10001\",\"role\":0},{\"gid\":\"20002\",\"uid\":\"10001\",\"role\":0,\"is_disturb\":1}]";

    /**
     * Empty when no tags have been set.
     */
    private Set<String> tags() {
        return JPushInterface.prefs(app).getStringSet("tags", new HashSet<>());
    }

    @Test
    public void mutingAGroupDropsItsTag() {
        StubServer.call("POST", "_admin/load", GROUPS + "}");
        TestApp.login("13800000001");
        // Puts the group's tag in place first, so the test starts from a tagged, unmuted group.
        JPushInterface.addTags(app, 255, new HashSet<>(Arrays.asList("mpush_dev_tag_20001")));
        GroupDetailsActivity details = GroupDetailsTest.open("20001", 1);
        details.findViewById(R.id.ttt_no_disturb).performClick();
        // Waits for the toggle to show muted before checking the tags.
        Screens.waitFor(() -> details.findViewById(R.id.ttt_no_disturb).isSelected());
        Screens.waitFor(() -> !tags().contains("mpush_dev_tag_20001"));
        // Unmuted again, the tag comes back.
        Screens.waitFor(() -> !ChatHelper.cachedUrls.contains("mpush_dev_tag_20001"));
        details.findViewById(R.id.ttt_no_disturb).performClick();
        Screens.waitFor(() -> tags().contains("mpush_dev_tag_20001"));
    }

    private static JSONObject user(String uid) {
        // Takes the first row whose uid matches; `get` throws when the dump has no such user.
        return (JSONObject) StubServer.table("users").stream().filter(u -> uid.equals(((JSONObject) u).getString("uid"))).findFirst().get();
    }

    @Test
    public void tappedNotificationsOpenTheirScreens() {
        TestApp.login("13800000001");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Drops activities started by sign-in and the main screen, so the first `tap` sees only
        // its own start.
        shadowOf(app).clearNextStartedActivities();

        Intent match = tap("{\"tournament_id\":\"3001\",\"tournament_type\":\"1\"}");
        assertEquals(MatchActivity.class.getName(), match.getComponent().getClassName());
        assertEquals("3001", match.getStringExtra("id"));

        // Seconds, because the invite's `time` field is compared in seconds.
        long now = System.currentTimeMillis() / 1000;
        // The caller comes from the channel name after "presence-": `presence-10002` gives id
        // 10002, type friend and `callStatus` 1.
        Intent call = tap("{\"channel\":\"presence-10002\",\"time\":" + now + ",\"uid_token\":\"t1\",\"users\":\"[10001]\"}");
        assertEquals(VoiceCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("10002", call.getStringExtra("id"));
        assertEquals("friend", call.getStringExtra("type"));
        assertEquals(1, call.getIntExtra("callStatus", 0));

        // Preset to 3; opening a friend request notification resets it to 0, and the -1 default
        // tells a reset apart from a missing key.
        PrefsUtils.putInt(app, "applyFriendCount10001", 3);
        Intent apply = tap("{\"type\":\"apply_friend\",\"from\":\"10003\",\"to\":\"10001\"}");
        assertEquals(NewNotifyActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(0, PrefsUtils.getInt2(app, "applyFriendCount10001", -1));

        String chat = "{\"type\":\"friend\",\"from\":\"10002\",\"from_name\":\"Bob\",\"to\":\"10001\",\"mid\":\"55\",\"timestamp\":1700000001}";
        Intent p2p = tap(chat);
        assertEquals(P2PActivity.class.getName(), p2p.getComponent().getClassName());
        // The chat opened is the sender's (`from`), not the recipient's.
        assertEquals("10002", p2p.getStringExtra("uid"));
        // The same notification tapped again opens nothing; an invite over 30 s old neither.
        JPushInterface.openNotification(app, notification(chat));
        // `now - 60` is past the 30 s limit, so this invite starts nothing.
        JPushInterface.openNotification(app, notification("{\"channel\":\"presence-10002\",\"time\":" + (now - 60) + ",\"uid_token\":\"t1\",\"users\":\"[10001]\"}"));
        // The always-true condition idles the main looper once, so any start from the two taps
        // above is recorded before the null check.
        Screens.waitFor(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());

        // A notification of the user's own message (sent from another device) is removed on arrival.
        JPushInterface.setBadgeNumber(app, 4);
        // A match notification has no sender or mid; it arrives without harm.
        JPushInterface.deliverNotification(app, notification("{\"tournament_id\":\"3001\",\"tournament_type\":\"1\"}"));
        // The sender here is Alice herself; the badge preset to 4 drops to 0 once this arrives.
        JPushInterface.deliverNotification(app, notification("{\"type\":\"friend\",\"from\":\"10001\",\"to\":\"10002\",\"mid\":\"61\"}"));
        Screens.waitFor(() -> JPushInterface.prefs(app).getInt("badge", -1) == 0);

        Intent group = tap("{\"type\":\"group\",\"from\":\"10002\",\"to\":\"20001\",\"to_name\":\"G\",\"mid\":\"56\",\"timestamp\":1700000002}");
        assertEquals(TeamChatActivity.class.getName(), group.getComponent().getClassName());
        // For a group message the chat is keyed by `to`, the group id, instead of the sender.
        assertEquals("20001", group.getStringExtra("gid"));
    }

    @Test
    public void vendorClickBeforeTheMainScreenGoesThroughIt() {
        TestApp.login("13800000001");
        String chat = "{\"type\":\"friend\",\"from\":\"10002\",\"from_name\":\"Bob\",\"to\":\"10001\",\"mid\":\"57\",\"timestamp\":1700000003}";
        JSONObject click = new JSONObject();
        click.put("n_extras", chat);
        OpenClickActivity open = Robolectric.buildActivity(OpenClickActivity.class,
                new Intent().putExtra("JMessageExtra", click.toJSONString())).setup().get();
        assertTrue(open.isFinishing());
        Intent main = shadowOf(open).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // `OpenClickActivity` finishes itself and forwards the raw extras string unchanged as
        // `pushData`.
        assertEquals(chat, main.getStringExtra("pushData"));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity home = controller.get();
        // the chat opens 200 ms after the main screen handles the push
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent p2p = shadowOf(home).getNextStartedActivity();
        assertEquals(P2PActivity.class.getName(), p2p.getComponent().getClassName());
        assertEquals("10002", p2p.getStringExtra("uid"));

        // With the main screen up, a payload handed to it again (onNewIntent) routes there too.
        controller.newIntent(new Intent().putExtra("pushData", "{\"tournament_id\":\"3002\",\"tournament_type\":\"2\"}"));
        // Read without waiting: the routing started by `newIntent` is already recorded by the time
        // it returns.
        Intent match = shadowOf(home).getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), match.getComponent().getClassName());
        assertEquals("3002", match.getStringExtra("id"));
    }
}
