/*
 * Compound view that compares two counts as text and on a circular progress indicator, inflated
 * from layout_football_type_view. The constructor sets typeTitleText from the first attribute of
 * the ViewEndLine styleable. setCounts writes both counts and passes the second count's share to
 * the CircleProgressView. All child lookups are cached through findCachedView.
 */
package com.ixnelin.moment.widget.ball;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixnelin.moment.R;


import java.util.LinkedHashMap;
import java.util.Map;

public final class FootBallTypeView extends ConstraintLayout {
    public Map<Integer, View> views;

    public FootBallTypeView(Context context) {
        this(context, null, 0);
    }
    public FootBallTypeView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }
    public FootBallTypeView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.views = new LinkedHashMap();
        LayoutInflater.from(context).inflate(R.layout.layout_football_type_view, this);
        // Reuses the ViewEndLine attribute set; index 0 is the same text attribute that
        // ViewEndLine reads for its label.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.ViewEndLine);
        String string = obtainStyledAttributes.getString(0);
        obtainStyledAttributes.recycle();
        ((TextView) findCachedView(R.id.typeTitleText)).setText(string);
    }

    /**
     * Progress is second / (first + second), computed in float: df 3 and integer 1 give 1 / 4 =
     * 0.25.
     */
    public final void setCounts(int df, int integer) {
        ((TextView) findCachedView(R.id.firstCountText)).setText(String.valueOf(df));
        ((TextView) findCachedView(R.id.secondCountText)).setText(String.valueOf(integer));
        ((CircleProgressView) findCachedView(R.id.countProgressView)).setProgress(((1.0f * ((float) integer)) / ((float) (df + integer))));
    }

    /**
     * Same lazy id-to-view cache as the other compound views: hits come from views, and misses
     * return null without being stored.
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
