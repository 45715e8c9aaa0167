/*
 * Drives five unit tabs from layout_basket_unit. Each click handler, and selectChild, clears every
 * tab before selecting one. A click also tells the listener the tab's number, 1 to 5, while
 * selectChild and showChildren change the views without any callback. showChildren only ever
 * reveals tabs, and getChildShowCount reports the highest visible one. View lookups go through a
 * per-instance cache keyed by id.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelin.moment.R;


import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Row of up to five selectable unit tabs.
 */
public final class BasketUnitView extends LinearLayout {
    /**
     * Optional; each click handler checks it for null before calling it.
     */
    public OnChildSelectedListener childListener;
    /**
     * Only successful lookups are stored, so an id not found in the hierarchy is searched again on
     * every call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Unlike the other four handlers, tab one has no visibility check. Clicking a tab that is
     * already selected does nothing and fires no callback.
     */
    public static final void onUnitOneClick(BasketUnitView unitView, View view) {
        int id = R.id.tv_unit_one;
        if (!((TextView) unitView.findCachedViewById(id)).isSelected()) {
            unitView.clear();
            ((TextView) unitView.findCachedViewById(id)).setSelected(true);
            OnChildSelectedListener listener = unitView.childListener;
            if (listener != null) {
                listener.onChildSelected(1);
            }
        }
    }

    /**
     * Acts only when tab two is both unselected and visible; it then clears all five tabs, selects
     * tab two and reports 2.
     */
    public static final void onUnitTwoClick(BasketUnitView unitView, View view) {
        int id = R.id.tv_unit_two;
        if (!((TextView) unitView.findCachedViewById(id)).isSelected()
                && ((TextView) unitView.findCachedViewById(id)).getVisibility() == View.VISIBLE) {
            unitView.clear();
            ((TextView) unitView.findCachedViewById(id)).setSelected(true);
            OnChildSelectedListener listener = unitView.childListener;
            if (listener != null) {
                listener.onChildSelected(2);
            }
        }
    }

    /**
     * Same rule as tab two, reporting 3.
     */
    public static final void onUnitThreeClick(BasketUnitView unitView, View view) {
        int id = R.id.tv_unit_three;
        if (!((TextView) unitView.findCachedViewById(id)).isSelected()
                && ((TextView) unitView.findCachedViewById(id)).getVisibility() == View.VISIBLE) {
            unitView.clear();
            ((TextView) unitView.findCachedViewById(id)).setSelected(true);
            OnChildSelectedListener listener = unitView.childListener;
            if (listener != null) {
                listener.onChildSelected(3);
            }
        }
    }

    /**
     * Same rule as tab two, reporting 4.
     */
    public static final void onUnitFourClick(BasketUnitView unitView, View view) {
        int id = R.id.tv_unit_four;
        if (!((TextView) unitView.findCachedViewById(id)).isSelected()
                && ((TextView) unitView.findCachedViewById(id)).getVisibility() == View.VISIBLE) {
            unitView.clear();
            ((TextView) unitView.findCachedViewById(id)).setSelected(true);
            OnChildSelectedListener listener = unitView.childListener;
            if (listener != null) {
                listener.onChildSelected(4);
            }
        }
    }

    /**
     * Same rule as tab two, reporting 5.
     */
    public static final void onUnitFiveClick(BasketUnitView unitView, View view) {
        int id = R.id.tv_unit_five;
        if (!((TextView) unitView.findCachedViewById(id)).isSelected()
                && ((TextView) unitView.findCachedViewById(id)).getVisibility() == View.VISIBLE) {
            unitView.clear();
            ((TextView) unitView.findCachedViewById(id)).setSelected(true);
            OnChildSelectedListener listener = unitView.childListener;
            if (listener != null) {
                listener.onChildSelected(5);
            }
        }
    }

    /**
     * Clears first, so a value no branch matches leaves every tab unselected: 0 and negative
     * values select nothing. 50 is tested before the ≥ 5 branch, so it maps to tab two, and any
     * other value of 5 or more, such as 7, selects tab five.
     */
    public final void selectChild(int i) {
        clear();
        if (i == 1) {
            ((TextView) findCachedViewById(R.id.tv_unit_one)).setSelected(true);
        } else if (i == 2) {
            ((TextView) findCachedViewById(R.id.tv_unit_two)).setSelected(true);
        } else if (i == 50) {
            ((TextView) findCachedViewById(R.id.tv_unit_two)).setSelected(true);
        } else if (i == 3) {
            ((TextView) findCachedViewById(R.id.tv_unit_three)).setSelected(true);
        } else if (i == 4) {
            ((TextView) findCachedViewById(R.id.tv_unit_four)).setSelected(true);
        } else if (i >= 5) {
            ((TextView) findCachedViewById(R.id.tv_unit_five)).setSelected(true);
        }
    }

    /**
     * Tests from tab five downward and returns the first visible index. With tabs one, two and
     * four visible, it returns 4. When tabs two to five are all hidden, it returns 1 without
     * checking tab one.
     */
    public final int getChildShowCount() {
        return ((TextView) findCachedViewById(R.id.tv_unit_five)).getVisibility() == View.VISIBLE ? 5
                : ((TextView) findCachedViewById(R.id.tv_unit_four)).getVisibility() == View.VISIBLE ? 4
                : ((TextView) findCachedViewById(R.id.tv_unit_three)).getVisibility() == View.VISIBLE ? 3
                : ((TextView) findCachedViewById(R.id.tv_unit_two)).getVisibility() == View.VISIBLE ? 2 : 1;
    }

    /**
     * Only clears selection; visibility stays as it is.
     */
    public final void clear() {
        ((TextView) findCachedViewById(R.id.tv_unit_one)).setSelected(false);
        ((TextView) findCachedViewById(R.id.tv_unit_two)).setSelected(false);
        ((TextView) findCachedViewById(R.id.tv_unit_three)).setSelected(false);
        ((TextView) findCachedViewById(R.id.tv_unit_four)).setSelected(false);
        ((TextView) findCachedViewById(R.id.tv_unit_five)).setSelected(false);
    }

    /**
     * Passes 0, which counts as non-null, so for i = -1 this overload always selects tab one.
     */
    public final void showChildren(int i) {
        showChildren(i, 0);
    }

    /**
     * Never hides a tab, so tabs revealed by earlier calls stay shown. i = 1 shows and selects tab
     * one without clearing the others. 2 to 4 reveal tabs two up to i. 50 reveals only tab two,
     * and any other value above 4 reveals tabs two to five. -1 reveals tabs two to four and, when
     * selected is non-null, selects tab one. 0 and values below -1 change nothing.
     */
    public final void showChildren(int i, Integer selected) {
        if (i == 1) {
            int id = R.id.tv_unit_one;
            if (((TextView) findCachedViewById(id)).getVisibility() != View.VISIBLE) {
                ((TextView) findCachedViewById(id)).setVisibility(View.VISIBLE);
            }
            ((TextView) findCachedViewById(id)).setSelected(true);
        } else if (i == 2) {
            ((TextView) findCachedViewById(R.id.tv_unit_two)).setVisibility(View.VISIBLE);
        } else if (i == 3) {
            ((TextView) findCachedViewById(R.id.tv_unit_two)).setVisibility(View.VISIBLE);
            ((TextView) findCachedViewById(R.id.tv_unit_three)).setVisibility(View.VISIBLE);
        } else if (i == 4) {
            ((TextView) findCachedViewById(R.id.tv_unit_two)).setVisibility(View.VISIBLE);
            ((TextView) findCachedViewById(R.id.tv_unit_three)).setVisibility(View.VISIBLE);
            ((TextView) findCachedViewById(R.id.tv_unit_four)).setVisibility(View.VISIBLE);
        } else if (i == 50) {
            ((TextView) findCachedViewById(R.id.tv_unit_two)).setVisibility(View.VISIBLE);
        } else if (i > 4) {
            ((TextView) findCachedViewById(R.id.tv_unit_two)).setVisibility(View.VISIBLE);
            ((TextView) findCachedViewById(R.id.tv_unit_three)).setVisibility(View.VISIBLE);
            ((TextView) findCachedViewById(R.id.tv_unit_four)).setVisibility(View.VISIBLE);
            ((TextView) findCachedViewById(R.id.tv_unit_five)).setVisibility(View.VISIBLE);
        } else if (i == -1) {
            ((TextView) findCachedViewById(R.id.tv_unit_two)).setVisibility(View.VISIBLE);
            ((TextView) findCachedViewById(R.id.tv_unit_three)).setVisibility(View.VISIBLE);
            ((TextView) findCachedViewById(R.id.tv_unit_four)).setVisibility(View.VISIBLE);
            if (selected != null) {
                ((TextView) findCachedViewById(R.id.tv_unit_one)).setSelected(true);
            }
        }
    }

    public final void setChildListener(OnChildSelectedListener listener) {
        childListener = listener;
    }

    public BasketUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the inflated tabs under this view before any lookup, so findCachedViewById can
        // find them.
        LayoutInflater.from(context).inflate(R.layout.layout_basket_unit, this);
        int firstId = R.id.tv_unit_one;
        ((TextView) findCachedViewById(firstId)).setSelected(true);
        BasketUnitView unitView = this;
        ((TextView) findCachedViewById(firstId)).setOnClickListener(view -> onUnitOneClick(unitView, view));
        ((TextView) findCachedViewById(R.id.tv_unit_two)).setOnClickListener(view -> onUnitTwoClick(unitView, view));
        ((TextView) findCachedViewById(R.id.tv_unit_three)).setOnClickListener(view -> onUnitThreeClick(unitView, view));
        ((TextView) findCachedViewById(R.id.tv_unit_four)).setOnClickListener(view -> onUnitFourClick(unitView, view));
        ((TextView) findCachedViewById(R.id.tv_unit_five)).setOnClickListener(view -> onUnitFiveClick(unitView, view));
    }

    public BasketUnitView(Context context) {
        this(context, null, 0);
    }

    public BasketUnitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns null when the id isn't in this view's hierarchy; every caller here casts and uses
     * the result straight away.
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

    public interface OnChildSelectedListener {

        /**
         * Receives the number of the tab the user clicked, 1 to 5.
         */
        void onChildSelected(int gameType);
    }
}
