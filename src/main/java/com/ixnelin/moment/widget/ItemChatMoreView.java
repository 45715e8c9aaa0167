/*
 * Menu item that reads its icon and title from XML attributes at construction and writes them into
 * the ivIcon and tvTitle views of its layout. Any value left unset keeps what the layout already
 * shows.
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ItemChatMoreView extends BaseLayout {
    /**
     * Maps a view id to its child view, and only views that are actually found are stored.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public ItemChatMoreView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Index 0 is the icon and index 1 is the title, in R.styleable.ItemChatMoreView order.
        // With null attrs, as in the one-argument constructor, both are null and the layout's
        // defaults stay.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ItemChatMoreView);
        String text = obtainStyledAttributes.getString(1);
        Drawable iconBg = obtainStyledAttributes.getDrawable(0);
        // Both values are read out before the array is recycled, because a recycled TypedArray
        // must not be used again.
        obtainStyledAttributes.recycle();
        if (iconBg != null) {
            // ivIcon must be present once the superclass constructor returns, or the lookup
            // returns null and setImageDrawable throws.
            ImageView icon = (ImageView) this.findCachedView(R.id.ivIcon);
            icon.setImageDrawable(iconBg);
        }

        // TextUtils.isEmpty treats null and "" alike, so an empty title attribute also keeps the
        // layout's text.
        if (!TextUtils.isEmpty(text)) {
            TextView iconName = (TextView) this.findCachedView(R.id.tvTitle);
            iconName.setText(text);
        }

    }

    public ItemChatMoreView(@NotNull Context context) {
        this(context, null, 0);
    }

    public ItemChatMoreView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Looks up a child view by id, caching it once found.
     */
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_item_more_chat;
    }
}
