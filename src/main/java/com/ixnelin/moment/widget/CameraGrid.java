/*
 * Overlay that draws a rule-of-thirds grid, two vertical and two horizontal semi-transparent white
 * lines, while showGrid is true. On each draw of a view taller than it is wide, it also stores the
 * difference between height and width in topWidth.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CameraGrid extends View {

    public Paint gridPaint;

    /**
     * With 1080 × 1920 this becomes 840. Nothing resets it once the view is no longer taller than
     * wide, so it keeps its last value.
     */
    public int topWidth = 0;// 正方形的高比剩余的高少多

    public int getTopWidth() {
        return topWidth;
    }

    public boolean showGrid = true;

    /**
     * Doesn't invalidate, so the change appears on the next draw.
     */
    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public CameraGrid(Context context) {
        this(context, null);
    }


    public CameraGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * 初始化画笔
     */
    public final void initPaint() {
        gridPaint = new Paint();
        gridPaint.setColor(Color.WHITE);// 不透明
        // Set after setColor, because setColor also replaces the alpha channel.
        gridPaint.setAlpha(120);// 半透明
        gridPaint.setStrokeWidth(1);// 宽度
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        if (width < height) {
            topWidth = height - width;
        }
        if (showGrid) {
            // Integer division happens before the float conversion, so a width of 1000 gives 333,
            // not 333.33.
            float startX = width / 3;
            canvas.drawLine(startX, 0, startX, height, gridPaint);
            startX = (width * 2) / 3;
            canvas.drawLine(startX, 0, startX, height, gridPaint);

            float startY = height / 3;
            canvas.drawLine(0, startY, width, startY, gridPaint);
            startY = (height * 2) / 3;
            canvas.drawLine(0, startY, width, startY, gridPaint);
        }
    }

}
