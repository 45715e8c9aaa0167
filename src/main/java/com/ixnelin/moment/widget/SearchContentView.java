/*
 * A search-result section with a title, up to three item rows and a "more" row, whose labels
 * depend on the contentType attribute. populateItems refills the rows from a list through a
 * caller-supplied view factory. The "more" row reports taps to the listener given to
 * setOnClickListener, which this class stores instead of attaching to itself.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnelin.moment.R;


import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SearchContentView extends BaseLayout {

    public int contentType;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public OnClickListener clickListener;

    public SearchContentView(Context context) {
        this(context, null, 0, 6, null);
    }

    public SearchContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public SearchContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.searchContentViewAttrs);
        // contentType is read from the first attribute of searchContentViewAttrs and defaults to
        // 0.
        this.contentType = typedArray.getInt(0, 0);
        typedArray.recycle();
        TextView titleTextView = (TextView) findCachedView(R.id.tvSearchTitle);
        int type = this.contentType;
        // 0 selects the contacts labels, 1 the group-chat labels, and any other value the
        // chat-history labels.
        titleTextView.setText(type == 0 ? "联系人" : type == 1 ? "群聊" : "聊天记录");
        TextView moreTextView = (TextView) findCachedView(R.id.tvSearchMore);
        int moreType = this.contentType;
        moreTextView.setText(moreType == 0 ? "更多联系人" : moreType == 1 ? "更多群聊" : "更多聊天记录");
        ((RelativeLayout) findCachedView(R.id.rlSearchMore)).setOnClickListener((v)->{
            forwardClick(this, v);
        });
    }

    public SearchContentView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public View findCachedView(int i) {
        Map<Integer, View> map = this.viewCache;
        View findViewById = map.get(Integer.valueOf(i));
        // Only non-null lookups are cached, so a missing id is searched again on each call.
        if (findViewById == null) {
            findViewById = findViewById(i);
            if (findViewById != null) {
                map.put(Integer.valueOf(i), findViewById);
            } else {
                findViewById = null;
            }
        }
        return findViewById;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_search_content;
    }

    /**
     * Example: a list of 5 makes the "more" row visible (0 is VISIBLE), and only the first 3 items
     * are passed to function and added. A null list, or one with fewer than 3 items, hides "more"
     * (8 is GONE).
     */
    public final <T> void populateItems(List<? extends T> list, Function1<? super T, ? extends View> function) {
        ((LinearLayout) findCachedView(R.id.llSearchContent)).removeAllViews();
        ((RelativeLayout) findCachedView(R.id.rlSearchMore)).setVisibility(list != null && list.size() >= 3 ? 0 : 8);
        if (list != null) {
            for (T obj : list) {
                // Once three rows exist, the remaining items are skipped without calling function.
                if (((LinearLayout) findCachedView(R.id.llSearchContent)).getChildCount() >= 3) {
                    continue;
                } else {
                    View view = function.invoke(obj);
                    ((LinearLayout) findCachedView(R.id.llSearchContent)).addView(view);
                }
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener is stored, not passed to the base class, so taps on the section itself are
        // not reported; only the "more" row forwards to it.
        this.clickListener = listener;
    }

    public static final void forwardClick(SearchContentView searchContentView, View view) {
        OnClickListener listener = searchContentView.clickListener;
        // With no listener set, taps on the "more" row do nothing.
        if (listener != null) {
            listener.onClick(view);
        }
    }
}
