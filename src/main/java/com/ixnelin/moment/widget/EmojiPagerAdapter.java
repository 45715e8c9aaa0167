/*
 * Supplies the emoji panel's pages: one page, or two when the second page is enabled. Each page is
 * built fresh, added to the container, and given the owning layout as the listener it reports to.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

public final class EmojiPagerAdapter extends PagerAdapter {

    public final boolean hasSecondPage;

    public final Context context;

    public final EmojiLayout layout;

    public EmojiPagerAdapter(boolean hasSecondPage, Context context, EmojiLayout layout) {
        this.hasSecondPage = hasSecondPage;
        this.context = context;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return hasSecondPage ? 2 : 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ConstraintLayout emojiLayout;
        // Position 0 gets an EmojiChildView and any other position gets an ImageEmojiLayout; with
        // a count of 2 that other position is only 1.
        if (position == 0) {
            emojiLayout = new EmojiChildView(context, null, layout);
        } else {
            emojiLayout = new ImageEmojiLayout(context, null, layout);
        }
        container.addView(emojiLayout);
        return emojiLayout;
    }
}
