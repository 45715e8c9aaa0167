/*
 * Forces this LinearLayout's height to a fixed fraction of the width it is offered, so it keeps
 * one aspect ratio at any width.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;

public final class ProportionLinearLayout extends LinearLayout {
 public ProportionLinearLayout(@NonNull Context context) {
  this(context, (AttributeSet)null, 0);
 }

 public ProportionLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
  this(context, attrs, 0);
 }

 public ProportionLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs,
  int defStyle
 ) {
  super(context, attrs, defStyle);
  new LinkedHashMap();
 }

 @Override
 public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
  // This first pass is overwritten by the second call, whose EXACTLY height is the width size
  // times 0.4745098: 1080 px wide gives 512 px, because the int cast drops the .47.
  super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  // height is a fixed proportion of the measured width
  super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)((float)MeasureSpec.getSize(widthMeasureSpec) * 0.4745098F), 1073741824));
 }
}
