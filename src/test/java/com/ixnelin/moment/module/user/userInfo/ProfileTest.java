/*
 * Logs in as 13800000001 and then edits that user's profile through the screens, starting from the
 * Me tab. UserInfoActivity opens EditNickName2Activity and EditSignActivity for a result. Because
 * Robolectric builds each activity separately, returnResult hands the edit screen's result code
 * and intent back to UserInfoActivity by hand. Each save is checked twice: on the server row read
 * through alice(), and in the text shown on the profile screen. The test also covers the toasts
 * for a blank nickname and an unchanged signature, and the QR code screen that opens with the
 * user's uid.
 */
package com.ixnelin.moment.module.user.userInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.module.MainActivity;
import com.ixnelin.moment.module.TypeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My profile: the Me tab header opens UserInfoActivity; the nickname and signature are edited on their own screens and saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Before
    public void startApp() {
        TestApp.start();
        TestApp.login("13800000001");
    }

    /**
     * Scans the users table on each call, so polling it inside waitFor always sees the server's
     * current row. A missing row throws instead of returning null, so the failure points at the
     * lookup.
     */
    private static JSONObject alice() {
        for (Object u : StubServer.table("users")) if ("10001".equals(((JSONObject) u).getString("uid"))) return (JSONObject) u;
        throw new AssertionError("no Alice");
    }

    /** Sends the edit screen's result back to the profile screen, as the system does when it finishes. */
    private static void returnResult(Activity from, Activity to) {
        // getNextStartedActivityForResult removes the request from the queue. The class-name check
        // makes sure the result goes to the request that actually opened the edit screen.
        Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
        assertEquals(from.getClass().getName(), request.getComponent().getClassName());
        // Delivers the edit screen's result code and data to the profile screen as its activity
        // result.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void nicknameAndSignatureAreSavedFromTheProfileScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(TypeFragment.User);
        UserFrag me = (UserFrag) main.getCurrentFragment();
        // The header loads asynchronously; once the nickname "Alice" shows, the signature "hello"
        // from the same data is expected to be there too.
        Screens.waitFor(() -> Screens.text(me.requireView()).contains("Alice"));
        assertTrue(Screens.text(me.requireView()).contains("hello"));
        me.requireView().findViewById(R.id.rl_user_info).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), open.getComponent().getClassName());
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();
        Screens.waitFor(() -> Screens.text(info.findViewById(R.id.mMgvAccount)).contains("alice"));

        info.findViewById(R.id.mMgvNickName).performClick();
        // peek leaves the request queued, so that returnResult can take it off with getNext after
        // the edit screen finishes.
        EditNickName2Activity nick = Robolectric.buildActivity(EditNickName2Activity.class,
                shadowOf(info).peekNextStartedActivityForResult().intent).setup().get();
        assertEquals("Alice", ((EditText) nick.findViewById(R.id.etContent)).getText().toString());
        ((EditText) nick.findViewById(R.id.etContent)).setText("  ");
        nick.findViewById(R.id.tvSave).performClick();
        assertEquals("昵称不能为空", Screens.toastText());
        ((EditText) nick.findViewById(R.id.etContent)).setText(" Alice W\n");
        nick.findViewById(R.id.tvSave).performClick();
        assertTrue(nick.isFinishing());
        returnResult(nick, info);
        Screens.waitFor(() -> "Alice W".equals(alice().getString("nickname")));
        assertTrue(Screens.text(info.findViewById(R.id.mMgvNickName)).contains("Alice W"));

        info.findViewById(R.id.mMgvSign).performClick();
        EditSignActivity sign = Robolectric.buildActivity(EditSignActivity.class,
                shadowOf(info).peekNextStartedActivityForResult().intent).setup().get();
        assertEquals("hello", ((EditText) sign.findViewById(R.id.edtInput)).getText().toString());
        // Saving the unchanged "hello" only shows a toast; a real change is needed before anything
        // is sent.
        sign.findViewById(R.id.tvSave).performClick();
        assertEquals("内容未更改", Screens.toastText());
        ((EditText) sign.findViewById(R.id.edtInput)).setText("on the pitch");
        sign.findViewById(R.id.tvSave).performClick();
        returnResult(sign, info);
        // The server write happens after the result reaches the profile screen, so the test polls
        // until the row changes.
        Screens.waitFor(() -> "on the pitch".equals(alice().getString("sign")));
        assertTrue(Screens.text(info.findViewById(R.id.mMgvSign)).contains("on the pitch"));

        info.findViewById(R.id.mRlQrCode).performClick();
        Intent qrOpen = shadowOf(info).getNextStartedActivity();
        // The QR screen receives the uid as an extra and shows the account name "alice" in its
        // text.
        assertEquals("10001", qrOpen.getStringExtra("uid"));
        UserQrCodeActivity qr = Robolectric.buildActivity(UserQrCodeActivity.class, qrOpen).setup().get();
        assertTrue(Screens.text(qr.getWindow().getDecorView()).contains("鲤鱼直播号：alice"));
        // The QR image is produced asynchronously, so the test polls until the ImageView has a
        // drawable.
        Screens.waitFor(() -> ((android.widget.ImageView) qr.findViewById(R.id.ivQrCode)).getDrawable() != null);
    }
}
