/*
 * Hosts two lazy-loading list fragments in a ViewPager with a tab strip on top. The fragment and
 * title arrays are created once per activity instance, and the pager adapter indexes them in
 * parallel. Position 0 pairs FragUserAttention with the first title, and position 1 pairs
 * FragUserFans with the second. initViews sets the adapter on the pager first and then hands the
 * same pager to the tab strip.
 */
package com.ixnelin.moment.module.user.userInfo;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.common.ui.BaseLazyFragment;

import com.ixnelin.moment.R;
import com.ixnelin.moment.core.BaseAct;
import com.ixnelin.moment.module.user.userInfo.attention.FragUserAttention;
import com.ixnelin.moment.module.user.userInfo.attention.FragUserFans;
import com.ixnelin.moment.widget.PagerSlidingTabStripExtends;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 关注列表
 */
public final class AttentionActivity extends BaseAct {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * getItem returns these same instances rather than creating new ones, so each position always
     * maps to the fragment built here for this activity.
     */
    public final BaseLazyFragment[] fragments = {new FragUserAttention(), new FragUserFans()};
    public final String[] titles = {"\u6211\u7684\u5173\u6ce8", "\u6211\u7684\u7c89\u4e1d"};

    public AttentionActivity() {
        super();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_attention;
    }

    @Override
    public void bindListeners() {}

    @Override
    public void initViews() {
        int viewPagerId = R.id.viewPager;
        ViewPager pager = (ViewPager) findCachedViewById(viewPagerId);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Behavior 1 is FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the
        // visible page's fragment is moved to the resumed state. The tab strip is attached only
        // after this call, so the pager it receives already has its adapter.
        pager.setAdapter(new AttentionPagerAdapter(supportFragmentManager, 1));
        ((PagerSlidingTabStripExtends) findCachedViewById(R.id.tabStrip))
                .setViewPager((ViewPager) findCachedViewById(viewPagerId));
    }

    @Override
    public void setupStatusBar() {}

    // looks a view up by id once and keeps it for later calls
    public View findCachedViewById(int id) {
        // Null lookups are not cached, so an id absent from activity_attention costs a fresh
        // findViewById on each call.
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

    public final class AttentionPagerAdapter extends FragmentPagerAdapter {

        public AttentionPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        /**
         * The page count comes from fragments alone. A fragment without a matching title makes getPageTitle
         * throw ArrayIndexOutOfBoundsException.
         */
        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
    }
}
