/*
 * Binds each football match row from BallEntity fields, together with the shared tabIndex, which
 * picks the league and team names, and showNotStarted, which gates the card badges. Each bind also
 * installs the follow click handler, which asks for login and then passes the match to
 * MatchFootView.toggleFollow.
 */
package com.ixnelin.moment.widget.match

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.score.BallEntity
import com.ixnelin.moment.module.match.showNotStarted
import com.ixnelin.moment.module.match.tabIndex
import com.ixnelin.moment.widget.ExpendTextView
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.moment.login.checkLogin
import app.util2.MatchTextUtils
import app.util2.TimeUtils
import androidx.core.content.ContextCompat
import org.jetbrains.anko.textColor

class ScoreFootAdapter(
    val matchContext: Context,
    val matchView: MatchFootView,
    matches: MutableList<BallEntity>
) : BaseHeaderQuickAdapter<BallEntity>(matchContext, R.layout.item_score_foot, matches) {

    override fun convert(holder: SparseViewHolder?, item: BallEntity?) {
        bindItem(holder, item)
        // The listener is set again on every bind, so it always uses the current item. It passes
        // is_follow as the current status and state as round.
        holder?.getView(R.id.ivAttention)?.setOnClickListener {
            if (checkLogin(matchContext, true) && item != null) {
                matchView.toggleFollow(item.tournament_id, item.is_follow,item.state)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun bindItem(holder: SparseViewHolder?, item: BallEntity?) {
        holder?.run {
        getTextView(R.id.tvTypeName)?.text = item?.getLeagueName(tabIndex)
        // A color string that Color.parseColor rejects, or a null one, falls back to
        // colorPrimeText.
        getTextView(R.id.tvTypeName)?.textColor = try {Color.parseColor(item?.color)} catch (e: Exception) {ContextCompat.getColor(matchContext,R.color.colorPrimeText)}
        // highlighted for 10 seconds after a goal
        getView(R.id.viewBg)?.isSelected = (item?.ballEnterTime ?: 0L) + 10000 > System.currentTimeMillis()
        getTextView(R.id.tvHomeName)?.text = item?.getHomeName(tabIndex)
        getTextView(R.id.tvAwayName)?.text = item?.getAwayName(tabIndex)
        getView(R.id.ivAttention)?.isSelected = item?.is_follow == 1
        getTextView(R.id.tvTime)?.text = TimeUtils.formatTime(item?.match_time_int ?: 0)
        // States 1 and 3 show the running minute from on_time with an apostrophe, so on_time 67
        // becomes 67', and the 中场 value shows 46'. Other states use MatchTextUtils.getStatusLabel,
        // and a null item counts as state 0.
        getTextView(R.id.tvStatus)?.text = if (item?.state == 1 || item?.state == 3) {
            if (item.on_time == "中场") {
                "46'"
            } else {
                item.on_time + "'"
            }
        } else {
            MatchTextUtils.getStatusLabel(item?.state ?: 0)
        }
        getTextView(R.id.tvStatus)?.let {
            it.setTextColor(when (item?.state) {
                2,-12, -13, -14 -> ContextCompat.getColor(matchContext, R.color.color_0088e9)
                0,-11 -> ContextCompat.getColor(matchContext, R.color.color_909090)
                else -> ContextCompat.getColor(matchContext, R.color.color_fb1321)
            })
        }
        getTextView(R.id.tvVs)?.let {
            it.textColor = when (item?.state) {
                2 -> ContextCompat.getColor(matchContext, R.color.color_0088e9)
                0,-10,-11,-12, -13, -14 -> ContextCompat.getColor(matchContext, R.color.color_909090)
                -1 -> ContextCompat.getColor(matchContext, R.color.color_fb1321)
                else -> ContextCompat.getColor(matchContext, R.color.color_008001)
            }
        }
        // VS is shown for state 0 and for every state below -1. State -1 and positive states show
        // the score, so home 2 and away 1 give 2:1.
        getTextView(R.id.tvVs)?.text = if (item?.state == 0 || (item?.state ?: 0) < -1) {
            "VS"
        } else {
            "${item?.home_score}:${item?.away_score}"
        }
        // Only state 0 uses the regular typeface, and every other state is bold.
        getTextView(R.id.tvStatus)?.typeface = if (item?.state == 0) {
            Typeface.DEFAULT
        } else {
            Typeface.DEFAULT_BOLD
        }
        getTextView(R.id.tvOdds)?.text = item?.odds ?: ""
        // home_score_up 1 and away_score_up 0 give (1:0). Corner counts 5 and 3 give 5-3.
        getTextView(R.id.tvHalfScore)?.text = "(${item?.home_score_up}:${item?.away_score_up})"
        getTextView(R.id.tvCorner)?.text = "${item?.home_corner}-${item?.away_corner}"
        getView(R.id.ivVideo)?.visibility = if (item?.is_zb == 1) View.VISIBLE else View.GONE
        // A card badge is visible only while showNotStarted is set and its count is above zero. A
        // null count counts as zero.
        getView(R.id.tvHomeRedCard)?.visibility = if (showNotStarted && (item?.home_red ?: 0) > 0) View.VISIBLE else View.GONE
        getView(R.id.tvHomeYellowCard)?.visibility = if (showNotStarted && (item?.home_yellow ?: 0) > 0) View.VISIBLE else View.GONE
        getView(R.id.tvAwayYellowCard)?.visibility = if (showNotStarted && (item?.away_yellow ?: 0) > 0) View.VISIBLE else View.GONE
        getView(R.id.tvAwayRedCard)?.visibility = if (showNotStarted && (item?.away_red ?: 0) > 0) View.VISIBLE else View.GONE
        getTextView(R.id.tvHomeRedCard)?.text = item?.home_red?.toString()
        getTextView(R.id.tvHomeYellowCard)?.text = item?.home_yellow?.toString()
        getTextView(R.id.tvAwayYellowCard)?.text = item?.away_yellow?.toString()
        getTextView(R.id.tvAwayRedCard)?.text = item?.away_red?.toString()
        // The note row is hidden when explain is null or empty.
        getView(R.id.expandView)?.visibility = if (item?.explain.isNullOrEmpty()) View.GONE else View.VISIBLE
        (getView(R.id.expandView) as ExpendTextView?)?.setTvShowText( item?.explain)
        }
    }
}
