/*
 * The bars sit at 0–1, 2–3 and 4–5 bar widths, leaving one-width gaps between them. Each one's top
 * is the absolute value of amplitude times a sine of the shared phase plus its own offset. Each
 * onDraw schedules the next animation frame and then advances the phase, so the view animates
 * itself. Its width is five bar widths, and its height is the size from the parent's spec.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;

/**
 * Three rounded bars whose tops keep moving, redrawn on every animation frame.
 */
public final class AnchorLiveView extends View {
    /**
     * Grows by 0.0005 per frame. onDraw adds an offset, takes the result mod 90, converts it with
     * toDegrees and passes it to sin.
     */
    public float phase;
    /**
     * Set in onSizeChanged to three quarters of the height. Because each top is abs(amplitude ×
     * sin), it lies between 0 and amplitude, so a bar is never shorter than a quarter of the view:
     * at a height of 40 px, amplitude is 30 and each bar is at least 10 px tall.
     */
    public float amplitude;
    /**
     * Two density-independent pixels; at density 3 that is 6 px, so the view is 30 px wide.
     */
    public float barWidth;
    public final Paint barPaint;

    @Override
    public void onDraw(Canvas canvas) {
        // Each bar's top follows a sine of the shared phase with its own offset
        canvas.drawRoundRect(0.0F, Math.abs(amplitude * (float) Math.sin(Math.toDegrees((phase + 15.0) % 90))),
                barWidth, getMeasuredHeight(), 5.0F, 5.0F, barPaint);
        float rightTop = amplitude * (float) Math.sin(Math.toDegrees((phase + 45.0) % 90));
        canvas.drawRoundRect(barWidth * 4.0F, Math.abs(rightTop), barWidth * 5.0F, getMeasuredHeight(), 5.0F, 5.0F,
                barPaint);
        float middleTop = amplitude * (float) Math.sin(Math.toDegrees((phase + 30.0) % 90));
        canvas.drawRoundRect(barWidth * 2.0F, Math.abs(middleTop), barWidth * 3.0F, getMeasuredHeight(), 5.0F, 5.0F,
                barPaint);
        // Requests the next frame before advancing the phase; the redraw then uses the updated
        // value.
        postInvalidateOnAnimation();
        phase += 0.0005F;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: a barWidth of 5.25 gives
        // 26.25 + 0.5, which truncates to 26.
        setMeasuredDimension((int) (barWidth * 5 + 0.5F), View.MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        amplitude = h / 4.0F * 3;
    }

    public AnchorLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new LinkedHashMap<>();
        barWidth = context.getResources().getDisplayMetrics().density * 2;
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#CB8656"));
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setAntiAlias(true);
        barPaint = paint;
    }

    public AnchorLiveView(Context context) {
        this(context, null, 0);
    }

    public AnchorLiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
