/*
 * Draws four PIN dots in a centered row. setInputText stores the entered text and schedules a
 * redraw; onDraw fills the first text-length dots in blue and outlines the rest in gray, or fills
 * all four in red when mode is not 0.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NumberCountView extends View {


    public final Paint paint;


    /**
     * Gap between neighboring dots (19dp); dotRadius is 6dp, with sizes converted through the
     * display density.
     */
    public float dotSpacing;


    public float dotRadius;

    public String inputText;

    /**
     * 0 draws entry progress from inputText; any other value fills every dot with the red color.
     */
    public int mode=0;

    public NumberCountView(@NotNull Context context) {
        this(context, (AttributeSet)null, 0);
    }

    public NumberCountView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberCountView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint  = new Paint();
        this.paint.setColor(Color.parseColor("#AFB3BB"));
        this.paint.setStyle(Paint.Style.STROKE);
        this.dotSpacing = context.getResources().getDisplayMetrics().density * 19.0F;
        this.dotRadius = context.getResources().getDisplayMetrics().density * 6.0F;
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 0.5F);
    }

    @Override
    public void onDraw(@NotNull Canvas canvas) {
        float centerX = (float)this.getMeasuredWidth() / 2.0F;
        float centerY = (float)this.getMeasuredHeight() / 2.0F;
        // Four dots span 8·dotRadius plus 3 gaps, so half of that is subtracted from the center.
        // At density 2, radius 12, spacing 38 and centerX 200: startX = 200 − 48 − 57 = 95, the
        // dot centers fall at 107, 169, 231 and 293, and the row spans 95..305 around 200.
        float startX = centerX - (this.dotRadius) * 2 * 2 - this.dotSpacing * 1.5F;

        for (int i = 0; i <= 3; i++) {
            if (mode == 0){
                if (TextUtils.isEmpty(inputText)) {
                    this.paint.setColor(Color.parseColor("#AFB3BB"));   // 空心
                    this.paint.setStyle(Paint.Style.STROKE);
                } else {
                    // A dot is filled when its index is below the text length, so "12" fills dots
                    // 0 and 1; text longer than four still fills only four.
                    if (inputText.length()>i) {
                        this.paint.setColor(Color.parseColor("#4398FF"));
                        this.paint.setStyle(Paint.Style.FILL);
                    }else {
                        this.paint.setColor(Color.parseColor("#AFB3BB"));   // 空心
                        this.paint.setStyle(Paint.Style.STROKE);
                    }

                }
            }else {
                this.paint.setColor(Color.parseColor("#F73F5D"));
                this.paint.setStyle(Paint.Style.FILL);
            }

            // The drawn radius is 0.5dp less than dotRadius, so each circle with its 0.5dp stroke
            // stays inside its 2·dotRadius slot.
            canvas.drawCircle(startX + this.dotRadius + (float)(this.dotRadius * 2 * i) + this.dotSpacing * (float)i, centerY, this.dotRadius - getContext().getResources().getDisplayMetrics().density * 0.5F, this.paint);
        }
    }

    public final void setInputText(@NotNull String ch) {
        this.inputText = ch;
        // Redraws on the next animation frame and can be called off the UI thread.
        this.postInvalidateOnAnimation();
    }
}
