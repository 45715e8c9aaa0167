/*
 * Makes a RelativeLayout square by measuring it with its width spec in both directions, so the
 * height takes the same constraint as the width.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;

public final class RectRelativeView extends RelativeLayout {
 public RectRelativeView(@NonNull Context context) {
  this(context, (AttributeSet)null, 0);
 }

 public RectRelativeView(@NonNull Context context, @Nullable AttributeSet attrs) {
  this(context, attrs, 0);
 }

 public RectRelativeView(@NonNull Context context, @Nullable AttributeSet attrs,
  int defStyle
 ) {
  super(context, attrs, defStyle);
  new LinkedHashMap();
 }

 /**
  * With an EXACTLY width, both sides end up equal. With AT_MOST, the height only gets the same
  * upper limit, so the measured sides can still differ.
  */
 @Override
 public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
  // square: the width spec is used for the height too
  super.onMeasure(widthMeasureSpec, widthMeasureSpec);
 }
}
