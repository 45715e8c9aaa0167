/*
 * A view that prepares a filled, anti-aliased paint in one fixed color but draws nothing with it,
 * so it takes only its layout space and any background.
 */
package com.ixnelin.moment.widget.recordWave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BezierView extends View {
  
  public final Paint paint;
  
  public BezierView(@NotNull Context context) {
    this(context, null, 0);
  }
  
  public BezierView(@NotNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }
  
  public BezierView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.paint = new Paint();
    this.paint.setStyle(Paint.Style.FILL);
    this.paint.setColor(Color.parseColor("#25D4D0"));
    this.paint.setDither(true);
    this.paint.setAntiAlias(true);
  }
  
  /**
   * The paint is built in the constructor, but nothing reads it here.
   */
  @Override
  public void onDraw(@NotNull Canvas canvas) {
    // 目前不绘制任何内容
  }
  
  

}
