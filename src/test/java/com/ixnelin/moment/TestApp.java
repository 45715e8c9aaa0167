package com.ixnelin.moment;

import android.content.Context;
import android.widget.EditText;

import com.ixnelin.moment.core.App;
import com.ixnelin.moment.module.user.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.ui.dialog.SyncDaysDialog;
import app.util2.ActivityTracker;
import app.util2.PrefsUtils;

/** Starts the app again as it starts on a device, pointed at stubs/server through the host_cached setting it already reads. */
public final class TestApp {
    private TestApp() {
    }

    public static App start() {
        // Replies still on their way from an earlier test method land here first, not in this one's screens.
        okhttp3.Dispatcher calls = com.ixnelin.moment.net.OkClientHelper.getClient().dispatcher();
        for (int i = 0; i < 250 && calls.runningCallsCount() > 0; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        try {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        } catch (RuntimeException ignored) {
            // a reply for a screen that is gone
        }
        StubServer.start();
        StubServer.reset();
        App app = (App) RuntimeEnvironment.getApplication();
        PrefsUtils.prefs = null;
        app.getSharedPreferences("gqj", Context.MODE_PRIVATE).edit().putString("host_cached", StubServer.hosts()).commit();
        app.unregisterActivityLifecycleCallbacks(ActivityTracker.getInstance());
        app.onCreate();
        return app;
    }

    /** Signs in on LoginActivity as a seed user (password 123456) and skips the history sync, as a user does. */
    public static void login(String phone) {
        signIn(phone).findViewById(R.id.tvCancel).performClick();
    }

    /** Signs in on LoginActivity as a seed user (password 123456), up to the history sync it offers on a new device. */
    public static SyncDaysDialog signIn(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.iv_privacy).performClick();
        ((EditText) login.findViewById(R.id.etAccount)).setText(phone);
        ((EditText) login.findViewById(R.id.etPwd)).setText("123456");
        login.findViewById(R.id.rl_login).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SyncDaysDialog && ShadowDialog.getLatestDialog().isShowing());
        return (SyncDaysDialog) ShadowDialog.getLatestDialog();
    }
}
