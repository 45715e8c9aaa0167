/*
 * Drives MainActivity under Robolectric through its bottom tab bar, checking which fragment each
 * tab shows and which index ActionBarView reports, first signed out and then signed in. Signed
 * out, the tab_01 and tab_06 clicks only start LoginActivity and leave the selection at 0, while
 * tab_03 and tab_05 switch normally. Signed in, those two gated tabs show RecentContactFrag and
 * UserFrag. A third test starts SplashActivity with an ACTION_SEND text intent and follows the
 * intent it starts into MainActivity, which must hand the text on to ForwardActivity as a MsgBean.
 */
package com.ixnelin.moment.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.core.App;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.module.chat.ForwardActivity;
import com.ixnelin.moment.module.chat.RecentContactFrag;
import com.ixnelin.moment.module.home.HomeFragment;
import com.ixnelin.moment.module.live.LiveFrag;
import com.ixnelin.moment.module.match.MatchFragment;
import com.ixnelin.moment.module.user.login.LoginActivity;
import com.ixnelin.moment.module.user.login.SplashActivity;
import com.ixnelin.moment.module.user.userInfo.UserFrag;
import com.ixnelin.moment.widget.actionTabar.ActionBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util2.PrefsUtils;
import cn.jpush.android.api.JPushInterface;

/** MainActivity: its default tab and start-up calls, the bottom tabs with the login gate, and shares handed on to ForwardActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * Runs before each test, so every test begins after TestApp.start() and none depends on what
     * an earlier test left behind.
     */
    @Before
    public void startApp() {
        TestApp.start();
    }

    @Test
    public void loggedOutTheChatAndMeTabsOpenLoginWhileTheOthersSwitch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionBarView bar = main.findViewById(R.id.actionTab);
        assertTrue(main.getCurrentFragment() instanceof HomeFragment);
        android.view.View list = main.findViewById(R.id.recyclerView);
        // Lays the home list out 1080 wide and 20000 tall so rows far below a phone screen get
        // views too, then polls until its text contains "Coco"; the data loads asynchronously, so
        // a single check could run too early.
        Screens.waitFor(() -> {
            Screens.layout(list, 1080, 20000);
            return Screens.text(list).contains("Coco");
        });

        // Signed out, a click on tab_01 does not switch: the next started activity is
        // LoginActivity, the bar stays at 0 and HomeFragment remains current.
        main.findViewById(R.id.tab_01).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, bar.getCurrentSelect());
        assertTrue(main.getCurrentFragment() instanceof HomeFragment);
        main.findViewById(R.id.tab_06).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, bar.getCurrentSelect());

        // tab_03 and tab_05 need no login and switch straight to LiveFrag and MatchFragment,
        // moving the selection to 1 and then 2.
        main.findViewById(R.id.tab_03).performClick();
        assertTrue(main.getCurrentFragment() instanceof LiveFrag);
        assertEquals(1, bar.getCurrentSelect());
        main.findViewById(R.id.tab_05).performClick();
        assertTrue(main.getCurrentFragment() instanceof MatchFragment);
        assertEquals(2, bar.getCurrentSelect());
        // getNextStartedActivity removes each intent it returns, so null here means these two
        // clicks started nothing beyond the two LoginActivity intents already taken.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loggedInTheTabsOpenChatsAndMeAndTheStartUpCallsReachTheServer() {
        // the push registration that SplashActivity starts on a device
        JPushInterface.init(RuntimeEnvironment.getApplication());
        // The login must come before MainActivity is built so its start-up calls run signed in;
        // App.token is the value later expected in user 10001's reg_id, and it is checked
        // non-empty first so the wait cannot pass on an empty field.
        TestApp.login("13800000001");
        String regId = App.token;
        assertFalse(regId == null || regId.isEmpty());
        // Building MainActivity sends the start-up calls; the wait below polls StubServer's users
        // table, not the app.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // reportRegId, one of the start-up calls, leaves the push id with the server
        Screens.waitFor(() -> regId.equals(user("10001").getString("reg_id")));

        main.findViewById(R.id.tab_01).performClick();
        assertTrue(main.getCurrentFragment() instanceof RecentContactFrag);
        // Signed in, tab_01 shows RecentContactFrag and the bar reports selection 3.
        assertEquals(3, ((ActionBarView) main.findViewById(R.id.actionTab)).getCurrentSelect());
        main.findViewById(R.id.tab_06).performClick();
        assertTrue(main.getCurrentFragment() instanceof UserFrag);
        // Null confirms neither gated click went to LoginActivity this time.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void sharedTextGoesFromSplashThroughMainToForward() {
        TestApp.login("13800000001");
        // Sets the privacy_status preference to true before SplashActivity is built with the
        // shared-text intent.
        PrefsUtils.putBoolean(RuntimeEnvironment.getApplication(), "privacy_status", true);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, send).setup().get();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line can still take it.
        Screens.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        // MainActivity is built from the splash's own intent, so the shared text can only reach
        // ForwardActivity through it; ForwardActivity must be started during setup, with no
        // further clicks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        Intent forward = shadowOf(main).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
        // The text arrives as a Parcelable MsgBean under the "data" extra, with content_type "txt"
        // for plain text.
        MsgBean bean = forward.getParcelableExtra("data");
        assertEquals("look at this", bean.getContent());
        assertEquals("txt", bean.getContent_type());
    }

    /**
     * Scans StubServer's users table for the row with this uid; when none matches it returns an
     * empty JSONObject, so getString gives null and the polling check stays false instead of
     * throwing.
     */
    private static JSONObject user(String uid) {
        for (Object u : StubServer.table("users")) if (uid.equals(((JSONObject) u).getString("uid"))) return (JSONObject) u;
        return new JSONObject();
    }
}
