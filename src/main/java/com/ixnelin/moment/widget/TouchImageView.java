/*
 * Keeps one Matrix that maps the drawable onto the view. fitImage resets it to a centred fit when
 * the drawable or the view size changes. Pinches post scales about their focus point, and
 * single-finger moves post translations. zoom tracks the scale relative to the fitted size. The
 * fitted flag stops a fit from repeating until the next drawable or size change.
 */
package com.ixnelin.moment.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image that fits the view at first (centred) and then follows the fingers: two fingers zoom
 * (1x to 5x of the fitted size), one finger drags.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 5f;

    private final Matrix imageMatrix = new Matrix();
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    private boolean fitted;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // zoom is clamped to 1..5 and the applied factor is recomputed from the clamp. At
                // zoom 4.5, a raw factor of 1.5 gives next = 5 and factor = 5 / 4.5 ≈ 1.11, so the
                // accumulated matrix stays within the limits.
                float next = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
                factor = next / zoom;
                zoom = next;
                // Scaling about the focus point keeps the point between the fingers fixed on
                // screen.
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // fitted is cleared so the new drawable gets fitted. If the view has no size yet, fitImage
        // returns early and onSizeChanged fits the drawable later.
        fitted = false;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitted = false;
        fitImage();
    }

    /** Scales the image to fit the view and centres it. */
    private void fitImage() {
        // fitImage returns without fitting when there is nothing to measure: no drawable, a view
        // not yet laid out, or a drawable with no intrinsic size.
        Drawable drawable = getDrawable();
        // imageMatrix is still null when the super constructor sets an android:src.
        if (imageMatrix == null || fitted || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // The smaller ratio fits the whole image. A 1000 x 500 drawable in a 400 x 400 view gives
        // scale min(0.4, 0.8) = 0.4, so the image is 400 x 200. The translation then moves it down
        // by (400 - 200) / 2 = 100 to centre it.
        float scale = Math.min(getWidth() / dw, getHeight() / dh);
        // reset drops any earlier pinch or drag before the fit is applied.
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
        zoom = 1f;
        fitted = true;
        setImageMatrix(imageMatrix);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each event goes to the scale detector first, so isInProgress below already reflects this
        // event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags are skipped during a pinch or with several fingers down, but last is still
                // updated so the next drag step does not jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(imageMatrix);
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays takes over the drag.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(index), event.getY(index));
                break;
            default:
                break;
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }
}
