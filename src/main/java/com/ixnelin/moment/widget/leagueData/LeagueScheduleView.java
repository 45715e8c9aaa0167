/*
 * An empty constraint layout. Neither constructor adds content, so any children it shows come from
 * outside this class.
 */
package com.ixnelin.moment.widget.leagueData;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.LinkedHashMap;

public final class LeagueScheduleView extends ConstraintLayout {

    public LeagueScheduleView(Context context) {
        this(context, null);
    }

    public LeagueScheduleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        new LinkedHashMap<>();
    }
}
