/*
 * Drives LoginActivity through a full sign-in against StubServer: one account number with a wrong
 * password, then the right one, each sent by clicking the login button and then waiting. After
 * each attempt the checks read several places that must agree: the latest toast, App.uid, the
 * stored preferences and StubServer's dump of issued tokens. A successful first sign-in must then
 * raise a SyncDaysDialog, and answering it decides whether the screen closes.
 */
package com.ixnelin.moment.module.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.core.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ui.dialog.SyncDaysDialog;
import app.util2.PrefsUtils;

/** Signing in on LoginActivity as a user does, against stubs/server: a wrong password is refused, the right one signs in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void startApp() {
        TestApp.start();
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneSignsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clicked once only: both login attempts below run with the privacy control in the state
        // this single click left it.
        login.findViewById(R.id.iv_privacy).performClick();
        ((EditText) login.findViewById(R.id.etAccount)).setText("13800000001");
        EditText pwd = login.findViewById(R.id.etPwd);
        pwd.setText("654321");
        login.findViewById(R.id.rl_login).performClick();
        // Waits for any toast at all, so the assert below reads the message the refused attempt
        // showed.
        Screens.waitFor(() -> Screens.toastText() != null);
        assertEquals("账号或密码错误", Screens.toastText());
        assertFalse(login.isFinishing());
        // A refused attempt leaves no session: App.uid stays null and the stored token must read
        // back as an empty string.
        assertNull(App.uid);
        assertEquals("", PrefsUtils.getString2(login, "token", null));

        // Only the password field changes; the account text and the privacy click from the first
        // attempt are reused.
        pwd.setText("123456");
        login.findViewById(R.id.rl_login).performClick();
        // Success is recognised by App.uid becoming the seeded uid, not by a toast.
        Screens.waitFor(() -> "10001".equals(App.uid));
        assertEquals("10001", PrefsUtils.getString2(login, "userId", null));
        assertEquals("13800000001", PrefsUtils.getString2(login, "cacheAccount", null));
        // The server must have issued exactly one token, owned by that uid, and it must be the
        // same string the app saved, so the refused attempt issued none.
        JSONArray tokens = JSON.parseObject(StubServer.dump()).getJSONArray("tokens");
        assertEquals(1, tokens.size());
        assertEquals("10001", tokens.getJSONObject(0).getString("uid"));
        assertEquals(tokens.getJSONObject(0).getString("token"), PrefsUtils.getString2(login, "token", null));

        // The first sign-in on this device offers the message sync; declining it closes the screen.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SyncDaysDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog sync = ShadowDialog.getLatestDialog();
        // tvCancel declines the sync, and the activity must already be finishing with no further
        // wait.
        sync.findViewById(R.id.tvCancel).performClick();
        assertTrue(login.isFinishing());
    }
}
