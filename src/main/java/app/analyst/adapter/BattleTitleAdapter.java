/*
 * Binds each battle to a title row showing its formatted start date and league name. replaceData
 * replaces the whole list and redraws every row.
 */
package app.analyst.adapter;

import android.widget.TextView;

import app.util2.TimeUtils;

import com.ixnelin.moment.R;

public final class BattleTitleAdapter extends app.news.adapter.BaseHeaderQuickAdapter<com.ixnelin.moment.entity.GameAnalyseBattleListBean> {

    public BattleTitleAdapter(@org.jetbrains.annotations.NotNull
    android.content.Context context, @org.jetbrains.annotations.Nullable
    java.util.List<? extends com.ixnelin.moment.entity.GameAnalyseBattleListBean> data) {
        super(context, R.layout.item_game_battle_title_list, (java.util.List) data);
    }

    @java.lang.Override
    @android.annotation.SuppressLint(value = {"SetTextI18n"})
    public void convert(@org.jetbrains.annotations.Nullable
    app.news.adapter.SparseViewHolder helper, @org.jetbrains.annotations.Nullable
    com.ixnelin.moment.entity.GameAnalyseBattleListBean item) {
        if (helper != null) {
            // The views are looked up on itemView at each bind.
            TextView timeView = (TextView) helper.itemView.findViewById(R.id.tv_time);
            TextView titleView = (TextView) helper.itemView.findViewById(R.id.tv_title);
            // A null item leaves the text a recycled row already had.
            if (item != null) {
                // The start time is formatted by TimeUtils.formatDate.
                timeView.setText(TimeUtils.formatDate(item.getStart_time_int()));
                String league = item.getLeague();
                // A null league shows empty text.
                titleView.setText(league == null ? "" : league);
            }
        }
    }

    @android.annotation.SuppressLint(value = {"NotifyDataSetChanged"})
    public final void replaceData(@org.jetbrains.annotations.Nullable
    java.util.List<? extends com.ixnelin.moment.entity.GameAnalyseBattleListBean> list) {
        // Errors during clear or addAll are dropped, and a null list empties the adapter; the
        // adapter is notified either way.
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
