/*
 * Adds swipe-to-go-back to an activity. Each touch goes first to a SwipeBackHelper that is created
 * on first use, unless the activity is finishing or back has been pressed. finish() releases the
 * helper before closing.
 */
package com.ixnelin.moment.core;

import android.app.Activity;
import android.view.MotionEvent;

import app.base.common.util.swipeback.SwipeBackHelper;

public class BaseBackActivity extends SuperActivity implements SwipeBackHelper.SwipeBackable {

    /**
     * 是否已经调用了{@link #onBackPressed()}
     */
    public boolean backPressed;

    @Override
    public boolean canSwipeBack() {
        return true;
    }

    public SwipeBackHelper swipeBackHelper;

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * If processTouchEvent returns true, super is skipped, so the view hierarchy never sees that
     * touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackHelper == null) {
            swipeBackHelper = new SwipeBackHelper(this);
        }
        if (!isFinishing() && !backPressed) {
            return (swipeBackHelper.processTouchEvent(event) || super.dispatchTouchEvent(event));
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void finish() {
        if (swipeBackHelper != null) {
            swipeBackHelper.release();
            swipeBackHelper = null;
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The flag is set before super, so touches that arrive during the back transition skip the
        // helper.
        backPressed = true;
        super.onBackPressed();
    }
}
