// Stand-in for yhao's FloatWindow: one floating window (see FloatWindow).
package com.yhao.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

class FloatWindowImpl extends IFloatWindow {
    private final FloatWindow.B b;
    private final Container container;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private Activity host;
    private boolean shown = true;
    private int x, y;

    FloatWindowImpl(FloatWindow.B b) {
        this.b = b;
        this.x = b.x;
        this.y = b.y;
        container = new Container(b.context);
        if (b.view.getParent() instanceof ViewGroup) ((ViewGroup) b.view.getParent()).removeView(b.view);
        container.addView(b.view, new FrameLayout.LayoutParams(b.width, b.height));
    }

    /**
     * False below API 23, where the library still shows its own floating window; in this stub the
     * view then goes onto the resumed activity instead.
     */
    private static boolean mayOverlay(Context context) {
        return Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(context);
    }

    /** In a window of its own when allowed, else on the resumed activity, else refused. */
    void attach(Activity resumed) {
        // The library opens a screen to ask for the overlay permission; this stub never asks.
        // Without the permission it puts the view inside the resumed activity's content, and calls
        // onFail only when no activity is resumed.
        if (mayOverlay(b.context)) {
            windowManager = (WindowManager) b.context.getSystemService(Context.WINDOW_SERVICE);
            windowParams = new WindowManager.LayoutParams(b.width, b.height,
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            windowParams.gravity = Gravity.TOP | Gravity.START;
            windowParams.x = x;
            windowParams.y = y;
            windowManager.addView(container, windowParams);
            if (b.permissionListener != null) b.permissionListener.onSuccess();
            if (resumed != null) onActivity(resumed);
        } else if (resumed != null) {
            if (b.permissionListener != null) b.permissionListener.onSuccess();
            onActivity(resumed);
        } else {
            if (b.permissionListener != null) b.permissionListener.onFail();
        }
        if (b.viewStateListener != null && isShowing()) b.viewStateListener.onShow();
    }

    private boolean passes(Activity activity) {
        if (b.filter == null || b.filter.length == 0) return true;
        boolean match = false;
        for (Class<?> c : b.filter) match |= c.isInstance(activity);
        return b.filterShow == match;
    }

    void onActivity(Activity activity) {
        if (windowManager != null) {
            container.setVisibility(shown && passes(activity) ? View.VISIBLE : View.GONE);
            return;
        }
        detachFromHost();
        if (!passes(activity)) return;
        host = activity;
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setVisibility(shown ? View.VISIBLE : View.GONE);
        place();
    }

    void onActivityGone(Activity activity) {
        if (host == activity) detachFromHost();
    }

    private void detachFromHost() {
        if (container.getParent() instanceof ViewGroup && windowManager == null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        host = null;
    }

    void dismiss() {
        if (windowManager != null) {
            windowManager.removeViewImmediate(container);
            windowManager = null;
        } else {
            detachFromHost();
        }
        if (b.viewStateListener != null) b.viewStateListener.onDismiss();
    }

    private void place() {
        if (windowManager != null) {
            windowParams.x = x;
            windowParams.y = y;
            windowManager.updateViewLayout(container, windowParams);
        } else {
            container.setX(x);
            container.setY(y);
        }
    }

    private void moveTo(int newX, int newY) {
        x = newX;
        y = newY;
        place();
        if (b.viewStateListener != null) b.viewStateListener.onPositionUpdate(x, y);
    }

    @Override public void show() {
        shown = true;
        container.setVisibility(View.VISIBLE);
        if (b.viewStateListener != null) b.viewStateListener.onShow();
    }

    @Override public void hide() {
        shown = false;
        container.setVisibility(View.GONE);
        if (b.viewStateListener != null) b.viewStateListener.onHide();
    }

    @Override public boolean isShowing() {
        return shown && container.getParent() != null && container.getVisibility() == View.VISIBLE;
    }

    @Override public int getX() { return x; }

    @Override public int getY() { return y; }

    @Override public void updateX(int x) { moveTo(x, y); }

    @Override public void updateY(int y) { moveTo(x, y); }

    @Override public View getView() { return b.view; }

    /** After a drag: slide to the nearer side, or back to the start, as the move type says. */
    private void settle() {
        int screenWidth = b.context.getResources().getDisplayMetrics().widthPixels;
        final int targetX, targetY;
        if (b.moveType == MoveType.slide) {
            targetX = x + container.getWidth() / 2 < screenWidth / 2 ? b.slideLeftMargin
                    : screenWidth - container.getWidth() - b.slideRightMargin;
            targetY = y;
        } else if (b.moveType == MoveType.back) {
            targetX = b.x;
            targetY = b.y;
        } else {
            return;
        }
        final int fromX = x, fromY = y;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(b.duration);
        if (b.interpolator != null) animator.setInterpolator(b.interpolator);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            moveTo(fromX + Math.round((targetX - fromX) * f), fromY + Math.round((targetY - fromY) * f));
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                if (b.viewStateListener != null) b.viewStateListener.onMoveAnimEnd();
            }
        });
        if (b.viewStateListener != null) b.viewStateListener.onMoveAnimStart();
        animator.start();
    }

    /** Holds the view; takes over a touch once it turns into a drag, so clicks still reach the view. */
    private final class Container extends FrameLayout {
        private final int slop;
        private float downRawX, downRawY;
        private int startX, startY;
        private boolean dragging;

        Container(Context context) {
            super(context);
            slop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        private boolean movable() {
            return b.moveType != MoveType.fixed && b.moveType != MoveType.inactive;
        }

        @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!movable()) return false;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = ev.getRawX();
                    downRawY = ev.getRawY();
                    startX = x;
                    startY = y;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragging = Math.abs(ev.getRawX() - downRawX) > slop || Math.abs(ev.getRawY() - downRawY) > slop;
                    break;
                default:
                    break;
            }
            return dragging;
        }

        @Override public boolean onTouchEvent(MotionEvent ev) {
            if (!movable()) return false;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = ev.getRawX();
                    downRawY = ev.getRawY();
                    startX = x;
                    startY = y;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    moveTo(startX + Math.round(ev.getRawX() - downRawX), startY + Math.round(ev.getRawY() - downRawY));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    settle();
                    return true;
                default:
                    return false;
            }
        }
    }
}
