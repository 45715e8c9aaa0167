/*
 * Draws evenly spaced rounded vertical bars centered across the width and redraws on every frame
 * while moving the whole view up and down along a sine curve. onSizeChanged computes the bar count
 * and left offset that onDraw reads, so no bars are drawn before a size is known.
 */
package com.ixnelin.moment.widget.recordWave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixnelin.moment.R;

import app.util2.Utils;

import androidx.core.content.ContextCompat;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RecordWaveView extends View {
  
  public int barCount;
  
  public float offsetX;
  
  public double phase;
  
  public final Paint paint;
  
  public final float barSpacing;
  
  public RecordWaveView(@NotNull Context context) {
    this(context, null, 0);
  }
  
  public RecordWaveView(@NotNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }
  
  public RecordWaveView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    Paint mPaint = new Paint();
    mPaint.setDither(true);
    mPaint.setAntiAlias(true);
    mPaint.setStyle(Paint.Style.FILL);
    mPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimeBlue));
    this.paint = mPaint;
  
    this.barSpacing = Utils.Companion.dpToPx(context, 3f);
  }
  
  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Slots are 3dp wide; e.g. w=300px at density 3 gives 9px slots, 33 slots and an offset of
    // (300-297)/2=1.5px.
    this.barCount = (int) Math.floor(w / Utils.Companion.dpToPx(this.getContext(), 3f));
    this.offsetX = (w - this.barCount * this.barSpacing) / 2f;
  }
  
  @Override
  public void onDraw(@NotNull Canvas canvas) {
    IntRange range = RangesKt.until(0, this.barCount);
    for (final int i : range) {
      // Only every third slot gets a bar, leaving two empty slots between bars; odd indices such
      // as 3 and 9 are inset top and bottom by the view's current Y, so they shrink as the view
      // moves down.
      if (i % 3 == 0) {
        canvas.drawRoundRect(this.offsetX + this.barSpacing * i, i % 2 * this.getY(), this.offsetX + this.barSpacing * (i + 1),
            getMeasuredHeight() - i % 2 * this.getY(), 10f, 10f, this.paint);
      }
    }
    
    // 每帧相位加 3 度，按正弦移动 view 的 Y 位置并持续重绘
    this.postInvalidateOnAnimation();
    // The phase grows without bound, but |sin| repeats every 180 degrees, so one bob takes 60
    // frames and Y stays between 0 and a quarter of the height.
    this.phase = this.phase + (double) 3;
    this.setY((float) (this.getMeasuredHeight() / 4f * Math.abs((Math.sin(Math.toRadians(this.phase))))));
  }
  
}
