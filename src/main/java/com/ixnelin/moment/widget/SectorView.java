/*
 * Draws a download overlay: a rounded background, a centred download icon before progress starts,
 * and a white pie wedge that grows with progress. setProgress maps a 0–1 fraction to the wedge
 * angle. At 1 or more it marks the file as present, after which onDraw draws nothing. setFileExist
 * sets that state directly.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixnelin.moment.R;

import app.util2.Utils;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SectorView extends View {

    public boolean fileExists;
    /**
     * The background and the wedge share this paint, so onDraw sets its colour before each use.
     */
    public final Paint paint;
    public float sweepAngle;
    public Bitmap icon;

    public SectorView(Context context) {
        this(context, null, 0, 6, null);
    }

    public SectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public SectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new LinkedHashMap<>();
        Paint paint = new Paint();
        this.paint = paint;
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#4d000000"));
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_file_down);
        this.icon = iconBitmap;
    }

    public SectorView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (this.fileExists) {
            return;
        }
        this.paint.setColor(Color.parseColor("#4d000000"));
        if (canvas != null) {
            float w = getMeasuredWidth();
            float h = getMeasuredHeight();
            Context context = getContext();
            // Both corner radii are 2dp.
            float dpToPx = Utils.Companion.dpToPx(context, 2f);
            Context context2 = getContext();
            canvas.drawRoundRect(0f, 0f, w, h, dpToPx, Utils.Companion.dpToPx(context2, 2f), this.paint);
        }
        // The icon appears only while sweepAngle is exactly 0, meaning before any progress has
        // been set or after completion resets it.
        if (this.sweepAngle == 0.0f) {
            Bitmap bitmap = this.icon;
            if (bitmap != null && canvas != null) {
                canvas.drawBitmap(bitmap, (getMeasuredWidth() - bitmap.getWidth()) / 2.0f, (getMeasuredHeight() - bitmap.getHeight()) / 2.0f, null);
            }
        }
        this.paint.setColor(-1);
        if (canvas != null) {
            // The wedge is bounded by a 20dp square centred in the view. drawArc starts at 0
            // degrees, the 3 o'clock position, and with useCenter true it fills a pie slice rather
            // than an arc line.
            float measuredWidth = (getMeasuredWidth() / 2.0f) - Utils.Companion.dpToPx(getContext(), 10f);
            float measuredHeight = (getMeasuredHeight() / 2.0f) - Utils.Companion.dpToPx(getContext(), 10f);
            float measuredWidth2 = (getMeasuredWidth() / 2.0f) + Utils.Companion.dpToPx(getContext(), 10f);
            float measuredHeight2 = (getMeasuredHeight() / 2.0f) + Utils.Companion.dpToPx(getContext(), 10f);
            Paint paint = this.paint;
            canvas.drawArc(measuredWidth, measuredHeight, measuredWidth2, measuredHeight2, 0.0f, this.sweepAngle, true, paint);
        }
    }

    public final void setFileExist(boolean exists) {
        this.fileExists = exists;
        postInvalidateOnAnimation();
    }

    public final void setProgress(float progress) {
        // Example: progress 0.25 gives a 90-degree wedge. Progress of 1.0 or more instead sets
        // fileExists and zeroes the angle, so the next draw returns early and the overlay
        // disappears.
        this.sweepAngle = 360 * progress;
        if (progress >= 1.0f) {
            this.fileExists = true;
            this.sweepAngle = 0.0f;
        }
        // postInvalidate lets progress updates arrive from a non-UI thread.
        postInvalidate();
    }
}
