/*
 * Supports swipe-back gestures. It answers whether the view under a touch point can scroll in a
 * given direction and finds the first visible descendant of a known scrolling type. It also slides
 * the previous activity's window, found through ActivityTracker, while the current one is dragged.
 * The canScroll methods return the caller's isHolder value when the view is null or the point lies
 * outside it, so a caller can carry a result across several views.
 */
package app.ui.swipeback;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.ViewCompat;

import app.util2.ActivityTracker;

/**
 * 滑动工具
 */
public class SwipeUtils {

    /**
     * View(容器)是否可下滚
     */
    public static boolean canScrollDown(View view, float x, float y, boolean isHolder) {
        // A null view, or a point outside the view's visible area, returns isHolder unchanged.
        // Only a point inside the view is answered by ViewCompat.canScrollVertically.
        if (view != null) {
            return isPointInView(view, x, y) ? ViewCompat.canScrollVertically(view, 1) : isHolder;
        }
        return isHolder;
    }

    /**
     * View(容器)是否可右滑
     */
    public static boolean canScrollRight(View view, float x, float y, boolean isHolder) {
        // Direction 1 asks whether content can still move toward its right end; canScrollLeft uses
        // -1 for the start.
        if (view != null) {
            return isPointInView(view, x, y) ? ViewCompat.canScrollHorizontally(view, 1) : isHolder;
        }
        return isHolder;
    }

    /**
     * View(容器)是否可左滑
     */
    public static boolean canScrollLeft(View view, float x, float y, boolean isHolder) {
        if (view != null) {
            return isPointInView(view, x, y) ? ViewCompat.canScrollHorizontally(view, -1) : isHolder;
        }
        return isHolder;
    }

    /**
     * View(容器)是否可上滚
     */
    public static boolean canScrollUp(View view, float x, float y, boolean isHolder) {
        // Direction -1 asks whether content can still scroll back toward its top.
        if (view != null) {
            return isPointInView(view, x, y) ? ViewCompat.canScrollVertically(view, -1) : isHolder;
        }
        return isHolder;
    }

    /**
     * 判断是否点在View的范围之内
     */
    public static boolean isPointInView(View view, float x, float y) {
        // getGlobalVisibleRect gives the visible part in root-view coordinates, so x and y must be
        // in that space and not view-local.
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // Casting truncates, so 10.9 tests pixel 10; the right and bottom edges are exclusive, so
        // with a rect from 0 to 100 the point x 100 is outside.
        return rect.contains((int) x, (int) y);
    }

    /**
     * 查找ViewGroup中可滚动的子View
     */
    public static View findScrollableChild(ViewGroup parent) {
        // Depth-first in child order, returning the first match; the parent itself is never
        // tested, and null means none was found.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // INVISIBLE and GONE children are skipped together with their whole subtree.
            if (child.getVisibility() != View.VISIBLE) continue;
            if (isScrollableView(child)) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View scrollableView = findScrollableChild((ViewGroup) child);
                if (scrollableView != null) {
                    return scrollableView;
                }
            }
        }
        return null;
    }

    /**
     * 判断View是否是支持滚动的控件
     */
    public static boolean isScrollableView(View view) {
        // Only these types count; a view that scrolls but extends none of them is not found.
        return view instanceof ScrollView
                || view instanceof HorizontalScrollView
                || view instanceof NestedScrollView
                || view instanceof AbsListView
                || view instanceof RecyclerView
                || view instanceof ViewPager
                || view instanceof WebView;
    }

    /**
     * 恢复之前的Activity状态
     */
    public static void resetDecorOffset() {
        // Puts the previous window back at offset 0, undoing any shift from translateDecorView.
        Activity previousActivity = ActivityTracker.getPreviousActivity();
        if (previousActivity != null) {
            ViewCompat.setTranslationX(previousActivity.getWindow().getDecorView(), 0);
        }
    }

    /**
     * 上一个Activity的拖拽动画
     */
    public static void translateDecorView(float dragPercent) {
        Activity previousActivity = ActivityTracker.getPreviousActivity();
        // A finishing activity is left alone so its window is not moved while it is being torn
        // down.
        if (previousActivity != null && !previousActivity.isFinishing()) {
            View decorView = previousActivity.getWindow().getDecorView();
            // The offset runs from minus a third of the width to 0; with width 1080, dragPercent 0
            // gives -360, 0.5 gives -180 and 1 gives 0.
            float mTranslateX = -(decorView.getMeasuredWidth() / 3f * (1 - dragPercent));
            ViewCompat.setTranslationX(decorView, mTranslateX);
        }
    }

}
