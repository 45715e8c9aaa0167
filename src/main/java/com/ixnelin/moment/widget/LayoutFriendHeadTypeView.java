/*
 * A title-and-icon row, inflated from a layout, with an optional count badge; the constructor
 * fills title and icon from the ContactTypeVew attributes, and children are found through a
 * per-instance view cache.
 */
package com.ixnelin.moment.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixnelin.moment.R;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint("CustomViewStyleable")
public final class LayoutFriendHeadTypeView extends ConstraintLayout {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Counts above 99 read "99+"; zero or less hides the badge with GONE.
     */
    public final void setCount(int count) {
        ((TextView) getCachedView(R.id.tvCount)).setText(count > 99 ? "99+" : String.valueOf(count));
        ((TextView) getCachedView(R.id.tvCount)).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public LayoutFriendHeadTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_friend_type_view, this);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ContactTypeVew);
        // Attribute index 1 is the title and index 0 the icon; a missing title becomes empty text,
        // and a missing icon keeps the layout's own image.
        String string = array.getString(1);
        String title = string == null ? "" : string;
        Drawable drawable = array.getDrawable(0);
        array.recycle();
        ((TextView) getCachedView(R.id.tvTitle)).setText(title);
        if (drawable != null) {
            ((ImageView) getCachedView(R.id.ivIcon)).setImageDrawable(drawable);
        }
    }

    public LayoutFriendHeadTypeView(Context context) {
        this(context, null);
    }

    /**
     * findViewById runs only until a view is found; a null result is not cached and is searched
     * again on the next call.
     */
    public View getCachedView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }
}
