/*
 * Binds each recent battle to a row with its date, league and rival team. The rival is whichever
 * side the row's own team_id is not: the away team when it equals home_team_id, otherwise the home
 * team. replaceData replaces the whole list and redraws.
 */
package app.analyst.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import app.util2.TimeUtils;

import com.bumptech.glide.Glide;
import com.ixnelin.moment.R;

public final class NearBattleTitleAdapter extends app.news.adapter.BaseHeaderQuickAdapter<com.ixnelin.moment.entity.GameAnalyseBattleListBean> {

    public NearBattleTitleAdapter(@org.jetbrains.annotations.NotNull
    android.content.Context context, @org.jetbrains.annotations.Nullable
    java.util.List<? extends com.ixnelin.moment.entity.GameAnalyseBattleListBean> data) {
        super(context, R.layout.item_game_near_battle_title_list, (java.util.List) data);
    }

    @java.lang.Override
    @android.annotation.SuppressLint(value = {"SetTextI18n"})
    public void convert(@org.jetbrains.annotations.NotNull
    app.news.adapter.SparseViewHolder helper, @org.jetbrains.annotations.Nullable
    com.ixnelin.moment.entity.GameAnalyseBattleListBean item) {
        // The views are fetched before the null check, so a null item leaves the recycled row's
        // content unchanged.
        TextView timeView = helper.getTextView(R.id.tv_time);
        TextView titleView = helper.getTextView(R.id.tv_title);
        ImageView rivalLogoView = helper.getImageView(R.id.iv_rival_logo);
        TextView rivalNameView = helper.getTextView(R.id.tv_rival_name);
        if (item != null) {
            // The start time is formatted by TimeUtils.formatDate.
            timeView.setText(TimeUtils.formatDate(item.getStart_time_int()));
            String league = item.getLeague();
            titleView.setText(league == null ? "" : league);
            // 本队为主队时显示客队，否则显示主队
            if (item.getTeam_id() == item.getHome_team_id()) {
                String awayTeamName = item.getAway_team_name();
                // A null team name shows empty text.
                rivalNameView.setText(awayTeamName != null ? awayTeamName : "");
                // Glide loads the logo URL or model into the image view using the adapter's
                // context.
                Glide.with(context).load(item.getAway_logo()).into(rivalLogoView);
            } else {
                String homeTeamName = item.getHome_team_name();
                rivalNameView.setText(homeTeamName != null ? homeTeamName : "");
                Glide.with(context).load(item.getHome_logo()).into(rivalLogoView);
            }
        }
    }

    @android.annotation.SuppressLint(value = {"NotifyDataSetChanged"})
    public final void replaceData(@org.jetbrains.annotations.Nullable
    java.util.List<? extends com.ixnelin.moment.entity.GameAnalyseBattleListBean> list) {
        // Errors from clear or addAll are dropped, and a null list leaves no rows; the adapter is
        // notified either way.
        try {
            data.clear();
            if (list != null) {
                data.addAll(list);
            }
        } catch (Exception e) {
        }
        notifyDataSetChanged();
    }
}
