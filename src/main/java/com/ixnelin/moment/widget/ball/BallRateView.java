/*
 * Draws a horizontal bar comparing two values, with 2dp rounded corners. setRatio stores the left
 * value's share in ratio and schedules a redraw. onDraw fills the whole view with a rounded
 * background, then overlays a second colour from the left edge across ratio of the width. A ratio
 * of -1 marks the no-data state, which changes the background colour and suppresses the overlay.
 */
package com.ixnelin.moment.widget.ball;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;

public final class BallRateView extends View {
    public final Paint paint;
    /**
     * Fraction of the width to fill from the left. It is -1 before any data and whenever both
     * values are zero, and onDraw reads it on every frame.
     */
    public float ratio;
    public BallRateView(Context context) {
        this(context, null, 0);
    }
    public BallRateView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }
    public BallRateView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        new LinkedHashMap();
        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        this.paint = fillPaint;
        this.ratio = -1.0f;
    }

    // Share of the left value, or -1 when both values are zero.
    public final void setRatio(int left, int right) {
        // Example: left 3 and right 1 give 3 / 4 = 0.75; left 0 and right 5 give 0, which onDraw
        // treats as data but draws no overlay. The both-zero check keeps the 0 / 0 division from
        // running.
        this.ratio = (left == 0 && right == 0) ? -1.0f : left * 1.0f / (left + right) * 1.0f;
        // postInvalidateOnAnimation may be called from any thread and defers onDraw to the next
        // animation frame.
        postInvalidateOnAnimation();
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        if (canvas != null) {
            if (this.ratio == -1.0f) {
                this.paint.setColor(Color.parseColor("#CCCCCC"));
            } else {
                this.paint.setColor(Color.parseColor("#FF6B56"));
            }
            // Corner radii are 2dp turned into pixels by display density, and the background spans
            // the measured size.
            canvas.drawRoundRect(0.0f, 0.0f, getMeasuredWidth(), getMeasuredHeight(), getContext().getResources().getDisplayMetrics().density * 2, getContext().getResources().getDisplayMetrics().density * 2, this.paint);
            // The strictly positive test skips the overlay both for the -1 sentinel and for a zero
            // share.
            if (this.ratio > 0.0f) {
                this.paint.setColor(Color.parseColor("#6879E7"));
                // Overlay width is ratio times measured width, anchored at x = 0; for example,
                // 0.75 of 400 px is 300 px.
                canvas.drawRoundRect(0.0f, 0.0f, this.ratio * ((float) getMeasuredWidth()), (float) getMeasuredHeight(), getContext().getResources().getDisplayMetrics().density * 2, getContext().getResources().getDisplayMetrics().density * 2, this.paint);
            }
        }
    }
}
