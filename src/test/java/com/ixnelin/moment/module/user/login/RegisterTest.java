/*
 * Drives SignActivity through registration against StubServer, reading the image captcha and the
 * SMS code from the server's tables because the test cannot read the image or a phone. The phone
 * and captcha are filled in first and a code is requested. The rest of the form is then submitted
 * twice: once with a code that cannot match, which must leave no user row, and once with the real
 * code. The success path is followed onto LoginStatusCallActivity, and the new account is proved
 * by a direct login call to the server.
 */
package com.ixnelin.moment.module.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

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

/** Registering on SignActivity as a user does, against stubs/server: image captcha, SMS code, register. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * The wrong-code step asserts that no user with this phone exists, so the number must not be
     * among the seeded users.
     */
    private static final String PHONE = "13900000009";

    @Before
    public void startApp() {
        TestApp.start();
    }

    /**
     * Linear scan of StubServer's users table for the first row whose phone matches; null when
     * none does, which the test uses to prove that no account was made.
     */
    private static JSONObject user(String phone) {
        for (Object u : StubServer.table("users")) {
            if (phone.equals(((JSONObject) u).getString("phone"))) return (JSONObject) u;
        }
        return null;
    }

    /**
     * Fills one field of the sign-up screen by view id; the view with that id must be an EditText
     * or the cast fails.
     */
    private static void type(SignActivity sign, int id, String text) {
        ((EditText) sign.findViewById(id)).setText(text);
    }

    @Test
    public void newPhoneRegistersWithCaptchaAndSmsCodeAndAWrongSmsCodeIsRefused() {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        // The screen loads an image captcha as it opens; its code is in the server's store.
        Screens.waitFor(() -> StubServer.table("captchas").size() == 1);
        // The captcha code comes from the server side, since the image itself cannot be read by
        // the test.
        String captcha = StubServer.table("captchas").getJSONObject(0).getString("code");
        // Also waits until the image is set on the view, so the captcha request has completed
        // before its code is typed.
        Screens.waitFor(() -> ((android.widget.ImageView) sign.findViewById(R.id.ivCaptcha)).getDrawable() != null);

        type(sign, R.id.etPhone, PHONE);
        type(sign, R.id.etImgCode, captcha);
        // The toast count is taken before the click so the wait below needs a new toast, not an
        // older one that happens to have the same text.
        int toasts = Screens.toastCount();
        sign.findViewById(R.id.tvGetCode).performClick();
        Screens.waitFor(() -> Screens.toastCount() > toasts);
        assertEquals("发送成功", Screens.toastText());
        // After a successful send the send-code control must be disabled.
        assertFalse(sign.findViewById(R.id.tvGetCode).isEnabled());
        JSONArray sms = StubServer.table("sms");
        assertEquals(1, sms.size());
        assertEquals(PHONE, sms.getJSONObject(0).getString("phone"));
        // The server's sms table is the only record of which code was sent.
        String code = sms.getJSONObject(0).getString("code");

        type(sign, R.id.etNickName, "Dora");
        type(sign, R.id.etPwd, "abc123");
        sign.findViewById(R.id.cbAgreement).performClick();
        // A wrong SMS code is refused: no account, the screen stays.
        type(sign, R.id.etVerifyCode, code.equals("111111") ? "222222" : "111111");
        int before = Screens.toastCount();
        sign.findViewById(R.id.rlSubmit).performClick();
        Screens.waitFor(() -> Screens.toastCount() > before);
        assertEquals("验证码错误或已过期", Screens.toastText());
        assertNull(user(PHONE));
        assertFalse(sign.isFinishing());

        // The right code registers the account and shows the success screen.
        type(sign, R.id.etVerifyCode, code);
        sign.findViewById(R.id.rlSubmit).performClick();
        // The screen finishing marks success; the stored row is then checked field by field, and
        // the password is kept exactly as typed.
        Screens.waitFor(sign::isFinishing);
        JSONObject u = user(PHONE);
        assertNotNull(u);
        assertEquals("Dora", u.getString("nickname"));
        assertEquals("abc123", u.getString("password"));
        Intent next = shadowOf(sign).getNextStartedActivity();
        assertEquals(LoginStatusCallActivity.class.getName(), next.getComponent().getClassName());
        // A type extra of 1 selects the registration variant of the success screen; ResetPwdTest
        // expects 2 for a reset.
        assertEquals(1, next.getIntExtra("type", 0));
        // Building the success screen from the very intent that was started gives it the same
        // extras.
        LoginStatusCallActivity done = Robolectric.buildActivity(LoginStatusCallActivity.class, next).setup().get();
        assertTrue(Screens.text(done.getWindow().getDecorView()).contains("恭喜你,注册成功"));

        // The new account signs in on the server.
        String login = StubServer.call("POST", "login", "username=" + PHONE + "&password=abc123");
        assertEquals(200, JSON.parseObject(login).getIntValue("code"));
    }
}
