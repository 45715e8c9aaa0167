/*
 * Global-layout listener that, on its first callback, copies the child's laid-out width and height
 * into the GroupChildView's fields and schedules a redraw so the mask is drawn around the child.
 */
package com.ixnelin.zxing.view;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 子视图布局完成后把其尺寸交给 GroupChildView 并重绘。
 */
public final class GroupChildViewSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final View childView;
    public final GroupChildView parent;

    public GroupChildViewSizeListener(View childView, GroupChildView parent) {
        this.childView = childView;
        this.parent = parent;
    }

    @Override
    public void onGlobalLayout() {
        // Removing the listener first makes it run only once, so later changes to the child's size
        // are not copied.
        this.childView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.parent.childWidth = this.childView.getWidth();
        this.parent.childHeight = this.childView.getHeight();
        // postInvalidate schedules onDraw, which now sees non-zero sizes and paints the mask.
        this.parent.postInvalidate();
    }
}
