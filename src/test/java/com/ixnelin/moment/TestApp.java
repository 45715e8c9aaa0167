package com.ixnelin.moment;

import android.content.Context;

import com.ixnelin.moment.core.App;

import org.robolectric.RuntimeEnvironment;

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
}
