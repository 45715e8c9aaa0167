/*
 * FrameLayout that paints its configured mask colour over everything except a centred hole the
 * size of its first child. After inflation, a GroupChildViewSizeListener is attached to that
 * child; once the child is laid out, the listener writes the child's size into childWidth and
 * childHeight and requests a redraw. onDraw then subtracts the hole from the full view area and
 * fills the rectangles that remain.
 */
package com.ixnelin.zxing.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 在第一个子视图四周绘制半透明遮罩。
 */
public final class GroupChildView extends FrameLayout {

    public final Paint maskPaint = new Paint();
    public int childWidth;
    public int childHeight;

    public GroupChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default, so without this the mask would never be painted.
        this.setWillNotDraw(false);
        maskPaint.setColor(Color.parseColor("#b0000000"));
        maskPaint.setDither(true);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is tracked; with no children the sizes stay 0 and nothing is drawn.
        View child = this.getChildAt(0);
        if (null != child) {
            ViewTreeObserver viewTreeObserver = child.getViewTreeObserver();
            if (null != viewTreeObserver) {
                viewTreeObserver.addOnGlobalLayoutListener(new GroupChildViewSizeListener(child, this));
            }
        }
    }

    public final Paint getPaint() {
        return this.maskPaint;
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas visibility) {
        // Until the listener has reported a non-zero size, the whole draw is skipped.
        if (childHeight != 0 && childWidth != 0) {
            Region region = new Region(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
            // The hole is centred on this view, wherever the child actually sits. Example: a
            // 1080x1920 view with a 600x600 child gives a hole from (240, 660) to (840, 1260), and
            // the difference leaves up to four rectangles.
            region.op(new Region((this.getMeasuredWidth() - this.childWidth) / 2,
                    (this.getMeasuredHeight() - this.childHeight) / 2,
                    (this.getMeasuredWidth() - this.childWidth) / 2 + this.childWidth,
                    (this.getMeasuredHeight() - this.childHeight) / 2 + this.childHeight), Region.Op.DIFFERENCE);
            Rect path = new Rect();
            for (RegionIterator iterator = new RegionIterator(region); iterator.next(path); ) {
                if (visibility != null) {
                    // Each rectangle the iterator yields is filled separately, which together
                    // covers the area outside the hole.
                    visibility.drawRect(path, this.maskPaint);
                }
            }
        }
    }
}
