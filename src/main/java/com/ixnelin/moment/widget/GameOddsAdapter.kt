/*
 * Binds the odds-change rows of the selected company in OddCompanyDetailsView: change time, score,
 * handicap and small score, with alternating row shading. Whether the handicap column shows
 * depends on that view's selectedIndex, so a rebind after bind() changes the index can show or
 * hide it.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.graphics.Color
import android.view.View.INVISIBLE
import android.view.View.VISIBLE

import androidx.core.content.ContextCompat

import com.ixnelin.moment.R
import com.ixnelin.moment.entity.GameIndexDetailBean

import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util2.TimeUtils

class GameOddsAdapter(
    private val context: Context,
    private val detailsView: OddCompanyDetailsView,
    list: ArrayList<GameIndexDetailBean>
) : BaseHeaderQuickAdapter<GameIndexDetailBean>(context, R.layout.item_game_odds_details, list) {
    override fun convert(helper: SparseViewHolder, bean: GameIndexDetailBean?) {
        // A null change_time is formatted as 0 rather than skipped.
        helper.getTextView(R.id.tvChangeTime)
            .text = TimeUtils.formatMonthDayTime(bean?.change_time ?: 0)

        helper.getTextView(R.id.tv_init_home_score).text = bean?.score
        // Only index 0 shows the handicap value. INVISIBLE keeps the column's space in the row.
        helper.getTextView(R.id.tv_init_home_average).visibility =
            if (detailsView.selectedIndex != 0) INVISIBLE else VISIBLE
        helper.getTextView(R.id.tv_init_home_average).text = bean?.handicap
        helper.getTextView(R.id.tv_init_away_score).text = bean?.small_score

        // Requires itemView.tag to hold an Int. Even tags get colorBackground and odd tags get
        // white; for example, tag 3 gives white.
        helper.itemView.setBackgroundColor(
            if (helper.itemView.tag as Int % 2 == 0) {
                ContextCompat.getColor(context, R.color.colorBackground)
            } else {
                Color.WHITE
            }
        )
    }
}
