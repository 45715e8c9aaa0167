/*
 * Draws a round indicator light: a thin grey ring just inside the view's edge and a filled inner
 * disc whose color callers set through setInternalColor. onDraw reuses the single paint for both
 * passes, resetting color and style before each one, so the ring is always stroked and the disc
 * always filled. Both radii come from the measured width only, so a non-square view keeps round
 * shapes sized by its width.
 */
package com.ixnelin.moment.widget.match;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixnelin.moment.R;

import androidx.core.content.ContextCompat;

/**
 * 圆形指示灯 view：外圈描边，内圈填充可设置的颜色
 */
public final class BasketLightView extends View {
  
  public final Paint paint;
  
  public int internalColor;
  
  public BasketLightView(@NonNull Context context) {
    this(context, null, 0);
  }
  
  public BasketLightView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }
  
  public BasketLightView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    
    Paint mPaint = new Paint();
    mPaint.setAntiAlias(true);
    mPaint.setDither(true);
    
    paint = mPaint;
  
    // The disc starts in the same grey as the ring until a color is set.
    internalColor = Color.parseColor("#D9D9D9");
  }
  
  @Override
  public void onDraw(@Nullable Canvas canvas) {
    paint.setColor(ContextCompat.getColor(getContext(), R.color.color_d9d9d9));
    paint.setStyle(Paint.Style.STROKE);
    // The stroke is 1dp wide, and the ring radius subtracts half of that, so the stroke stays
    // inside the bounds; e.g. width 48px at density 2 gives a 2px stroke, ring radius 23px and
    // disc radius 16px.
    paint.setStrokeWidth(getContext().getResources().getDisplayMetrics().density * 1f);
    if (canvas != null) {
      canvas.drawCircle(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f,
          (getMeasuredWidth() / 2f - getContext().getResources().getDisplayMetrics().density * 0.5f), paint);
    }
    
    paint.setColor(internalColor);
    paint.setStyle(Paint.Style.FILL);
    if (canvas != null) {
      canvas.drawCircle(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f, getMeasuredWidth() / 3f,
          paint);
    }
  }
  
  public final void setInternalColor(int color) {
    this.internalColor = color;
    // Schedules a redraw on the next animation frame so the new color appears without a layout
    // pass.
    postInvalidateOnAnimation();
  }
}
