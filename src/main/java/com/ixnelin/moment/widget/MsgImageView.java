/*
 * An ImageView that can clip its image to the shape of blendDrawable: onDraw paints the mask in
 * one offscreen layer, then draws the image in a second layer composited with SRC_IN, so only
 * pixels under the mask remain. With no mask it draws as a plain image view.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * 以blendDrawable为遮罩绘制图片
 */
public class MsgImageView extends AppCompatImageView {
    /**
     * Shared by all instances; SRC_IN keeps the upper layer only where the mask below has alpha.
     */
    public static final Paint maskPaint = createMaskPaint();
    public Drawable blendDrawable;
    public String loadPath = null;

    public MsgImageView(Context context) {
        super(context);
    }

    public MsgImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static Paint createMaskPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        return paint;
    }

    private void setBlendDrawable(@DrawableRes int blendResId) {
        blendDrawable = blendResId != 0 ? getResources().getDrawable(blendResId) : null;
    }

    public String getLoadPath() {
        return loadPath;
    }

    @Override
    public boolean isOpaque() {
        // 确保背景透明可见
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (blendDrawable != null) {
            int width = getWidth();
            int height = getHeight();
            final float width1 = width;
            final float height1 = height;
            // The first layer holds the mask at the view's full size.
            canvas.saveLayer(0, 0, width1, height1, null, Canvas.ALL_SAVE_FLAG);

            if (blendDrawable != null) {
                // 在Canvas上画blendDrawable
                blendDrawable.setBounds(0, 0, width, height);
                blendDrawable.draw(canvas);
            }

            // 利用maskPaint,使得新画的bitmap被blendDrawable罩住
            canvas.saveLayer(0, 0, width1, height1, maskPaint, Canvas.ALL_SAVE_FLAG);

            // The first restore blends this image layer onto the mask through maskPaint and the
            // second puts the result on the view; the two restores must stay paired with the two
            // saveLayer calls.
            super.onDraw(canvas);

            canvas.restore();
            // 恢复到saveLayer前的状态
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
