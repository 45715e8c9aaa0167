/*
 * Binds one row per battle, picking fields and icons by the numeric battleType. Types 10 and 11
 * hide the dragon row and set the duration column to 50dp. Type 11 shows the score, pistol, five
 * and ten icons and the map name. Every other type shows kills, first blood, tower, five and ten
 * kill icons and the duration, plus dragon icons for 8 and 9. setBattleType parses the type from a
 * string, and replaceData swaps all rows and redraws.
 */
package app.analyst.adapter;

import android.view.View;
import android.view.ViewGroup;

import app.util2.Utils;
import app.util2.TimeUtils;

import com.ixnelin.moment.R;

public final class BattleListAdapter extends app.news.adapter.BaseHeaderQuickAdapter<com.ixnelin.moment.entity.GameAnalyseBattleListBean> {
    /**
     * Read on every bind, so a change applies to rows bound after the next redraw.
     */
    public int battleType;

    public BattleListAdapter(int battleType, @org.jetbrains.annotations.NotNull
    android.content.Context context, @org.jetbrains.annotations.Nullable
    java.util.List<? extends com.ixnelin.moment.entity.GameAnalyseBattleListBean> data) {
        super(context, R.layout.item_game_battle_list, (java.util.List) data);
        this.battleType = battleType;
    }

    @java.lang.Override
    @android.annotation.SuppressLint(value = {"SetTextI18n"})
    public void convert(@org.jetbrains.annotations.Nullable
    app.news.adapter.SparseViewHolder helper, @org.jetbrains.annotations.Nullable
    com.ixnelin.moment.entity.GameAnalyseBattleListBean item) {
        if (helper != null) {
            int type = this.battleType;
            // Both branches set visibility, so a recycled row never keeps the other type's state.
            if (type != 10 && type != 11) {
                helper.getView(R.id.ll_dragon).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.ll_dragon).setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams = helper.getTextView(R.id.tv_duration).getLayoutParams();
                // The width is changed on the existing LayoutParams object, converted from 50dp to
                // pixels.
                layoutParams.width = (int) Utils.Companion.dpToPx(context, 50.0F);
            }
            if (item != null) {
                // "1" gives a selected W and "0" an unselected L. Any other value, null included,
                // clears the text but leaves the selected state as it was.
                if ("1".equals(item.getIs_win())) {
                    helper.getTextView(R.id.tv_win).setText("W");
                    helper.getTextView(R.id.tv_win).setSelected(true);
                } else if ("0".equals(item.getIs_win())) {
                    helper.getTextView(R.id.tv_win).setSelected(false);
                    helper.getTextView(R.id.tv_win).setText("L");
                } else {
                    helper.getTextView(R.id.tv_win).setText("");
                }
                // Type 11 reuses the same four image views and the duration view for its own
                // fields.
                if (this.battleType != 11) {
                    helper.getTextView(R.id.tv_score).setText(item.getHome_kill() + ":" + item.getAway_kill());
                    // Each flag lights its icon only when it equals 1; any other value shows gray.
                    helper.getImageView(R.id.iv_first_blood)
                            .setImageResource(item.getIs_first_blood() == 1 ? R.drawable.icon_first_blood_light
                            : R.drawable.icon_first_blood_gray);
                    helper.getImageView(R.id.iv_first_tower)
                            .setImageResource(item.getIs_first_tower() == 1 ? R.drawable.icon_first_tower_light
                            : R.drawable.icon_first_tower_gray);
                    helper.getImageView(R.id.iv_first_five)
                            .setImageResource(item.getIs_five_kills() == 1 ? R.drawable.icon_first_five_kill_light
                            : R.drawable.icon_first_five_kill_gray);
                    helper.getImageView(R.id.iv_first_ten)
                            .setImageResource(item.getIs_ten_kills() == 1 ? R.drawable.icon_first_ten_kill_light
                            : R.drawable.icon_first_ten_kill_gray);
                    int currentType = this.battleType;
                    // Type 9 uses the tyrants and dominates flags and type 8 the small and big
                    // dragon flags; other types leave both dragon icons as they were.
                    if (currentType == 9) {
                        helper.getImageView(R.id.iv_first_small_dragon)
                                .setImageResource(item.getIs_first_tyrants() != 1
                                ? R.drawable.icon_first_small_dragon_gray : R.drawable.icon_first_small_dragon_light);
                        helper.getImageView(R.id.iv_first_big_dragon)
                                .setImageResource(item.getIs_first_dominates() != 1
                                ? R.drawable.icon_first_big_dragon_gray : R.drawable.icon_first_big_dragon_light);
                    } else if (currentType == 8) {
                        helper.getImageView(R.id.iv_first_small_dragon)
                                .setImageResource(item.getIs_first_small_dragon() != 1
                                ? R.drawable.icon_first_small_dragon_gray : R.drawable.icon_first_small_dragon_light);
                        helper.getImageView(R.id.iv_first_big_dragon)
                                .setImageResource(item.getIs_first_big_dragon() != 1
                                ? R.drawable.icon_first_big_dragon_gray : R.drawable.icon_first_big_dragon_light);
                    }
                    // The duration is formatted by TimeUtils.formatDuration.
                    helper.getTextView(R.id.tv_duration).setText(TimeUtils.formatDuration(item.getDuration()));
                } else {
                    helper.getTextView(R.id.tv_score).setText(item.getHome_score() + ":" + item.getAway_score());
                    helper.getImageView(R.id.iv_first_blood)
                            .setImageResource(item.getOne_pistol() == 1 ? R.drawable.icon_on_pistol_light
                            : R.drawable.icon_on_pistol_gray);
                    helper.getImageView(R.id.iv_first_tower)
                            .setImageResource(item.getSixteen_pistol() == 1 ? R.drawable.icon_sixteen_pistol_light
                            : R.drawable.icon_sixteen_pistol_gray);
                    helper.getImageView(R.id.iv_first_five)
                            .setImageResource(item.getIs_five() == 1 ? R.drawable.icon_csgo_five_light
                            : R.drawable.icon_csgo_five_gray);
                    helper.getImageView(R.id.iv_first_ten)
                            .setImageResource(item.getIs_ten() == 1 ? R.drawable.icon_csgo_ten_light
                            : R.drawable.icon_csgo_ten_gray);
                    String mapName = item.getMap_name();
                    // Shows the map name in the duration view, or empty text when the name is
                    // null.
                    helper.getTextView(R.id.tv_duration).setText(mapName != null ? mapName : "");
                }
            }
        }
    }

    public final void setBattleType(@org.jetbrains.annotations.Nullable
    java.lang.String battleType) {
        // A null type keeps the current one; a non-numeric string makes parseInt throw
        // NumberFormatException.
        if (battleType != null) {
            this.battleType = Integer.parseInt(battleType);
        }
    }

    @android.annotation.SuppressLint(value = {"NotifyDataSetChanged"})
    public final void replaceData(@org.jetbrains.annotations.Nullable
    java.util.List<? extends com.ixnelin.moment.entity.GameAnalyseBattleListBean> list) {
        // Exceptions from clear or addAll are dropped and the adapter is still notified. A null
        // list leaves the adapter empty.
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
