/*
 * Labelled icon view built on BaseLayout from layout_all_container. It reads an icon and a title
 * from its styleable attributes into iv_call_icon and tv_call_title. An absent icon, or an empty
 * or absent title, leaves that view as it was inflated.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnelin.moment.R;


import java.util.LinkedHashMap;
import java.util.Map;

public final class CallContainerView extends BaseLayout {
    /**
     * Its initializer runs after BaseLayout's constructor has inflated the layout and before the
     * rest of this constructor, so the lookups below have a map to use.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public CallContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attrs is null when the one-argument constructor is used; the array then holds no values,
        // so both views keep their inflated content.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CallContainerView);
        // Indexes 0 and 1 are positions in the R.styleable.CallContainerView array.
        Drawable icon = array.getDrawable(0);
        String title = array.getString(1);
        array.recycle();
        if (icon != null) {
            ((ImageView) findCachedViewById(R.id.iv_call_icon)).setImageDrawable(icon);
        }
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findCachedViewById(R.id.tv_call_title)).setText(title);
        }
    }

    public CallContainerView(Context context) {
        this(context, null, 0);
    }

    public CallContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Null results aren't cached, so an absent id is searched again on every call.
     */
    public View findCachedViewById(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_all_container;
    }
}
