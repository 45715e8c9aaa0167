/*
 * Paints a strip exactly 46dp tall in one color, with a hole where a drawable resource is opaque.
 * The constructor picks the color: the theme's colorPrimary, unless styleable attribute index 0
 * overrides it. onDraw draws the drawable in one layer, then fills a second layer and merges it
 * back through SRC_OUT, so the fill remains only outside the drawable's shape.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixnelin.moment.R;

import java.util.LinkedHashMap;

public final class RoundTopView extends View {
 public final Drawable shapeDrawable;
 public final Paint clearPaint;
 public int fillColor;
 public final Paint fillPaint;

 public RoundTopView(@NonNull Context context) {
  this(context, (AttributeSet)null, 0);
 }

 public RoundTopView(@NonNull Context context, @Nullable AttributeSet attrs) {
  this(context, attrs, 0);
 }

 public RoundTopView(@NonNull Context context, @Nullable AttributeSet attrs,
  int defStyle
 ) {
  super(context, attrs, defStyle);
  new LinkedHashMap();
  this.fillColor = ContextCompat.getColor(context, R.color.colorPrimary);
  Paint p1 = new Paint();
  p1.setColor(this.fillColor);
  p1.setDither(true);
  p1.setAntiAlias(true);
  this.fillPaint = p1;
  TypedArray typeArray =  context.obtainStyledAttributes(attrs, R.styleable.RoundTopView);
  this.fillColor = typeArray.getColor(0, this.fillColor);
  typeArray.recycle();
  // fillPaint was built before the attributes were read, so it must be recolored with the styled
  // value.
  this.fillPaint.setColor(this.fillColor);
  Paint p2 = new Paint();
  p2.setDither(true);
  p2.setAntiAlias(true);
  p2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
  this.clearPaint = p2;
  // May be null; onDraw then skips the shape and the whole view gets the fill color.
  this.shapeDrawable = ContextCompat.getDrawable(context, R.drawable.shape_top_r_23_transparent);

 }

 @Override
 public void onDraw(@Nullable Canvas canvas) {
  if (canvas != null) {
   //获取画布,并创建一个图层
   canvas.saveLayer(0.0F, 0.0F, (float)getMeasuredWidth(), (float)getMeasuredHeight(),
    (Paint)null);
   //设置圆角样式
   if (this.shapeDrawable != null) {
    this.shapeDrawable.setBounds(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
    this.shapeDrawable.draw(canvas);
   }
   //创建一个离屏区域,填充镂空矩形
   canvas.saveLayer(0.0F, 0.0F, (float)getMeasuredWidth(), (float)getMeasuredHeight(), this.clearPaint);
   // Because clearPaint carries SRC_OUT, the first restore keeps this fill only where the drawn
   // shape is transparent and clears the pixels where the shape is opaque. The second restore puts
   // the result onto the view.
   canvas.drawRect(0.0F, 0.0F, (float)getMeasuredWidth(), (float)getMeasuredHeight(), this.fillPaint);
   canvas.restore();
   canvas.restore();
  }
 }

 /**
  * The incoming height spec is ignored: 46dp becomes an EXACTLY spec in pixels, so a density of 3
  * gives 138 px.
  */
 @Override
 public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
  // fixed height of 46dp
  super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)(46 * (this.getResources().getDisplayMetrics()).density), 1073741824));
 }
}
