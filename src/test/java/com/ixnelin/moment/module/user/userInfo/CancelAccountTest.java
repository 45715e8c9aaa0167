/*
 * Cancels the signed-in account through UserInfoActivity and its confirmation dialog, then checks
 * both sides. In StubServer's dump the token list must be empty and exactly one user, uid 10001,
 * must be marked cancelled. On the device App.uid must be null, the token empty and the userCache
 * preferences empty. A MainActivity built before login must have moved from the Me tab to
 * HomeFragment.
 */
package com.ixnelin.moment.module.user.userInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.core.App;
import com.ixnelin.moment.module.MainActivity;
import com.ixnelin.moment.module.TypeFragment;
import com.ixnelin.moment.module.home.HomeFragment;
import com.ixnelin.moment.widget.MultipleLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ui.dialog.DeleteFriendsDialog;
import app.util2.PrefsUtils;

/** Cancelling the account on UserInfoActivity: the server marks it cancelled and drops the token, the local session is cleared, and the main screen shows Home. */
@RunWith(RobolectricTestRunner.class)
public class CancelAccountTest {
    @Before
    public void startApp() {
        TestApp.start();
    }

    @Test
    public void cancelAccountEndsTheSessionAndReturnsHome() {
        // MainActivity is built before login, so the test shows that an already open main screen
        // reacts when the session ends.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.login("13800000001");
        // Login leaves exactly one token on the server; the cancel must leave none.
        assertEquals(1, JSON.parseObject(StubServer.dump()).getJSONArray("tokens").size());
        main.showFragment(TypeFragment.User);
        // Showing the Me tab first gives the final HomeFragment check something to change from.
        assertTrue(main.getCurrentFragment() instanceof UserFrag);

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        MultipleLayout root = info.findViewById(R.id.mlRoot);
        // Waits until MultipleLayout leaves its Progress state, so the user info has loaded before
        // the cancel row is used.
        Screens.waitFor(() -> root.state != MultipleLayout.ViewState.Progress);
        info.findViewById(R.id.mMgvCancelAccount).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The cancel row's confirmation is a DeleteFriendsDialog that must be showing.
        assertTrue(confirm instanceof DeleteFriendsDialog && confirm.isShowing());
        confirm.findViewById(R.id.tvSure).performClick();
        Screens.waitFor(info::isFinishing);

        JSONObject store = JSON.parseObject(StubServer.dump());
        assertTrue(store.getJSONArray("tokens").isEmpty());
        JSONArray users = store.getJSONArray("users");
        // Every cancelled user must be uid 10001, and the count must be exactly one, so no other
        // seeded user was touched.
        int cancelled = 0;
        for (int i = 0; i < users.size(); i++) {
            if (users.getJSONObject(i).getBooleanValue("cancelled")) {
                assertEquals("10001", users.getJSONObject(i).getString("uid"));
                cancelled++;
            }
        }
        assertEquals(1, cancelled);
        assertNull(App.uid);
        assertEquals("", PrefsUtils.getString2(info, "token", null));
        // The whole userCache preferences file must be emptied, not just the session keys.
        assertTrue(info.getSharedPreferences("userCache", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(main.getCurrentFragment() instanceof HomeFragment);
    }
}
