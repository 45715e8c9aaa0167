/*
 * Two-page chat guide overlay. tvNext hides the rlChat page and shows rlChatDetails. tvClose
 * forwards its click to the listener stored by the overridden setOnClickListener. That override
 * never passes the listener to the view itself, so taps elsewhere on the overlay reach no
 * listener.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;


import com.ixnelin.moment.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GuideHomeChat extends BaseLayout {

    @Nullable
    public OnClickListener clickListener;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public GuideHomeChat(@NotNull Context context,
                         @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This calls the child view's own setOnClickListener, not this class's override.
        this.findCachedView(R.id.tvClose).setOnClickListener(this::dispatchClick);

        // A one-way switch, since no control here brings the first page back.
        this.findCachedView(R.id.tvNext).setOnClickListener(v -> {
            RelativeLayout layoutChat = (RelativeLayout) this.findCachedView(R.id.rlChat);
            layoutChat.setVisibility(GONE);

            RelativeLayout layoutChatDetails = (RelativeLayout) this.findCachedView(R.id.rlChatDetails);
            layoutChatDetails.setVisibility(VISIBLE);
        });
    }

    public GuideHomeChat(@NotNull Context context) {
        this(context, null, 0);
    }

    public GuideHomeChat(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private final void dispatchClick(View view) {
        if (clickListener != null) {
            // The listener receives the tvClose view, not this layout.
            clickListener.onClick(view);
        }
    }

    /**
     * Stores the listener; it is called only when the close button is clicked.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Passing null stops close clicks from being reported.
        clickListener = l;
    }

    /**
     * Looks up a child view by id, caching it once found.
     */
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        // Misses are not cached, so a null lookup repeats on each call.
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
        return R.layout.layout_home_guide_chat;
    }
}
