// Stand-in for gw's SwipeBackLayout: a FrameLayout whose content the user drags away to close a
// screen; it moves its first child with the finger and reports the swipe to its listener.
package com.gw.swipeback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    public static final int FROM_LEFT = 1;
    public static final int FROM_RIGHT = 2;
    public static final int FROM_TOP = 4;
    public static final int FROM_BOTTOM = 8;

    /** Share of the width or height past which a released swipe closes. */
    private static final float FINISH_FRACTION = 0.3f;

    public interface OnSwipeBackListener {
        void onViewPositionChanged(View view, float offset, float offsetPixels);

        void onViewSwipeFinished(View view, boolean finished);
    }

    private int directionMode = FROM_LEFT;
    private OnSwipeBackListener listener;
    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDirectionMode(int mode) {
        directionMode = mode;
    }

    public void setSwipeBackListener(OnSwipeBackListener listener) {
        this.listener = listener;
    }

    private boolean horizontal() {
        return directionMode == FROM_LEFT || directionMode == FROM_RIGHT;
    }

    /** How far the finger has moved in the closing direction, in pixels (negative: the other way). */
    private float distance(MotionEvent ev) {
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        switch (directionMode) {
            case FROM_RIGHT: return -dx;
            case FROM_TOP: return dy;
            case FROM_BOTTOM: return -dy;
            default: return dx;
        }
    }

    private float across(MotionEvent ev) {
        return horizontal() ? Math.abs(ev.getY() - downY) : Math.abs(ev.getX() - downX);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (distance(ev) > touchSlop && distance(ev) > across(ev)) dragging = true;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(child, Math.max(0f, distance(ev)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float moved = Math.max(0f, distance(ev));
                boolean finished = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && moved > FINISH_FRACTION * span();
                // This stub puts the child straight at its end position, with no settling
                // animation, and closes on distance alone, ignoring release speed; the library's
                // layout slides the child back or away with a drag helper and also closes on a
                // fast enough fling.
                moveTo(child, finished ? span() : 0f);
                dragging = false;
                if (listener != null) listener.onViewSwipeFinished(child, finished);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private float span() {
        return horizontal() ? getWidth() : getHeight();
    }

    private void moveTo(View child, float pixels) {
        float sign = (directionMode == FROM_RIGHT || directionMode == FROM_BOTTOM) ? -1f : 1f;
        if (horizontal()) child.setTranslationX(sign * pixels);
        else child.setTranslationY(sign * pixels);
        float span = span();
        if (listener != null) listener.onViewPositionChanged(child, span > 0 ? Math.min(1f, pixels / span) : 0f, pixels);
    }
}
