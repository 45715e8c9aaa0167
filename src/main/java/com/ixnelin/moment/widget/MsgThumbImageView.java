/*
 * Loads message thumbnails through Glide and can clip them to a mask drawable, drawn the same way
 * as in MsgImageView. loadImage records the URL in loadPath, sets the mask, then starts a GIF or a
 * bitmap request; the bitmap request falls back to thumbUrl, logs failures and can post a
 * KeepMarker event once the main image is ready. An empty URL goes to loadPlaceholder instead and
 * leaves loadPath unchanged.
 */
package com.ixnelin.moment.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ixnelin.moment.R;
import app.event.KeepMarker;
import app.util2.FileLogKt;

import org.greenrobot.eventbus.EventBus;

/**
 * 以blendDrawable为遮罩绘制图片
 */
public class MsgThumbImageView extends AppCompatImageView {
    /**
     * One SRC_IN paint shared by all instances, used only when a mask is set.
     */
    public static final Paint maskPaint = createMaskPaint();
    public Drawable blendDrawable;
    public String loadPath = null;

    public MsgThumbImageView(Context context) {
        super(context);
    }

    public MsgThumbImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgThumbImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static Paint createMaskPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        return paint;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void setBlendDrawable(@DrawableRes int blendResId) {
        // An id of 0 clears the mask, making onDraw take the plain path.
        blendDrawable = blendResId != 0 ? getResources().getDrawable(blendResId) : null;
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
            canvas.saveLayer(0, 0, width1, height1, null, Canvas.ALL_SAVE_FLAG);

            if (blendDrawable != null) {
                // 在Canvas上画blendDrawable
                blendDrawable.setBounds(0, 0, width, height);
                blendDrawable.draw(canvas);
            }

            // 利用maskPaint,使得新画的bitmap被blendDrawable罩住
            canvas.saveLayer(0, 0, width1, height1, maskPaint, Canvas.ALL_SAVE_FLAG);

            // Drawn into the second layer; the first restore blends it onto the mask through
            // maskPaint, and the second writes the result to the view.
            super.onDraw(canvas);

            canvas.restore();
            // 恢复到saveLayer前的状态
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Case-sensitive substring test anywhere in the URL: "a.gif?x=1" counts, "A.GIF" does not; url
     * must not be null.
     */
    public final boolean isGif(String url) {
        return url.contains(".gif");
    }

    public void loadImage(final String url, String thumbUrl, int width, int height, int blendResId, final boolean postEvent) {
        // A null or empty URL shows the round placeholder under the requested mask and returns
        // before loadPath changes.
        if (TextUtils.isEmpty(url)) {
            loadPlaceholder(R.drawable.message_item_round_bg, blendResId);
            return;
        }

        // Set before the request starts, so getLoadPath gives the requested URL even while loading
        // or after a failure.
        this.loadPath = url;
        setBlendDrawable(blendResId);

        if (isGif(url)) {
            // The application context keeps the request off any activity's lifecycle; GIFs get no
            // thumbUrl fallback, no logging and no event.
            Glide.with(getContext().getApplicationContext()).asGif()
                    .apply(new RequestOptions().centerCrop()
                            .error(R.drawable.shape_r_6_round_white)
                            .placeholder(R.drawable.shape_r_6_round_white))
                    .load(url)
                    .into(this);
        } else {
            // If the main URL fails, the error request loads thumbUrl with the same crop and white
            // round drawables.
            Glide.with(getContext().getApplicationContext()).asBitmap()
                    .apply(new RequestOptions().centerCrop()
                            .error(R.drawable.shape_r_6_round_white)
                            .placeholder(R.drawable.shape_r_6_round_white))
                    .load(url)
                    .error(Glide.with(getContext().getApplicationContext()).asBitmap()
                            .apply(new RequestOptions().centerCrop().centerCrop()
                                    .error(R.drawable.shape_r_6_round_white)
                                    .placeholder(R.drawable.shape_r_6_round_white))
                            .load(thumbUrl))
                    .listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // Returning false leaves the failure unhandled, so Glide goes on to the error
                    // request and error drawable.
                    FileLogKt.writeLogAsync("图片加载异常 : " + e.getMessage() + "  error URL: " + model, System.currentTimeMillis());
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // This listener belongs to the main request, so the event follows only the
                    // main URL, not thumbUrl; returning false still lets Glide set the bitmap.
                    if (postEvent) {
                        EventBus.getDefault().post(new KeepMarker());
                    }
                    return false;
                }
            })
                    .into(this);
        }
    }

    public void loadPlaceholder(@DrawableRes int placeholderResId, @DrawableRes int blendResId) {
        setBlendDrawable(blendResId);

        Glide.with(getContext().getApplicationContext()).load(placeholderResId).into(this);
    }

    /**
     * The last non-empty URL given to loadImage, or null if there has been none.
     */
    public String getLoadPath() {
        return loadPath;
    }
}
