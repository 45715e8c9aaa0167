/*
 * A constraint layout that inflates a fixed player rank layout into itself at construction. It
 * also exposes setData, which takes a list of member data.
 */
package com.ixnelin.moment.widget.leagueData;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixnelin.moment.R;
import com.ixnelin.moment.entity.league.LeagueMemberData;

import java.util.LinkedHashMap;
import java.util.List;

public final class LeagueTeamView extends ConstraintLayout {

    public LeagueTeamView(Context context) {
        this(context, null);
    }

    public LeagueTeamView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        new LinkedHashMap<>();
        LayoutInflater.from(context).inflate(R.layout.layout_league_player_rank, this);
    }

    public final void setData(List<? extends LeagueMemberData> list) {
    }
}
