/*
 * Fills the view with one color resource and erases a band 8dp tall along the bottom edge whose
 * ends curve into quarter circles at the bottom corners. The fill and the cuts share one outer
 * layer. Each cut piece is drawn with fillPaint in its own layer and merged back through
 * clearPaint's DST_OUT, so the fill is removed where the piece is opaque and what lies beneath
 * shows through.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.ixnelin.moment.R;

import java.util.LinkedHashMap;

public final class SRCINView extends AppCompatImageView {
    public final Paint fillPaint;
    public final Paint clearPaint;

    public SRCINView(@NonNull Context context) {
        this(context, (AttributeSet)null, 0);
    }

    public SRCINView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SRCINView(@NonNull Context context, @Nullable AttributeSet attrs,
                          int defStyle
    ) {
        super(context, attrs, defStyle);
        new LinkedHashMap();
        Paint p1 = new Paint();
        p1.setColor(ContextCompat.getColor(context, R.color.colorBlack));
        p1.setDither(true);
        p1.setAntiAlias(true);
        this.fillPaint = p1;
        Paint p2 = new Paint();
        p2.setDither(true);
        p2.setAntiAlias(true);
        p2.setColor(ContextCompat.getColor(context, R.color.colorBlack));
        p2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        clearPaint = p2;

    }

    @Override
    public void onDraw(@Nullable Canvas canvas) {
        if (canvas != null) {
            canvas.saveLayer(0.0F, 0.0F, (float) this.getMeasuredWidth(), (float) this.getMeasuredHeight(),
                    (Paint)null);
            // onDraw never calls super, so an image set on this view is not drawn; only this color
            // is.
            canvas.drawColor(ContextCompat.getColor(getContext(), R.color.color_1e1e20));

            // cut an 8dp strip with rounded ends out of the bottom edge
            canvas.saveLayer(8 * this.getContext().getResources().getDisplayMetrics().density, this.getMeasuredHeight() - 8 * this.getContext().getResources().getDisplayMetrics().density,
                    (float)this.getMeasuredWidth() - 8 * this.getContext().getResources().getDisplayMetrics().density, (float)this.getMeasuredHeight(), this.clearPaint);
            // The middle of the band lies between 8dp from each side, over the bottom 8dp. At
            // density 3, a 300x150 px view gives x 24..276 and y 126..150.
            canvas.drawRect(8 * this.getContext().getResources().getDisplayMetrics().density, this.getMeasuredHeight() - 8 * this.getContext().getResources().getDisplayMetrics().density,
                    (float)this.getMeasuredWidth() - 8 * this.getContext().getResources().getDisplayMetrics().density, (float)this.getMeasuredHeight(), this.fillPaint);
            canvas.restore();

            canvas.saveLayer(0F, this.getMeasuredHeight() - 8 * this.getContext().getResources().getDisplayMetrics().density, 8 * this.getContext().getResources().getDisplayMetrics().density, this.getMeasuredHeight(), this.clearPaint);
            // This is a circle of radius 8dp centred at (8dp, height). The -180 sweep from -90
            // takes its left half, and the layer crops it to the upper-left quarter, which rounds
            // the band's left end down to the corner.
            canvas.drawArc(0F, this.getMeasuredHeight() - 8 * this.getContext().getResources().getDisplayMetrics().density, 8 * 2 * this.getContext().getResources().getDisplayMetrics().density, this.getMeasuredHeight() + 8 * this.getContext().getResources().getDisplayMetrics().density, -90F, -180F, true, fillPaint);
            canvas.restore();

            canvas.saveLayer((float) this.getMeasuredWidth() - 8 * this.getContext().getResources().getDisplayMetrics().density, this.getMeasuredHeight() - 8 * this.getContext().getResources().getDisplayMetrics().density,
                    (float)this.getMeasuredWidth(), (float)this.getMeasuredHeight(), this.clearPaint);
            // The right end works the same way: a circle centred at (width - 8dp, height), whose
            // right half comes from the 180 sweep.
            canvas.drawArc((float) this.getMeasuredWidth() - 8 * 2 * this.getContext().getResources().getDisplayMetrics().density, this.getMeasuredHeight() - 8 * this.getContext().getResources().getDisplayMetrics().density, (float) this.getMeasuredWidth(), this.getMeasuredHeight() + 8 * this.getContext().getResources().getDisplayMetrics().density, -90F, 180F, true, fillPaint);
            canvas.restore();

            // Merges the cut fill onto the view.
            canvas.restore();
        }
    }


    /**
     * Empty with no super call, so drawable invalidation requests trigger no redraw through this
     * method.
     */
    @Override
    public void invalidateDrawable(@NonNull Drawable dr) {

    }
}
