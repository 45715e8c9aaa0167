/*
 * Drags the host activity's content view to the right with a finger that starts at the left edge,
 * then animates it off screen to finish the activity or back to its place. The host feeds every
 * MotionEvent to processTouchEvent. DOWN inside the edge starts tracking. MOVE then either turns
 * the gesture into a drag or drops it as vertical. UP or CANCEL decides between closing and
 * springing back and calls settle. The fields tracking, dragging, velocityTracker and animator
 * carry one gesture across these calls. release clears them when the host goes away.
 */
package app.base.common.util.swipeback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import app.ui.swipeback.SwipeUtils;

/**
 * Swipe from the left edge to close a screen: the screen's content follows the finger, the screen
 * below slides back in (SwipeUtils), and letting go past a third of the width or with a fast
 * fling finishes the activity; otherwise the content springs back.
 */
public class SwipeBackHelper {

    /** The screen that can be swiped away. */
    public interface SwipeBackable {
        boolean canSwipeBack();

        boolean isSwipeBackEnabled();

        Activity getActivity();
    }

    /**
     * Asked on every event for the activity and the two enable checks, so turning swipe-back off
     * takes effect on the next event.
     */
    private final SwipeBackable host;
    private final int edgeSize;
    private final int touchSlop;
    private final int minFlingVelocity;
    /**
     * Obtained on a tracked DOWN, then recycled and set to null on UP or CANCEL and in release.
     */
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    /**
     * True from an edge DOWN until the gesture is ruled out as vertical or ends; dragging becomes
     * true once the gesture is taken as a swipe and its events are consumed.
     */
    private boolean tracking;
    private boolean dragging;
    /**
     * Holds the last settle animation; a DOWN that arrives while it runs is not tracked.
     */
    private ValueAnimator animator;

    public SwipeBackHelper(SwipeBackable host) {
        this.host = host;
        Activity activity = host.getActivity();
        float density = activity.getResources().getDisplayMetrics().density;
        // Sizes scale with density. At density 3 the edge strip is 72 px wide and a fling needs
        // 2400 px per second.
        edgeSize = (int) (24 * density);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        minFlingVelocity = (int) (800 * density);
    }

    /**
     * The decor view's first child, or the decor itself when it has no children; this is the view
     * that is translated and measured.
     */
    private View content() {
        ViewGroup decor = (ViewGroup) host.getActivity().getWindow().getDecorView();
        return decor.getChildCount() > 0 ? decor.getChildAt(0) : decor;
    }

    /** Returns true while the touch is a swipe-back gesture, so the views do not get it. */
    public boolean processTouchEvent(MotionEvent event) {
        if (!host.isSwipeBackEnabled() || !host.canSwipeBack()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The edge test uses view-relative x, while movement is measured in raw screen
                // coordinates.
                tracking = event.getX() < edgeSize && (animator == null || !animator.isRunning());
                dragging = false;
                downX = event.getRawX();
                downY = event.getRawY();
                if (tracking) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // DOWN is never consumed, so the views below still receive the press.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) return false;
                velocityTracker.addMovement(event);
                float dx = event.getRawX() - downX;
                if (!dragging) {
                    View scrollable = SwipeUtils.findScrollableChild((ViewGroup) content());
                    boolean childScrolls = SwipeUtils.canScrollLeft(scrollable, event.getRawX(), event.getRawY(), false);
                    // A drag starts only when the rightward distance passes the slop and exceeds
                    // the vertical distance, and no scrollable child can scroll left there. With
                    // slop 24, dx 30 and dy 10 start a drag; dx 30 with dy 40 ends tracking
                    // instead.
                    if (dx > touchSlop && dx > Math.abs(event.getRawY() - downY) && !childScrolls) {
                        dragging = true;
                        // A copy of the event marked CANCEL goes to the window's views so they
                        // drop the press they already received.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        host.getActivity().getWindow().superDispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (Math.abs(event.getRawY() - downY) > touchSlop) {
                        tracking = false;
                    }
                }
                // Leftward movement is clamped to 0, so the content never moves left of its place.
                if (dragging) moveTo(Math.max(0, dx));
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    tracking = false;
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    return false;
                }
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                int width = content().getWidth();
                // Only UP can close; CANCEL always springs back. At width 1080, a translation of
                // 400 passes the 360 third and closes. A translation of 200 closes only if the
                // rightward velocity is above minFlingVelocity.
                boolean close = event.getActionMasked() == MotionEvent.ACTION_UP
                        && (content().getTranslationX() > width / 3f || velocity > minFlingVelocity);
                settle(close ? width : 0, close);
                tracking = false;
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                // Consumes the UP so no view treats it as a tap.
                return true;
        }
        return false;
    }

    /**
     * The screen below is moved by the dragged fraction: x 540 on a width of 1080 passes 0.5. A
     * width of 0 passes 0 rather than dividing by zero.
     */
    private void moveTo(float x) {
        View content = content();
        content.setTranslationX(x);
        int width = content.getWidth();
        SwipeUtils.translateDecorView(width == 0 ? 0 : x / width);
    }

    /**
     * Animates from the current translation to target over 200 ms, each frame going through
     * moveTo. At the end the activity finishes with no transition, because its content is already
     * off screen, or the offset of the screen below is reset.
     */
    private void settle(final float target, final boolean finish) {
        animator = ValueAnimator.ofFloat(content().getTranslationX(), target);
        animator.setDuration(200);
        animator.addUpdateListener(a -> moveTo((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (finish) {
                    Activity activity = host.getActivity();
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                } else {
                    SwipeUtils.resetDecorOffset();
                }
            }
        });
        animator.start();
    }

    /** Stops a running animation and puts the screen below back in place. */
    public void release() {
        if (animator != null) {
            // Listeners are removed first because cancel also calls onAnimationEnd, which would
            // otherwise finish the activity or reset the offset.
            animator.removeAllListeners();
            animator.cancel();
        }
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        SwipeUtils.resetDecorOffset();
    }
}
