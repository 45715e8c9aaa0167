/*
 * Tests the app lock through its screens: setting a number code on SecrecyActivity, the
 * CertActivity lock that appears once the app has stayed in the background past the auto-lock
 * time, counted wrong tries that end in sign-out, a gesture code, and the forgotten-code path. The
 * setup logs in through LoginActivity itself. Every activity controller built here goes through
 * keep, so the resumed list knows which screens to pause and stop. The background helper pauses
 * every screen, moves the tracker's last pause time back, and resumes one screen, which fakes time
 * spent away. The @After method leaves no screen resumed.
 */
package com.ixnelin.moment.module.user.userInfo.secrecy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.core.App;
import com.ixnelin.moment.module.user.login.LoginActivity;
import com.ixnelin.moment.widget.ToggleLayoutView;
import com.ixnelin.moment.widget.lock.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.ui.dialog.SyncDaysDialog;
import app.ui.dialog.TipDialog;
import app.util2.ActivityTracker;
import app.util2.PrefsUtils;

/** The app lock: set a number code on SecrecyActivity, the lock screen after the auto-lock time, wrong tries, the forgotten code. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private final List<ActivityController<?>> open = new ArrayList<>();
    /**
     * Controllers whose activity is resumed right now; closeScreens pauses and stops each of them,
     * and background puts the screen it brings back into this list again.
     */
    private final List<ActivityController<?>> resumed = new ArrayList<>();

    @Before
    public void startApp() {
        TestApp.start();
        // Logs in through the real login screen, registered with keep so that it is paused with
        // the other screens after the test.
        ActivityController<LoginActivity> login = keep(Robolectric.buildActivity(LoginActivity.class).setup());
        login.get().findViewById(R.id.iv_privacy).performClick();
        ((EditText) login.get().findViewById(R.id.etAccount)).setText("13800000001");
        ((EditText) login.get().findViewById(R.id.etPwd)).setText("123456");
        login.get().findViewById(R.id.rl_login).performClick();
        // After login a SyncDaysDialog appears; waiting for it shows the login finished, and
        // cancelling it means later getLatestDialog calls see only the dialogs the tests open.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SyncDaysDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
    }

    /** Leaves no screen resumed, so that the tracker's foreground count starts from nothing in the next test. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : resumed) c.pause().stop();
        resumed.clear();
    }

    /**
     * setup() leaves an activity resumed, so each kept controller is added to both lists at once.
     */
    private <T extends ActivityController<?>> T keep(T c) {
        open.add(c);
        resumed.add(c);
        return c;
    }

    /**
     * Drains the activity's queue of started intents until one targets cls; intents for other
     * classes are consumed and lost, and null comes back once the queue is empty.
     */
    private static Intent next(Activity from, Class<?> cls) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    private static void type(Activity a, String digits) {
        // The keys are indexed by digit value, so c - '0' maps '7' to btnNumber7; digits must hold
        // only 0 to 9, or the index falls outside the array.
        int[] keys = {R.id.btnNumber0, R.id.btnNumber1, R.id.btnNumber2, R.id.btnNumber3, R.id.btnNumber4,
                R.id.btnNumber5, R.id.btnNumber6, R.id.btnNumber7, R.id.btnNumber8, R.id.btnNumber9};
        View input = a.findViewById(R.id.numberInputView);
        for (char c : digits.toCharArray()) input.findViewById(keys[c - '0']).performClick();
    }

    /** Sends the app to the background for the given seconds and brings it back on the screen the user left. */
    private void background(ActivityController<?> screen, long seconds) {
        closeScreens();
        // Moves the tracker's last pause time back by seconds * 1000 ms, for example 301 s becomes
        // 301000 ms earlier; this is done after every screen is paused and before the restart.
        ActivityTracker.getInstance().lastPauseTime -= seconds * 1000L;
        // restart() then resume() brings the screen back to the front, and re-adding it lets the
        // next background call or the teardown pause it.
        resumed.add(screen.restart().resume());
    }

    @Test
    public void numberCodeLocksTheAppAfterTheAutoLockTime() {
        ActivityController<SecrecyActivity> sc = keep(Robolectric.buildActivity(SecrecyActivity.class).setup());
        SecrecyActivity secrecy = sc.get();
        // The toggle first shows a TipDialog, and its confirm starts NumberSecrecyActivity, whose
        // intent next finds.
        secrecy.findViewById(R.id.toggleSecrecy).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof TipDialog && tip.isShowing());
        tip.findViewById(R.id.tvConfirm).performClick();
        Intent set = next(secrecy, NumberSecrecyActivity.class);
        assertNotNull(set);
        NumberSecrecyActivity number = keep(Robolectric.buildActivity(NumberSecrecyActivity.class, set).setup()).get();
        type(number, "1234");
        // After the first four digits the title asks for the code again; the second entry 1243
        // does not match, so the title changes and certEnable is still unset.
        assertEquals("再次输入", ((TextView) number.findViewById(R.id.tvInputTitle)).getText().toString());
        type(number, "1243");
        assertEquals("与首次输入不一致，请重新输入", ((TextView) number.findViewById(R.id.tvInputTitle)).getText().toString());
        assertFalse(PrefsUtils.getBoolean2(number, "certEnable" + App.uid, false));
        // A third entry of 1234 matches the first one, so the code is saved and the screen
        // finishes.
        type(number, "1234");
        assertEquals("设置成功", Screens.toastText());
        assertTrue(number.isFinishing());
        // The code is stored as a type prefix and its digits, "1:" for a number code; the gesture
        // tests store "2:".
        assertEquals("1:1234", PrefsUtils.getString2(number, "certPwd" + App.uid, ""));
        assertTrue(((ToggleLayoutView) secrecy.findViewById(R.id.toggleSecrecy)).isSelected());
        assertEquals(View.VISIBLE, secrecy.findViewById(R.id.viewChangeNumber).getVisibility());
        // With no time picked, the auto-lock row shows the five-minute default, which is 300
        // seconds.
        assertTrue(Screens.text(secrecy.findViewById(R.id.viewAutoLock)).contains("后台5分钟后"));

        // 60 s is under the 300-second auto-lock time, so no lock screen is started; 301 s is over
        // it, so CertActivity is started.
        background(sc, 60);
        assertNull(next(secrecy, CertActivity.class));
        background(sc, 301);
        Intent lock = next(secrecy, CertActivity.class);
        assertNotNull(lock);

        CertActivity cert = keep(Robolectric.buildActivity(CertActivity.class, lock).setup()).get();
        type(cert, "0000");
        // One wrong code leaves four of five tries, and the correct code then finishes the lock
        // and resets pwdSurplusCount to 5.
        assertEquals("密码错误,还可以输入4次", ((TextView) cert.findViewById(R.id.tvInputTitle)).getText().toString());
        type(cert, "1234");
        assertTrue(cert.isFinishing());
        assertEquals(5, PrefsUtils.getInt2(cert, "pwdSurplusCount" + App.uid, 0));
    }

    @Test
    public void fiveWrongCodesSignOut() {
        // Seeds the lock prefs directly, so CertActivity opens for the number code 2580 without
        // the setup flow.
        PrefsUtils.putBoolean(RuntimeEnvironment.getApplication(), "certEnable" + App.uid, true);
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "certPwd" + App.uid, "1:2580");
        CertActivity cert = keep(Robolectric.buildActivity(CertActivity.class, new Intent().putExtra("typeFilter", 1)).setup()).get();
        // Five wrong codes use up every try: a toast appears, the token pref is cleared to "", and
        // the login screen is started.
        for (int i = 0; i < 5; i++) type(cert, "1111");
        assertEquals("密码错误, 请重新登录", Screens.toastText());
        assertEquals("", PrefsUtils.getString2(cert, "token", null));
        assertNotNull(next(cert, LoginActivity.class));

    }

    @Test
    public void aGestureLockOpensWithItsPattern() {
        PrefsUtils.putBoolean(RuntimeEnvironment.getApplication(), "certEnable" + App.uid, true);
        // The "2:" prefix marks a gesture lock whose digits 0125 are the dot indexes 0, 1, 2 and 5
        // of the 3x3 grid.
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "certPwd" + App.uid, "2:0125");
        CertActivity cert = keep(Robolectric.buildActivity(CertActivity.class, new Intent().putExtra("typeFilter", 1)).setup()).get();
        LockPatternView lock = cert.findViewById(R.id.lockView);
        // Gives the view 300x300 bounds, so draw's 100 px cells fall on its dots.
        lock.layout(0, 0, 300, 300);
        SecrecyLockTest.draw(lock, 0, 1, 2, 5);
        assertTrue(cert.isFinishing());
    }

    @Test
    public void aForgottenCodeClearsTheAccountAndSignsOut() {
        PrefsUtils.putBoolean(RuntimeEnvironment.getApplication(), "certEnable" + App.uid, true);
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "certPwd" + App.uid, "1:2580");
        CertActivity cert2 = keep(Robolectric.buildActivity(CertActivity.class, new Intent().putExtra("typeFilter", 1)).setup()).get();
        // The forget link starts VerifyErrorActivity; its first button and the confirm in the
        // dialog that follows clear the lock prefs and remove the session token on the stub
        // server.
        cert2.findViewById(R.id.tvForget).performClick();
        VerifyErrorActivity error = keep(Robolectric.buildActivity(VerifyErrorActivity.class, next(cert2, VerifyErrorActivity.class)).setup()).get();
        assertTrue(Screens.text(error.getWindow().getDecorView()).contains("忘记数字密码"));
        // Counts the tokens before the sign-out, so that exactly one fewer can be expected after
        // it.
        int tokens = StubServer.table("tokens").size();
        error.findViewById(R.id.tvBtn1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        // The sign-out reaches the stub server asynchronously, so the test waits for the screen to
        // finish before checking the tables.
        Screens.waitFor(error::isFinishing);
        assertEquals(tokens - 1, StubServer.table("tokens").size());
        assertFalse(PrefsUtils.getBoolean2(error, "certEnable" + App.uid, true));
        assertEquals("", PrefsUtils.getString2(error, "certPwd" + App.uid, null));
        assertNotNull(next(error, LoginActivity.class));
    }
}
