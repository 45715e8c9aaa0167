/*
 * Draws a 20-pixel shadow band across the full width of the view, starting at its vertical middle.
 * The constructor prepares an antialiased fill paint. onSizeChanged gives that paint a vertical
 * gradient placed for the new height, and onDraw fills the band with it, so the fade follows each
 * resize.
 */
package com.ixnelin.moment.widget.ball;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;

public final class ViewFootLayer extends View {
    public final Paint paint;

    public ViewFootLayer(Context context) {
        this(context, null, 0);
    }

    public ViewFootLayer(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ViewFootLayer(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        new LinkedHashMap<>();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            // The band spans the same 20 pixels as the gradient, so the shader covers it exactly;
            // with a height of 300 the band runs from y 150 to 170.
            canvas.drawRect(0.0F, getMeasuredHeight() / 2.0F, getMeasuredWidth(), getMeasuredHeight() / 2.0F + 20, paint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 20px shadow fading out below the vertical middle
        float top = h / 2.0F;
        // Changing the 20-pixel span here needs the same change to the rectangle in onDraw, or the
        // shader and the band drift apart.
        paint.setShader(new LinearGradient(0.0F, top, 0.0F, top + 20.0F, Color.parseColor("#33000000"),
                Color.parseColor("#00000000"), Shader.TileMode.CLAMP));
    }
}
