/*
 * Binds one odds row per GameIndexDetailBean, showing the company, the opening and current values,
 * and colouring each current value by how it moved from its opening value. It reads selectedTab
 * and parseDoubleSafe from the owning GameOddView, so rows follow that view's tab state.
 */
package com.ixnelin.moment.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.GameIndexDetailBean

class GameIndexAdapter(
    private val ctx: Context,
    private val oddView: GameOddView,
    list: MutableList<GameIndexDetailBean>
) : BaseHeaderQuickAdapter<GameIndexDetailBean>(
    ctx, R.layout.item_game_index, list) {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: SparseViewHolder?, item: GameIndexDetailBean) {
        val tvHomeNowScore = holder?.getTextView(R.id.tv_now_home_score)
        val tvAwayNowScore = holder?.getTextView(R.id.tv_now_away_score)
        // Row parity comes from an Int tag on the item view. A missing tag counts as 0, which
        // gives white, and odd tags get #F3F3F5.
        val itemPosition = holder?.itemView?.tag as Int? ?: 0
        holder?.itemView?.setBackgroundColor(
            if (itemPosition % 2 == 0)
                Color.WHITE else Color.parseColor("#F3F3F5"))
        // company_name is preferred and company is the fallback, the same rule GameOddView applies
        // when a row is tapped.
        holder?.getTextView(R.id.tv_company_name)?.text = item.company_name ?: item.company
        holder?.getTextView(R.id.tv_init_home_score)?.text = item.init_score ?: ""
        holder?.getTextView(R.id.tv_init_away_score)?.text = item.init_small_score ?: ""
        tvHomeNowScore?.text = item.now_score ?: ""
        tvAwayNowScore?.text = item.now_small_score ?: ""
        // Both sides go through parseDoubleSafe, so blank or non-numeric text compares as 0.0. For
        // example, now 1.85 against init 1.80 takes color_e34d59, two unparseable values tie and
        // take color666666, and a drop takes color_00A870.
        if (oddView.parseDoubleSafe(item.now_score ?: "") >
            oddView.parseDoubleSafe(item.init_score ?: ""))
            tvHomeNowScore?.setTextColor(ContextCompat.getColor(ctx, R.color.color_e34d59))
        else if (oddView.parseDoubleSafe(item.now_score ?: "") ==
            oddView.parseDoubleSafe(item.init_score ?: ""))
            tvHomeNowScore?.setTextColor(ContextCompat.getColor(ctx, R.color.color666666))
        else tvHomeNowScore?.setTextColor(ContextCompat.getColor(ctx, R.color.color_00A870))
        // Handicap text is filled only on tab 1. Other tabs blank it, so a reused row does not
        // keep text from an earlier bind.
        if (oddView.selectedTab == 1) {
            holder?.getTextView(R.id.tv_init_home_average)?.text = item.init_handicap
            holder?.getTextView(R.id.tv_now_home_average)?.text = item.now_handicap
        } else {
            holder?.getTextView(R.id.tv_init_home_average)?.text = ""
            holder?.getTextView(R.id.tv_now_home_average)?.text = ""
        }

        // The away value follows the same three-way colour rule, compared against
        // init_small_score.
        if (oddView.parseDoubleSafe(item.now_small_score ?: "") >
            oddView.parseDoubleSafe(item.init_small_score ?: ""))
            tvAwayNowScore?.setTextColor(ContextCompat.getColor(ctx, R.color.color_e34d59))
        else if (oddView.parseDoubleSafe(item.now_small_score ?: "") ==
            oddView.parseDoubleSafe(item.init_small_score ?: ""))
            tvAwayNowScore?.setTextColor(ContextCompat.getColor(ctx, R.color.color666666))
        else tvAwayNowScore?.setTextColor(ContextCompat.getColor(ctx, R.color.color_00A870))
    }
}
