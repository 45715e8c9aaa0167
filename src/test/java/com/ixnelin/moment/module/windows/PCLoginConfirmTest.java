/*
 * Tests the desktop login screen with two login codes seeded on the stub server before each test.
 * In these tests opening the screen with a code moves that code's status from 0 to 1. Confirming
 * sets it to 2, cancelling sets it to 3, and a code that is already at 2 offers a new scan instead
 * of a confirm. Opened without a code, the screen shows the desktop session of the logged-in user
 * 10001, where auto-login can be switched off and the desktop logged out.
 */
package com.ixnelin.moment.module.windows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Desktop login: a scanned 178pclogin code is confirmed (with auto-login) or found used; then the desktop session is logged out. */
@RunWith(RobolectricTestRunner.class)
public class PCLoginConfirmTest {
    @Before
    public void startApp() {
        TestApp.start();
        TestApp.login("13800000001");
        // pc-1 starts at status 0, a fresh code, and pc-2 at status 2, a used one.
        StubServer.call("POST", "_admin/load", "{\"pc_codes\":[{\"code\":\"pc-1\",\"status\":0},{\"code\":\"pc-2\",\"status\":2}]}");
    }

    /**
     * Returns the first record in the stub table whose field equals value as a string, and fails
     * the test with an AssertionError instead of returning null.
     */
    private static JSONObject row(String table, String field, String value) {
        for (Object o : StubServer.table(table)) if (value.equals(((JSONObject) o).getString(field))) return (JSONObject) o;
        throw new AssertionError("no " + value + " in " + table);
    }

    @Test
    public void confirmADesktopLoginThenLogTheDesktopOut() {
        PCLoginConfirmAct confirm = Robolectric.buildActivity(PCLoginConfirmAct.class, new Intent().putExtra("code", "pc-1")).setup().get();
        // Waiting for pc-1 to reach status 1 makes sure the screen's check request has finished
        // before the buttons are used.
        Screens.waitFor(() -> row("pc_codes", "code", "pc-1").getIntValue("status") == 1);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_confirm_login).getVisibility());
        // The auto-login row toggles the check box, and the confirm sends that choice, which is
        // stored as pc_auto_login 1.
        confirm.findViewById(R.id.ll_auto_login).performClick();
        assertTrue(confirm.findViewById(R.id.check_box).isSelected());
        confirm.findViewById(R.id.tv_confirm_login).performClick();
        Screens.waitFor(confirm::isFinishing);
        // After the confirm, the code is at status 2 and user 10001 is marked as logged in on the
        // desktop.
        assertEquals(2, row("pc_codes", "code", "pc-1").getIntValue("status"));
        assertEquals(1, row("users", "uid", "10001").getIntValue("is_pclogin"));
        assertEquals(1, row("users", "uid", "10001").getIntValue("pc_auto_login"));

        // without a code the screen manages the desktop session: it reads the auto-login setting, turns it off, logs the desktop out
        PCLoginConfirmAct session = Robolectric.buildActivity(PCLoginConfirmAct.class).setup().get();
        // The check box becomes selected once the session screen has loaded the setting stored by
        // the confirm above.
        Screens.waitFor(() -> session.findViewById(R.id.check_box).isSelected());
        session.findViewById(R.id.ll_auto_login).performClick();
        Screens.waitFor(() -> !session.findViewById(R.id.check_box).isSelected());
        assertEquals(0, row("users", "uid", "10001").getIntValue("pc_auto_login"));
        session.findViewById(R.id.tv_logout).performClick();
        // Logging out asks first, in a dialog whose confirm sends the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        Screens.waitFor(session::isFinishing);
        assertEquals(0, row("users", "uid", "10001").getIntValue("is_pclogin"));
    }

    @Test
    public void aUsedCodeOffersToScanAgainAndCancelLeavesTheDesktopOut() {
        PCLoginConfirmAct used = Robolectric.buildActivity(PCLoginConfirmAct.class, new Intent().putExtra("code", "pc-2")).setup().get();
        // For the used code pc-2 the screen shows scan-again, hides the confirm, and stays open.
        Screens.waitFor(() -> used.findViewById(R.id.tv_scan_again).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, used.findViewById(R.id.tv_confirm_login).getVisibility());
        assertFalse(used.isFinishing());

        PCLoginConfirmAct fresh = Robolectric.buildActivity(PCLoginConfirmAct.class, new Intent().putExtra("code", "pc-1")).setup().get();
        Screens.waitFor(() -> row("pc_codes", "code", "pc-1").getIntValue("status") == 1);
        // Cancelling moves pc-1 to status 3 and leaves is_pclogin at 0.
        fresh.findViewById(R.id.tv_cancel_login).performClick();
        Screens.waitFor(fresh::isFinishing);
        assertEquals(3, row("pc_codes", "code", "pc-1").getIntValue("status"));
        assertEquals(0, row("users", "uid", "10001").getIntValue("is_pclogin"));
    }
}
