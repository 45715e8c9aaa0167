/*
 * Vertical compound view that shows a part title and two score texts, inflated from
 * layout_basket_part_view. The constructor inflates the layout into itself, reads the title from
 * the first BasketPartScoreView attribute and writes it to partTitleText. setTextColors and
 * setScores then update the two score TextViews. Every child lookup goes through findCachedView,
 * which stores findViewById results in views so that repeated updates skip the hierarchy search.
 */
package com.ixnelin.moment.widget.ball;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelin.moment.R;


import java.util.LinkedHashMap;
import java.util.Map;

public final class BasketPartScoreView extends LinearLayout {
    /**
     * Maps each view id to its found child, filled lazily by findCachedView and never cleared, so
     * it relies on children staying in place after inflation.
     */
    public Map<Integer, View> views;
    public BasketPartScoreView(Context context) {
        this(context, null, 0);
    }
    public BasketPartScoreView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }
    public BasketPartScoreView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.views = new LinkedHashMap();
        // 1 is LinearLayout.VERTICAL, which stacks the inflated children top to bottom.
        setOrientation(1);
        LayoutInflater.from(context).inflate(R.layout.layout_basket_part_view, this);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.BasketPartScoreView);
        String string = obtainStyledAttributes.getString(0);
        // The string was already read out, so recycling here does not affect the title set below.
        obtainStyledAttributes.recycle();
        // Any exception while looking up or setting the title is swallowed, so a layout without
        // partTitleText still finishes construction.
        try {
            ((TextView) findCachedView(R.id.partTitleText)).setText(string);
        } catch (Exception e) {
        }
    }

    /**
     * The first colour goes to firstScoreText and the second to secondScoreText, and both lookups
     * expect those ids in the inflated layout.
     */
    public final void setTextColors(int firstColor, int secondColor) {
        ((TextView) findCachedView(R.id.firstScoreText)).setTextColor(firstColor);
        ((TextView) findCachedView(R.id.secondScoreText)).setTextColor(secondColor);
    }


    // Bit 1 of mask drops the first score, bit 2 the second one.
    public static void setScores$default(BasketPartScoreView view, Integer firstScore, Integer secondScore, int mask, Object marker) {
        if ((mask & 1) != 0) {
            firstScore = null;
        }
        if ((mask & 2) != 0) {
            secondScore = null;
        }
        view.setScores(firstScore, secondScore);
    }

    /**
     * A null score leaves that TextView's current text unchanged, and a non-null one is shown as
     * decimal text: 0 shows "0" and 12 shows "12".
     */
    public final void setScores(Integer firstScore, Integer secondScore) {
        if (firstScore != null) {
            int intValue = firstScore.intValue();
            TextView firstScoreView = (TextView) findCachedView(R.id.firstScoreText);
            Object str = "0";
            if (intValue != 0) {
                str = Integer.valueOf(intValue);
            }
            firstScoreView.setText(String.valueOf(str));
        }
        if (secondScore != null) {
            int intValue2 = secondScore.intValue();
            TextView secondScoreView = (TextView) findCachedView(R.id.secondScoreText);

            secondScoreView.setText(String.valueOf(intValue2!=0?Integer.valueOf(intValue2):"0"));
        }
    }

    /**
     * Returns the cached child for id, or looks it up once and caches it. A miss returns null and
     * is not stored, so a later call searches again.
     */
    public View findCachedView(int id) {
        Map map = this.views;
        View view = (View) map.get(Integer.valueOf(id));
        if (view == null) {
            View findViewById = findViewById(id);
            if (findViewById == null) {
                return null;
            }
            map.put(Integer.valueOf(id), findViewById);
            return findViewById;
        }
        return view;
    }

}
