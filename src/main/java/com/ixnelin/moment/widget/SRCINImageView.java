/*
 * Draws the image view's drawable stretched over the whole view, then erases a band 8dp tall along
 * the bottom edge whose ends curve into quarter circles at the bottom corners. Each cut piece is
 * drawn with fillPaint in its own layer and merged back through clearPaint's DST_OUT, removing the
 * image where the piece is opaque. An outer layer holds it all, so only the image is erased.
 */
package com.ixnelin.moment.widget;

import android.annotation.SuppressLint;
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

public final class SRCINImageView extends AppCompatImageView{
    public final Paint fillPaint;
    public final Paint clearPaint;

    public SRCINImageView(@NonNull Context context) {
        this(context, (AttributeSet)null, 0);
    }

    public SRCINImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SRCINImageView(@NonNull Context context, @Nullable AttributeSet attrs,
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
    @SuppressLint("DrawAllocation")
    public void onDraw(@Nullable Canvas canvas) {
        // onDraw never calls super, so the scale type and image matrix are not applied and the
        // drawable is stretched to the measured size. With no drawable, nothing is drawn.
        Drawable background = getDrawable();
        if(background!=null){
            if (canvas != null) {
                canvas.saveLayer(0.0F, 0.0F, (float) this.getMeasuredWidth(), (float) this.getMeasuredHeight(),
                        (Paint)null);
            }

            background.setBounds(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
            if (canvas != null) {
                background.draw(canvas);

                // cut an 8dp strip with rounded ends out of the bottom edge
                canvas.saveLayer(8 * this.getContext().getResources().getDisplayMetrics().density, this.getMeasuredHeight() - 8 * this.getContext().getResources().getDisplayMetrics().density,
                        (float)this.getMeasuredWidth() - 8 * this.getContext().getResources().getDisplayMetrics().density, (float)this.getMeasuredHeight(), this.clearPaint);
                // The middle of the band runs from 8dp in from each side over the bottom 8dp. At
                // density 2, a 200x100 px view gives x 16..184 and y 84..100.
                canvas.drawRect(8 * this.getContext().getResources().getDisplayMetrics().density, this.getMeasuredHeight() - 8 * this.getContext().getResources().getDisplayMetrics().density,
                        (float)this.getMeasuredWidth() - 8 * this.getContext().getResources().getDisplayMetrics().density, (float)this.getMeasuredHeight(), this.fillPaint);
                canvas.restore();

                canvas.saveLayer(0F, this.getMeasuredHeight() - 8 * this.getContext().getResources().getDisplayMetrics().density, 8 * this.getContext().getResources().getDisplayMetrics().density, this.getMeasuredHeight(), this.clearPaint);
                // The oval is a circle of radius 8dp centred on (8dp, height). Sweeping -180 from
                // -90 takes its left half, and the layer bounds keep only the upper-left quarter,
                // so the band's left end curves from its top down to the bottom-left corner.
                canvas.drawArc(0F, this.getMeasuredHeight() - 8 * this.getContext().getResources().getDisplayMetrics().density, 8 * 2 * this.getContext().getResources().getDisplayMetrics().density, this.getMeasuredHeight() + 8 * this.getContext().getResources().getDisplayMetrics().density, -90F, -180F, true, fillPaint);
                canvas.restore();

                canvas.saveLayer((float) this.getMeasuredWidth() - 8 * this.getContext().getResources().getDisplayMetrics().density, this.getMeasuredHeight() - 8 * this.getContext().getResources().getDisplayMetrics().density,
                        (float)this.getMeasuredWidth(), (float)this.getMeasuredHeight(), this.clearPaint);
                // This mirrors the left end: a circle centred at (width - 8dp, height), whose
                // right half comes from the 180 sweep, cropped by the layer to the quarter that
                // meets the bottom-right corner.
                canvas.drawArc((float) this.getMeasuredWidth() - 8 * 2 * this.getContext().getResources().getDisplayMetrics().density, this.getMeasuredHeight() - 8 * this.getContext().getResources().getDisplayMetrics().density, (float) this.getMeasuredWidth(), this.getMeasuredHeight() + 8 * this.getContext().getResources().getDisplayMetrics().density, -90F, 180F, true, fillPaint);
                canvas.restore();

                // Closes the outer layer and puts the cut image onto the view, so the hole shows
                // whatever was drawn beneath it.
                canvas.restore();
            }
        }
    }

    /**
     * Left empty with no super call, so a drawable asking to be redrawn does not invalidate this
     * view through this method.
     */
    @Override
    public void invalidateDrawable(@NonNull Drawable dr) {

    }
}
