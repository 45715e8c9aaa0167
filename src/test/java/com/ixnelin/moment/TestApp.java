package com.ixnelin.moment;

import android.app.Dialog;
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
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.iv_privacy).performClick();
        ((EditText) login.findViewById(R.id.etAccount)).setText(phone);
        ((EditText) login.findViewById(R.id.etPwd)).setText("123456");
        login.findViewById(R.id.rl_login).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SyncDaysDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog sync = ShadowDialog.getLatestDialog();
        sync.findViewById(R.id.tvCancel).performClick();
    }
}
