/*
 * Horizontal scroll view that turns down every touch in onTouchEvent, so dragging does not scroll
 * it. Its inherited methods can still move its content in code.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InterceptScrollView extends HorizontalScrollView {


    public InterceptScrollView(@NotNull Context context,
                               @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InterceptScrollView(@NotNull Context context) {
        this(context, null, 0);
    }

    public InterceptScrollView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // Never handles touches itself, so the user cannot drag-scroll it
    @Override
    public boolean onTouchEvent(@Nullable MotionEvent ev) {
        // Returning false also leaves each touch this view receives unconsumed, so the touch falls
        // back to its parent.
        return false;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();


        ViewGroup contentView = (ViewGroup) this.getParent();
    }
}
