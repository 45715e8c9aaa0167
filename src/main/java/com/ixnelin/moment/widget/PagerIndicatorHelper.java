package com.ixnelin.moment.widget;

/**
 * Turns a ViewPager's page callbacks into per-tab callbacks for a tab strip: while the pager
 * scrolls from page p towards p + 1 by the fraction f, tab p leaves (onScrollBackward with f) and
 * tab p + 1 enters (onScrollForward with f); a page selection marks that tab selected (or
 * reselected) and puts every tab in its end state.
 */
public class PagerIndicatorHelper {

    public interface PagerIndicatorListener {

        void onScrollForward(int index, int totalCount, float fraction, boolean toRight);

        void onScrollBackward(int index, int totalCount, float fraction, boolean toRight);

        void onTabSelected(int index, int totalCount);

        void onTabReselected(int index, int totalCount);
    }

    private PagerIndicatorListener scrollListener;
    private int totalCount;
    private int currentIndex = -1;
    private float lastPositionOffsetSum;
    private int scrollState;

    public void setScrollListener(PagerIndicatorListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (scrollListener == null || totalCount <= 0) {
            return;
        }
        float offsetSum = position + positionOffset;
        boolean toRight = offsetSum >= lastPositionOffsetSum;
        lastPositionOffsetSum = offsetSum;
        if (scrollState == 0) {
            // No drag or settle in progress (e.g. a layout pass): nothing moves.
            return;
        }
        if (position >= 0 && position < totalCount) {
            scrollListener.onScrollBackward(position, totalCount, positionOffset, toRight);
        }
        if (position + 1 < totalCount) {
            scrollListener.onScrollForward(position + 1, totalCount, positionOffset, toRight);
        }
    }

    public void onPageSelected(int position) {
        int previous = currentIndex;
        currentIndex = position;
        if (scrollListener == null) {
            return;
        }
        if (previous == position) {
            scrollListener.onTabReselected(position, totalCount);
            return;
        }
        scrollListener.onTabSelected(position, totalCount);
        for (int i = 0; i < totalCount; i++) {
            if (i == position) {
                scrollListener.onScrollForward(i, totalCount, 1.0F, position > previous);
            } else {
                scrollListener.onScrollBackward(i, totalCount, 1.0F, position > previous);
            }
        }
    }

    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }
}
