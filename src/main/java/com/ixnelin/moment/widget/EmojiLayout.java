/*
 * A custom emoji panel: a pager of up to two emoji pages, with one tab icon per page whose
 * selection follows the visible page. A styled boolean decides whether the second page exists, and
 * it sets both the second tab's visibility and the adapter's page count. The layout passes itself
 * to the adapter as the EmojiListener, so pages report touch and selection events to it. It relays
 * each event to the listener given through setOnEmojiListener.
 */
package com.ixnelin.moment.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.ixnelin.moment.emoji.EmojiListener;
import com.ixnelin.moment.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

@SuppressLint("ClickableViewAccessibility")
public final class EmojiLayout extends BaseLayout implements EmojiListener {

    /**
     * Receives the relayed events; while it is null, every event from the pages is dropped.
     */
    public EmojiListener emojiListener;

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public EmojiLayout(Context context) {
        this(context, null, 0, 6, null);
    }

    public EmojiLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    /**
     * Mask bit 2 replaces the attribute set with null and bit 4 replaces defStyleAttr with 0. The
     * context-only constructor passes 6, so both are defaulted; the two-argument one passes 4, so
     * it keeps its attributes.
     */
    public EmojiLayout(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public EmojiLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.emojiLayout);
        // Index 0 of the styleable, defaulting to true, so a layout without the attribute gets
        // both pages.
        boolean showSecondPage = array.getBoolean(0, true);
        array.recycle();

        ((ImageView) findCachedView(R.id.emojiTabFirst)).setSelected(true);
        ((ImageView) findCachedView(R.id.emojiTabSecond)).setVisibility(!showSecondPage ? View.GONE : View.VISIBLE);

        ((ViewPager) findCachedView(R.id.emojiPager)).setAdapter(new EmojiPagerAdapter(showSecondPage, context, this));
        ((ImageView) findCachedView(R.id.emojiTabFirst)).setOnClickListener(v -> EmojiLayout.selectFirstPage(EmojiLayout.this, v));
        ((ImageView) findCachedView(R.id.emojiTabSecond)).setOnClickListener(v -> selectSecondPage(EmojiLayout.this, v));

        // keep the tab selection in sync with the visible page
        ((ViewPager) findCachedView(R.id.emojiPager)).addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Position 0 selects only the first tab and position 1 only the second, so exactly one
            // tab looks selected after a swipe.
            @Override
            public void onPageSelected(int position) {
                ((ImageView) findCachedView(R.id.emojiTabFirst)).setSelected(position == 0);
                ((ImageView) findCachedView(R.id.emojiTabSecond)).setSelected(position == 1);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_parent_emoji;
    }

    @Override
    public void onTouchStateChanged(boolean visible) {
        if (emojiListener != null) {
            emojiListener.onTouchStateChanged(visible);
        }
    }

    @Override
    public void onEmojiSelected(String key, String value) {
        if (emojiListener != null) {
            emojiListener.onEmojiSelected(key, value);
        }
    }

    @Override
    public void onEmojiResult(String result, String uri) {
        if (emojiListener != null) {
            emojiListener.onEmojiResult(result, uri);
        }
    }

    public final void setOnEmojiListener(EmojiListener emojiListener) {
        this.emojiListener = emojiListener;
    }

    /**
     * Only moves the pager; the tab highlight then changes through onPageSelected, not here.
     */
    public static void selectFirstPage(EmojiLayout this$0, View it) {
        ((ViewPager) this$0.findCachedView(R.id.emojiPager)).setCurrentItem(0);
    }

    public static void selectSecondPage(EmojiLayout this$0, View it) {
        ((ViewPager) this$0.findCachedView(R.id.emojiPager)).setCurrentItem(1);
    }

    /**
     * Looks up a child by id once and keeps it in viewCache. A null result is not stored, so a
     * missing id is searched again on every call.
     */
    public View findCachedView(int id) {
        Map<Integer, View> viewCache = this.viewCache;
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
