/*
 * Logs in as 13800000001, then covers the settings screen and cache clearing. The first test opens
 * OtherSetActivity from the Me tab and toggles three switches. It reads the stored preferences
 * back, where two keys end with App.uid and the silent one has no suffix. It then builds a second
 * OtherSetActivity to show that the switches are restored from storage, and confirms clearing all
 * chats, which must leave one record in StubServer's clears table. The second test seeds a file
 * under the cache folder, cancels CleanCacheDialog and then confirms it, checking that the file
 * survives the cancel and that its folder is gone after the confirm.
 */
package com.ixnelin.moment.module.user.userInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.core.App;
import com.ixnelin.moment.module.MainActivity;
import com.ixnelin.moment.module.TypeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.ui.dialog.CleanCacheDialog;
import app.ui.dialog.ExitLoginDialog;
import app.util2.PrefsUtils;

/** The settings page (switches kept per account, clearing all chats on the server) and clearing the cache from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void startApp() {
        TestApp.start();
        TestApp.login("13800000001");
    }

    @Test
    public void switchesAreKeptAndClearingAllChatsReachesTheServer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(TypeFragment.User);
        ((UserFrag) main.getCurrentFragment()).requireView().findViewById(R.id.uiv_other_set).performClick();
        // The Me tab click can start other activities before the settings screen, so the loop
        // below discards started intents until OtherSetActivity's appears.
        Intent open = shadowOf(main).getNextStartedActivity();
        while (!OtherSetActivity.class.getName().equals(open.getComponent().getClassName())) open = shadowOf(main).getNextStartedActivity();
        OtherSetActivity settings = Robolectric.buildActivity(OtherSetActivity.class, open).setup().get();
        // A freshly logged-in account starts with the ear mode switch off.
        assertFalse(settings.findViewById(R.id.modelEarSwitch).isSelected());
        settings.findViewById(R.id.modelEarSwitch).performClick();
        settings.findViewById(R.id.enterSendSwitch).performClick();
        settings.findViewById(R.id.silentSwitch).performClick();
        // The ear mode and enter-to-send keys end with the uid, so they are kept per account;
        // isSilent has no suffix and is therefore shared by every account.
        assertTrue(PrefsUtils.getBoolean2(settings, "modelEar" + App.uid, false));
        assertTrue(PrefsUtils.getBoolean2(settings, "enterSendMsg" + App.uid, false));
        assertTrue(PrefsUtils.getBoolean2(settings, "isSilent", false));
        // A second click turns enter-to-send off again. The read below passes true as the default,
        // so it passes only if false was actually stored.
        settings.findViewById(R.id.enterSendSwitch).performClick();
        assertFalse(PrefsUtils.getBoolean2(settings, "enterSendMsg" + App.uid, true));

        // A new instance has no carried-over state, so its switches can only reflect what was
        // written to preferences.
        OtherSetActivity again = Robolectric.buildActivity(OtherSetActivity.class).setup().get();
        assertTrue(again.findViewById(R.id.modelEarSwitch).isSelected());
        assertFalse(again.findViewById(R.id.enterSendSwitch).isSelected());
        assertTrue(again.findViewById(R.id.silentSwitch).isSelected());

        again.findViewById(R.id.clearChatGroup).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Clearing all chats asks for confirmation with the same dialog class that logout uses.
        assertTrue(confirm instanceof ExitLoginDialog && confirm.isShowing());
        confirm.findViewById(R.id.tvConfirm).performClick();
        // The request is sent asynchronously after the confirm click, so the test polls until the
        // server has recorded exactly one clear.
        Screens.waitFor(() -> StubServer.table("clears").size() == 1);
        JSONObject clear = StubServer.table("clears").getJSONObject(0);
        assertEquals("10001", clear.getString("uid"));
        // The key "*" is what the server receives when every chat is cleared at once, rather than
        // a single one.
        assertEquals("*", clear.getString("key"));
    }

    @Test
    public void clearCacheEmptiesTheCacheFolders() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A file one folder deep under the cache directory, to check that clearing removes
        // subfolders as well as top-level files.
        File cached = new File(main.getCacheDir(), "img/a.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        main.showFragment(TypeFragment.User);
        UserFrag me = (UserFrag) main.getCurrentFragment();
        me.requireView().findViewById(R.id.uiv_clear_cache).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CleanCacheDialog && dialog.isShowing());
        // close_tv cancels, so the file must still be there afterwards.
        dialog.findViewById(R.id.close_tv).performClick();
        assertTrue(cached.exists());

        me.requireView().findViewById(R.id.uiv_clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        // The success toast is shown only after clearing finishes, so the test waits for it before
        // checking the files.
        Screens.waitFor(() -> "清理成功".equals(Screens.toastText()));
        assertFalse(cached.exists());
        // The img folder itself is removed, not just the file inside it.
        assertFalse(new File(main.getCacheDir(), "img").exists());
    }
}
