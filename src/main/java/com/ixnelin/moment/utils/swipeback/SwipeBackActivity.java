/*
 * Activity base that sends every touch event to a swipe-back helper before normal dispatch. The
 * helper is created on the first touch and released when the activity finishes. Swipe-back is
 * always enabled and always allowed.
 */
package com.ixnelin.moment.utils.swipeback;

import android.app.Activity;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import app.base.common.util.swipeback.SwipeBackHelper;

public class SwipeBackActivity extends AppCompatActivity
        implements SwipeBackHelper.SwipeBackable {

    public SwipeBackHelper mHelper;

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public boolean canSwipeBack() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mHelper == null) {
            mHelper = new SwipeBackHelper(this);
        }
        // When the helper consumes the event, super is never called, so the activity's views don't
        // receive it.
        return mHelper.processTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        if (mHelper != null) {
            mHelper.release();
            // Cleared after release, so a touch that arrives later would build a new helper.
            mHelper = null;
        }
        super.finish();
    }
}
