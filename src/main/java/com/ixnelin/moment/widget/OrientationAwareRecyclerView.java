/*
 * A RecyclerView that declines to intercept a drag whose main direction its LayoutManager cannot
 * scroll, leaving that drag to the touched child. A scroll listener keeps the scrolling flag,
 * which changes how a new press is handled during a scroll.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class OrientationAwareRecyclerView extends RecyclerView {

    public float lastTouchX = 0f;
    public float lastTouchY = 0f;

    /**
     * True from the first scroll state other than SCROLL_STATE_IDLE until it returns to idle.
     */
    public boolean scrolling = false;


    public OrientationAwareRecyclerView(Context context){
        this(context,null);
    }

    public OrientationAwareRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public OrientationAwareRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        addOnScrollListener( new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        LayoutManager layoutManager = this.getLayoutManager();
        boolean shouldIntercept = true;
        if (layoutManager == null) {
            return super.onInterceptTouchEvent(event);
        }

        // The start point is stored only on ACTION_DOWN, so each move is measured from the press,
        // not from the previous move.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // During a scroll, a copy of the press is passed to the default interception as
                // ACTION_UP and that result is returned; the copy is recycled after use.
                if (scrolling) {
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_UP);
                    boolean intercepted = super.onInterceptTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    return intercepted;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float touchX = event.getX();
                float touchY = event.getY();

                float dX = Math.abs(touchX - lastTouchX);
                float dY = Math.abs(touchY - lastTouchY);

                // Ties go to the horizontal check. Example: a press at (100,100) and a move to
                // (110,140) give dY 40 > dX 10, so a LayoutManager that only scrolls horizontally
                // makes this return false.
                if (dY > dX) {
                    shouldIntercept = layoutManager.canScrollVertically();
                } else {
                    shouldIntercept = layoutManager.canScrollHorizontally();
                }
                break;
        }
        // Other actions keep shouldIntercept true and use the default interception.
        if (!shouldIntercept) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }


}
