// Stand-in for yhao's FloatWindow: floating views kept by tag. Each is shown in a window of its
// own (WindowManager overlay) when the app may draw over other apps, else on top of the resumed
// activity's content; it is dragged with the finger and, by move type, slid to a side or back.
package com.yhao.floatwindow;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class FloatWindow {
    static final String DEFAULT_TAG = "default_float_window_tag";
    private static final Map<String, FloatWindowImpl> windows = new HashMap<>();
    static Activity resumed;
    private static boolean tracking;

    public static IFloatWindow get() {
        return get(DEFAULT_TAG);
    }

    public static IFloatWindow get(String tag) {
        return windows.get(tag);
    }

    public static void destroy() {
        destroy(DEFAULT_TAG);
    }

    public static void destroy(String tag) {
        FloatWindowImpl w = windows.remove(tag);
        if (w != null) w.dismiss();
    }

    public static B with(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (!tracking) {
            tracking = true;
            app.registerActivityLifecycleCallbacks(new Tracker());
        }
        return new B(app);
    }

    public static final class B {
        final Context context;
        View view;
        int width = -2, height = -2, x, y;
        int moveType = MoveType.slide, slideLeftMargin, slideRightMargin;
        long duration = 300;
        TimeInterpolator interpolator;
        boolean filterShow = true;
        Class<?>[] filter;
        boolean desktopShow;
        String tag = DEFAULT_TAG;
        ViewStateListener viewStateListener;
        PermissionListener permissionListener;

        B(Context context) {
            this.context = context;
        }

        private int screen(int type) {
            android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return type == Screen.width ? dm.widthPixels : dm.heightPixels;
        }

        public B setView(View view) { this.view = view; return this; }

        public B setWidth(int width) { this.width = width; return this; }

        public B setWidth(int screenType, float ratio) { width = (int) (screen(screenType) * ratio); return this; }

        public B setHeight(int height) { this.height = height; return this; }

        public B setHeight(int screenType, float ratio) { height = (int) (screen(screenType) * ratio); return this; }

        public B setX(int x) { this.x = x; return this; }

        public B setX(int screenType, float ratio) { x = (int) (screen(screenType) * ratio); return this; }

        public B setY(int y) { this.y = y; return this; }

        public B setY(int screenType, float ratio) { y = (int) (screen(screenType) * ratio); return this; }

        public B setMoveType(int moveType, int slideLeftMargin, int slideRightMargin) {
            this.moveType = moveType;
            this.slideLeftMargin = slideLeftMargin;
            this.slideRightMargin = slideRightMargin;
            return this;
        }

        public B setMoveStyle(long duration, TimeInterpolator interpolator) {
            this.duration = duration;
            this.interpolator = interpolator;
            return this;
        }

        public B setFilter(boolean show, Class<?>... activities) {
            filterShow = show;
            filter = activities;
            return this;
        }

        /**
         * Stored but never read here; the library uses it to keep the window shown when the app
         * goes to the background.
         */
        public B setDesktopShow(boolean show) { desktopShow = show; return this; }

        public B setTag(String tag) { this.tag = tag; return this; }

        public B setViewStateListener(ViewStateListener listener) { viewStateListener = listener; return this; }

        public B setPermissionListener(PermissionListener listener) { permissionListener = listener; return this; }

        /** Makes the window and shows it; one with the same tag is dismissed first. */
        public void build() {
            if (view == null) throw new IllegalArgumentException("View has not been set!");
            // A tag already in use is replaced here; the library's build throws
            // IllegalArgumentException for it instead.
            destroy(tag);
            FloatWindowImpl w = new FloatWindowImpl(this);
            windows.put(tag, w);
            w.attach(resumed);
        }
    }

    /** Moves the windows along with the resumed activity. */
    private static final class Tracker implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityResumed(Activity activity) {
            resumed = activity;
            for (FloatWindowImpl w : windows.values().toArray(new FloatWindowImpl[0])) w.onActivity(activity);
        }

        @Override public void onActivityPaused(Activity activity) {
            if (resumed == activity) resumed = null;
        }

        @Override public void onActivityDestroyed(Activity activity) {
            for (FloatWindowImpl w : windows.values().toArray(new FloatWindowImpl[0])) w.onActivityGone(activity);
        }

        @Override public void onActivityCreated(Activity activity, Bundle state) {}

        @Override public void onActivityStarted(Activity activity) {}

        @Override public void onActivityStopped(Activity activity) {}

        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
    }
}
