/*
 * A labelled icon row: it inflates a fixed layout into itself and fills the icon and text from two
 * XML attributes. Child views are fetched through findCachedView, which keeps each found view in a
 * map keyed by id, so repeated lookups skip the view-tree search.
 */
package com.ixnelin.moment.widget.match;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixnelin.moment.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @description: 足球技术自定义View
 */
@SuppressLint("CustomViewStyleable")
public final class FootStatusDeclarationView extends ConstraintLayout {
  
  public Map<Integer, View> views = new LinkedHashMap<>();
  
  public FootStatusDeclarationView(@NonNull Context context) {
    this(context, null);
  }
  
  public FootStatusDeclarationView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    
    // The attributes are read by index, so slot 0 must be the drawable and slot 1 the string in
    // the ContactTypeVew styleable order.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ContactTypeVew);
    Drawable imageDrawable = typedArray.getDrawable(0);
    String desc = typedArray.getString(1);
    typedArray.recycle();
    // Inflating with this as root must happen before any findCachedView call, or the lookups find
    // nothing.
    LayoutInflater.from(context).inflate(R.layout.layout_foot_status_declarete, this);
    // The icon is only replaced when the attribute was given; the text is set even when the
    // attribute is absent.
    if (imageDrawable != null) {
      ((ImageView) findCachedView(R.id.ivIcon)).setImageDrawable(imageDrawable);
    }
    ((TextView) findCachedView(R.id.tvDesc)).setText(desc);
  }
  
  // 按 id 缓存 findViewById 的结果
  public View findCachedView(int id) {
    Map<Integer, View> views = this.views;
    View view = views.get(id);
    // Only non-null results are stored, so an id missing from the tree is searched again on every
    // call.
    if (view == null) {
      view = findViewById(id);
      if (view == null) {
        view = null;
      } else {
        views.put(id, view);
      }
    }
    return view;
  }
  
}
