/*
 * Drives ResetPwdActivity through a password reset for the seeded account in BOB against
 * StubServer, taking the captcha and SMS codes from the server's tables. After a code is sent, the
 * form is submitted twice. Two unequal password entries must be refused with the stored password
 * and the sms table unchanged. Equal entries must change the stored password and open
 * LoginStatusCallActivity. Direct login calls to the server finally show that the new password
 * works and the old one fails.
 */
package com.ixnelin.moment.module.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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

/** Resetting Bob's password on ResetPwdActivity as a user does, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdTest {
    /**
     * Phone number of a seeded account whose password must start as 123456, as the checks below
     * assert.
     */
    private static final String BOB = "13800000002";

    @Before
    public void startApp() {
        TestApp.start();
    }

    /**
     * Reads the current password of BOB straight from StubServer's users table; null if no row has
     * that phone.
     */
    private static String bobPassword() {
        for (Object u : StubServer.table("users")) {
            if (BOB.equals(((JSONObject) u).getString("phone"))) return ((JSONObject) u).getString("password");
        }
        return null;
    }

    private static void type(ResetPwdActivity reset, int id, String text) {
        ((EditText) reset.findViewById(id)).setText(text);
    }

    @Test
    public void mismatchedPasswordsAreRefusedAndMatchingOnesResetThePassword() {
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        // The screen loads an image captcha as it opens; its code is in the server's store.
        Screens.waitFor(() -> StubServer.table("captchas").size() == 1);
        String captcha = StubServer.table("captchas").getJSONObject(0).getString("code");
        // Also waits until the captcha image is on the view, so the request has completed before
        // its code is used.
        Screens.waitFor(() -> ((ImageView) reset.findViewById(R.id.ivCaptcha)).getDrawable() != null);

        type(reset, R.id.etPhone, BOB);
        type(reset, R.id.etImgCode, captcha);
        // Counting toasts first makes the wait below require a new toast rather than an old one
        // with equal text.
        int toasts = Screens.toastCount();
        reset.findViewById(R.id.tvSendCode).performClick();
        Screens.waitFor(() -> Screens.toastCount() > toasts);
        assertEquals("发送成功", Screens.toastText());
        assertFalse(reset.findViewById(R.id.tvSendCode).isEnabled());
        JSONArray sms = StubServer.table("sms");
        assertEquals(1, sms.size());
        assertEquals(BOB, sms.getJSONObject(0).getString("phone"));
        // The real SMS code is typed at once and kept; later steps change only the password
        // fields.
        type(reset, R.id.etVerifyCode, sms.getJSONObject(0).getString("code"));

        // Two different entries are refused before anything is sent: the code stays unused.
        type(reset, R.id.etPwd, "abc123");
        // Differs from the first entry by one character, which is enough to trip the mismatch
        // check.
        type(reset, R.id.etConfirmPwd, "abc124");
        int before = Screens.toastCount();
        reset.findViewById(R.id.rl).performClick();
        Screens.waitFor(() -> Screens.toastCount() > before);
        assertEquals("两次密码输入不一致", Screens.toastText());
        assertFalse(reset.isFinishing());
        // The refused submit leaves the password at its seeded value.
        assertEquals("123456", bobPassword());
        // Still one sms row, so the refused submit did not request a second code.
        assertEquals(1, StubServer.table("sms").size());

        // Matching entries reset the password and open the success screen.
        type(reset, R.id.etConfirmPwd, "abc123");
        reset.findViewById(R.id.rl).performClick();
        // The screen finishing marks success; after that the stored password must be the new one.
        Screens.waitFor(reset::isFinishing);
        assertEquals("abc123", bobPassword());
        Intent next = shadowOf(reset).getNextStartedActivity();
        assertEquals(LoginStatusCallActivity.class.getName(), next.getComponent().getClassName());
        // A type extra of 2 selects the reset variant of the success screen; registration uses 1.
        assertEquals(2, next.getIntExtra("type", 0));
        LoginStatusCallActivity done = Robolectric.buildActivity(LoginStatusCallActivity.class, next).setup().get();
        assertTrue(Screens.text(done.getWindow().getDecorView()).contains("重置密码成功"));

        // The server now takes the new password and refuses the old one.
        assertEquals(200, JSON.parseObject(StubServer.call("POST", "login", "username=" + BOB + "&password=abc123")).getIntValue("code"));
        // The old password is now refused by the server with code 400.
        assertEquals(400, JSON.parseObject(StubServer.call("POST", "login", "username=" + BOB + "&password=123456")).getIntValue("code"));
    }
}
