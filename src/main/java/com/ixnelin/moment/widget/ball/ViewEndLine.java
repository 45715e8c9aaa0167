/*
 * Draws a thin vertical divider down the right edge, with an optional label centred on that edge
 * near the top. The constructor reads the label and the line's top offset from the ViewEndLine
 * attributes and fixes the text size at 11dp. onDraw paints the divider and the label with one
 * shared paint, setting its colour before each use.
 */
package com.ixnelin.moment.widget.ball;

import com.ixnelin.moment.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;


import java.util.LinkedHashMap;

public final class ViewEndLine extends View {
    /**
     * Display density, used to turn dp values into pixels.
     */
    public float density;
    /**
     * Y coordinate in pixels where the divider starts; it defaults to 0, the top of the view.
     */
    public float lineTop;
    public String text;
    public final Paint paint;
    public ViewEndLine(Context context) {
        this(context, null, 0);
    }

    public ViewEndLine(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ViewEndLine(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray obtainStyledAttributes;
        new LinkedHashMap();
        this.paint = new Paint();
        this.density = context.getResources().getDisplayMetrics().density;
        // 0 is a fully transparent background, so only what onDraw paints shows.
        setBackgroundColor(0);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setColor(Color.parseColor("#19dadada"));
        obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.ViewEndLine);
        // Attribute index 1 is a dimension that getDimension already returns in pixels, and index
        // 0 is the label.
        this.lineTop = obtainStyledAttributes.getDimension(1, 0.0f);
        this.text = obtainStyledAttributes.getString(0);
        obtainStyledAttributes.recycle();
        this.paint.setTextSize(11 * this.density);
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        // The colour is reset on every draw because the label step below leaves the paint in the
        // text colour.
        this.paint.setColor(Color.parseColor("#19dadada"));
        if (canvas != null) {
            // The divider is one dp wide, flush with the right edge, and runs from lineTop to the
            // bottom.
            canvas.drawRect(((float) getMeasuredWidth()) - this.density, this.lineTop, (float) getMeasuredWidth(), (float) getMeasuredHeight(), this.paint);
        }
        this.paint.setColor(Color.parseColor("#555555"));
        String label = this.text;
        if (label != null) {
            float measureText = this.paint.measureText(label);
            if (canvas != null) {
                String drawnLabel = this.text;
                // With the default left alignment, x = width - textWidth / 2 puts the label's
                // centre on the right edge. The baseline 10dp - (ascent + descent) / 2 centres the
                // glyphs on y = 10dp: with density 2, ascent -20 and descent 6 give 20 + 7 = 27.
                canvas.drawText(drawnLabel, ((float) getMeasuredWidth()) - (measureText / 2.0f), (this.density * 10.0f) - ((this.paint.ascent() + this.paint.descent()) / 2.0f), this.paint);
            }
        }
    }
}
