/*
 * Draws a two-value comparison bar that fills from the right edge. setRatio computes the share
 * into ratio and schedules a redraw. onDraw paints the full rounded background, in a distinct
 * colour when ratio is the -1 no-data sentinel, then paints an overlay across ratio of the width
 * that ends at the right edge.
 */
package com.ixnelin.moment.widget.ball;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;

public final class FootBallRateView extends View {
    public final Paint paint;
    /**
     * Stays -1 until setRatio gets at least one non-zero value; after that it is the fraction of
     * the width covered from the right.
     */
    public float ratio;
    public FootBallRateView(Context context) {
        this(context, null, 0);
    }

    public FootBallRateView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }
    public FootBallRateView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        new LinkedHashMap();
        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        this.paint = fillPaint;
        this.ratio = -1.0f;
    }

    // Share of the second value, drawn from the right edge; -1 when both values are zero.
    public final void setRatio(int right, int left) {
        // 1 - right / (right + left) equals left / (right + left), so right 1 and left 3 give 1 -
        // 0.25 = 0.75. When both are zero the expression returns -1 and never divides 0 by 0.
        this.ratio = (right == 0 && left == 0) ? -1.0f : 1.0f - right * 1.0f / (right + left);
        postInvalidateOnAnimation();
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        if (canvas != null) {
            if (this.ratio == -1.0f) {
                this.paint.setColor(Color.parseColor("#CCCCCC"));
            } else {
                this.paint.setColor(Color.parseColor("#6879E7"));
            }
            float measuredWidth = (float) getMeasuredWidth();
            float measuredHeight = (float) getMeasuredHeight();
            // Corner radii below are 2dp in pixels.
            float density = getContext().getResources().getDisplayMetrics().density;

            canvas.drawRoundRect(0.0f, 0.0f, measuredWidth, measuredHeight, density * 2, getContext().getResources().getDisplayMetrics().density * 2, this.paint);
            // Skips the overlay both for the sentinel and for a zero share.
            if (this.ratio > 0.0f) {
                this.paint.setColor(Color.parseColor("#FF6B56"));
                // The left edge is width minus ratio times width: for 400 px and 0.75 the overlay
                // runs from 100 px to 400 px.
                canvas.drawRoundRect(((float) getMeasuredWidth()) - (this.ratio * ((float) getMeasuredWidth())), 0.0f, (float) getMeasuredWidth(), (float) getMeasuredHeight(), getContext().getResources().getDisplayMetrics().density * 2, getContext().getResources().getDisplayMetrics().density * 2, this.paint);
            }
        }
    }
}
