/*
 * Inflates a fixed layout into itself, then reads one boolean attribute to show or hide a line
 * view from that layout. Child lookups go through a small id-to-view cache, so repeated lookups
 * skip the view tree search.
 */
package com.ixnelin.moment.widget.leagueData;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixnelin.moment.R;


import java.util.LinkedHashMap;
import java.util.Map;

public final class LeagueAgainstItemViewTop extends ConstraintLayout {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public LeagueAgainstItemViewTop(Context context) {
        this(context, null);
    }

    public LeagueAgainstItemViewTop(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.layout_league_against_item, this);
        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.LeagueAgainstItemViewTop);
        // Index 0 of the styleable array; when the attribute is absent the line stays visible.
        boolean showLine = array.getBoolean(0, true);
        array.recycle();
        setClipChildren(false);
        // This lookup must come after the inflate, or findViewById finds nothing and the
        // setVisibility call fails on null.
        _$_findCachedViewById(R.id.againstLineTop).setVisibility(!showLine ? View.GONE : View.VISIBLE);
    }

    /**
     * A miss is not cached, so a later lookup for the same id searches the tree again.
     */
    public View _$_findCachedViewById(int id) {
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
