/*
 * A constraint layout that only inflates a fixed group layout into itself at construction, with no
 * state or behaviour beyond that.
 */
package com.ixnelin.moment.widget.leagueData;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixnelin.moment.R;

import java.util.LinkedHashMap;

public final class LeagueGroupAgainstView extends ConstraintLayout {

    public LeagueGroupAgainstView(Context context) {
        this(context, null);
    }

    public LeagueGroupAgainstView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        new LinkedHashMap<>();
        // Passing this as the root attaches the inflated views as its children.
        LayoutInflater.from(context).inflate(R.layout.layout_group_against, this);
    }
}
