/*
 * A constraint layout that only inflates a fixed layout resource into itself when it is
 * constructed, and holds no state or methods of its own.
 */
package com.ixnelin.moment.widget.leagueData;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixnelin.moment.R;

import java.util.LinkedHashMap;

public final class LeagueAgainstItemViewBottom extends ConstraintLayout {

    public LeagueAgainstItemViewBottom(Context context) {
        this(context, null);
    }

    public LeagueAgainstItemViewBottom(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        new LinkedHashMap<>();
        // Passing this as the root attaches the inflated views as its children.
        LayoutInflater.from(context).inflate(R.layout.layout_league_against_item_bottom, this);
    }
}
