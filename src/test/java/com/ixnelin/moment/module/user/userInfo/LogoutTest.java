/*
 * Logs in through TestApp, signs out from OtherSetActivity and then signs in again through
 * LoginActivity, all while one MainActivity stays alive. Before signing out it records a baseline:
 * one token on StubServer, a non-empty userCache and UserFrag as the current fragment. After the
 * confirm dialog is accepted it checks that the server token list is empty, App.uid is null, the
 * stored token reads "" and userCache is empty. It also checks that the surviving MainActivity has
 * switched to HomeFragment. The final login waits for both the screen and its get_user request to
 * finish before App.uid is checked.
 */
package com.ixnelin.moment.module.user.userInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.core.App;
import com.ixnelin.moment.module.MainActivity;
import com.ixnelin.moment.module.TypeFragment;
import com.ixnelin.moment.module.home.HomeFragment;
import com.ixnelin.moment.module.user.login.LoginActivity;
import com.ixnelin.moment.net.OkClientHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ui.dialog.ExitLoginDialog;
import app.util2.PrefsUtils;

/** Signing out on OtherSetActivity: the server drops the token, the saved session is cleared, and the main screen shows Home. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Before
    public void startApp() {
        TestApp.start();
    }

    @Test
    public void signOutEndsTheSessionAndReturnsHome() {
        // Built before login so the same activity is still alive to react to the logout later.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.login("13800000001");
        // Baseline of exactly one token, so that the empty list checked after logout can only come
        // from the sign-out.
        assertEquals(1, JSON.parseObject(StubServer.dump()).getJSONArray("tokens").size());
        // The prefs must hold something now; otherwise the emptiness check after logout would
        // prove nothing.
        assertTrue(main.getSharedPreferences("userCache", Context.MODE_PRIVATE).getAll().size() > 0);
        main.showFragment(TypeFragment.User);
        // The Me tab is current here, so the HomeFragment check below shows that logout switched
        // the tab rather than Home having been there already.
        assertTrue(main.getCurrentFragment() instanceof UserFrag);

        OtherSetActivity settings = Robolectric.buildActivity(OtherSetActivity.class).setup().get();
        settings.findViewById(R.id.logoutButton).performClick();
        // getLatestDialog returns the most recently shown dialog, so the logout button has to show
        // ExitLoginDialog synchronously within the click.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ExitLoginDialog && confirm.isShowing());
        confirm.findViewById(R.id.tvConfirm).performClick();
        // Logout completes asynchronously after the confirm click, so the test polls until the
        // settings screen is finishing before reading any state.
        Screens.waitFor(settings::isFinishing);

        assertTrue(JSON.parseObject(StubServer.dump()).getJSONArray("tokens").isEmpty());
        assertNull(App.uid);
        assertEquals("", PrefsUtils.getString2(settings, "token", null));
        assertTrue(settings.getSharedPreferences("userCache", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(main.getCurrentFragment() instanceof HomeFragment);

        // signing in again on the same main screen: the detached Me tab takes the new user without its views
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.etAccount)).setText("13800000001");
        ((EditText) again.findViewById(R.id.etPwd)).setText("123456");
        again.findViewById(R.id.rl_login).performClick();
        // Waiting for isFinishing alone is not enough: the get_user request can still be running,
        // and App.uid is read only after no call whose URL contains get_user is in flight.
        Screens.waitFor(() -> again.isFinishing() && OkClientHelper.getClient().dispatcher().runningCalls().stream().noneMatch(c -> c.request().url().toString().contains("get_user")));
        // Runs the callbacks that the finished calls posted to the main thread, so their results
        // are applied before App.uid is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 10001 is the uid that StubServer holds for the account 13800000001, the same uid the
        // other tests look up.
        assertEquals("10001", App.uid);
    }
}
