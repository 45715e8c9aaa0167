/*
 * Draws a two-sided comparison bar: a gray rounded background with a red part growing left from
 * the center and a blue part growing right. setProgress turns two values into ratios between 0 and
 * 1 and requests a redraw; onDraw sizes each part as its ratio of half the width.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PKProgressView2 extends View {
    public Paint paint;
    public RectF rect;
    public Path path;

    public final int backgroundColor = Color.parseColor("#F6F6F6");

    public int leftColor = Color.parseColor("#DF4655");
    public int rightColor = Color.parseColor("#4787F0");
    public double leftRatio = 0.0;
    public double rightRatio = 0.0;

    /**
     * Corner radii as x,y pairs for top-left, top-right, bottom-right and bottom-left: the left
     * part rounds its outer left corners by 10px and the right part its outer right corners.
     */
    public final float[] leftRadii = new float[]{10, 10, 0, 0, 0, 0, 10, 10};
    public final float[] rightRadii = new float[]{0, 0, 10, 10, 10, 10, 0, 0};

    public PKProgressView2(Context context) {
        super(context);
        init();
    }

    public PKProgressView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PKProgressView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new RectF();
        path = new Path();

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * With d true the two values are used as ratios directly and clamped to 0..1. With d false
     * they become shares of their sum: 3 and 1 give 0.75 and 0.25; a right value of 0 gives 1 and
     * 0 if the left is above 0, and 0 and 0 if both are 0.
     */
    public void setProgress(boolean d, double leftNum, double rightNum) {
        if (leftNum < 0) leftNum = 0;
        if (rightNum < 0) rightNum = 0;

        if (d) {
            this.leftRatio = leftNum;
            this.rightRatio = rightNum;
        } else {
            if (rightNum == 0) {
                if (leftNum == 0) {
                    this.leftRatio = 0;
                    this.rightRatio = 0;
                }
                if (leftNum > 0) {
                    this.leftRatio = 1;
                    this.rightRatio = 0;
                }
            } else {
                this.leftRatio = leftNum / (leftNum + rightNum);
                this.rightRatio = 1 - this.leftRatio;
            }
        }

        if (this.leftRatio > 1) this.leftRatio = 1;
        if (this.rightRatio > 1) this.rightRatio = 1;

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int halfWidth = width / 2;
        int height = getHeight();

        rect.set(0, 0, width, height);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, 40.0F, 40.0F, paint);

        if (leftRatio > 0) {
            // The left part ends at the center and reaches halfWidth·ratio to the left, truncated
            // to whole pixels. At width 400 and ratio 0.75 it spans 50..200; a ratio of 0.25 on
            // the right spans 200..250.
            rect.set(halfWidth - (int)(halfWidth * leftRatio), 0, halfWidth, height);
            path.reset();
            path.addRoundRect(rect, leftRadii, Path.Direction.CW);
            paint.setColor(leftColor);
            canvas.drawPath(path, paint);
        }
        // A zero ratio draws no part, leaving the background visible on that side.
        if (rightRatio > 0) {
            rect.set(halfWidth, 0, halfWidth + (int)(halfWidth * rightRatio), height);
            path.reset();
            path.addRoundRect(rect, rightRadii, Path.Direction.CW);
            paint.setColor(rightColor);
            canvas.drawPath(path, paint);
        }
    }
}
