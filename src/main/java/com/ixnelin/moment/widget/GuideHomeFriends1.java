/*
 * Three-step friends guide overlay whose steps are swapped by visibility. tvNext hides
 * llFriendsStep1 and shows llFriendsStep2, and tvNextStep hides llFriendsStep2 and shows
 * rlFriendsStep3. tvClose forwards its click to the listener kept by the overridden
 * setOnClickListener. That override never registers the listener on the view itself, so only the
 * close button reports clicks.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;


import com.ixnelin.moment.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GuideHomeFriends1 extends BaseLayout {
    @Nullable
    public OnClickListener clickListener;
    /**
     * Maps a view id to its child view and is filled lazily by findCachedView. Its initializer
     * runs after the superclass constructor returns and before the lookups in the constructor
     * body.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public GuideHomeFriends1(@NotNull Context context) {
        this(context, null, 0);
    }

    public GuideHomeFriends1(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideHomeFriends1(@NotNull Context context,
                             @Nullable AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The three controls must exist once the superclass constructor returns, or these calls
        // throw on a null view.
        this.findCachedView(R.id.tvClose).setOnClickListener(this::dispatchClick);

        this.findCachedView(R.id.tvNext).setOnClickListener(this::showFriendsGuideStep2);

        this.findCachedView(R.id.tvNextStep).setOnClickListener(this::showFriendsGuideStep3);
    }

    private final void dispatchClick(View view) {
        if (clickListener != null) {
            // The listener receives tvClose as the clicked view.
            clickListener.onClick(view);
        }
    }

    // 去到第二个教程
    private final void showFriendsGuideStep2(View view) {
        LinearLayout layoutStep1 = (LinearLayout) this.findCachedView(R.id.llFriendsStep1);
        layoutStep1.setVisibility(GONE);

        LinearLayout layoutStep2 = (LinearLayout) this.findCachedView(R.id.llFriendsStep2);
        layoutStep2.setVisibility(VISIBLE);
    }

    // 去到第三个教程
    private final void showFriendsGuideStep3(View view) {
        LinearLayout layoutStep2 = (LinearLayout) this.findCachedView(R.id.llFriendsStep2);
        layoutStep2.setVisibility(GONE);
        RelativeLayout layoutStep3 = (RelativeLayout) this.findCachedView(R.id.rlFriendsStep3);
        layoutStep3.setVisibility(VISIBLE);
    }

    /**
     * Stores the listener; it is called only when the close button is clicked.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Setting null silences the close button.
        clickListener = l;
    }

    /**
     * Looks up a child view by id, caching it once found.
     */
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        // Null results are not cached, so a missing id is searched again each time.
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
        return R.layout.layout_home_friends_guide_1;
    }
}
