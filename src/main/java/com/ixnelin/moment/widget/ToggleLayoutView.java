/*
 * Draws a pill-shaped track, blue when selected and grey otherwise, with a white knob at the right
 * or left end, and redraws whenever the selected state is set.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** On/off switch of a settings row: the selected state is "on"; the screen toggles it on click. */
public class ToggleLayoutView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ToggleLayoutView(Context context) {
        this(context, null);
    }

    public ToggleLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the 44 x 24 dp default unless the parent gives an exact size or a
        // smaller AT_MOST cap. At density 2 the default is 88 x 48 px.
        setMeasuredDimension(resolveSize((int) (44 * density), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // invalidate makes onDraw pick up the new colour and knob side.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the height, which rounds the track ends. The knob centre sits r from either
        // edge, and its radius is r minus 2 dp, leaving a margin inside the track.
        float w = getWidth(), h = getHeight(), r = h / 2f;
        paint.setColor(isSelected() ? Color.parseColor("#3364E5") : Color.parseColor("#DDDDDD"));
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(isSelected() ? w - r : r, r, r - 2 * getResources().getDisplayMetrics().density, paint);
    }
}
