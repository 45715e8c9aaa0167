/*
 * Binds one basketball match row: league label and colour, start time, period status, team names
 * and ranks, live-video icon, odds split by sign, score totals, quarter and overtime scores,
 * remark and a follow toggle. Several parts read the shared flags showAll, showLive and tabIndex
 * at bind time, so a change to them shows only after rows are rebound. A click on the follow icon
 * goes to MatchBasketView.followTournament, which sends the request and later updates the entity
 * and rebinds the row.
 */
package com.ixnelin.moment.widget.match

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import app.moment.login.checkLogin
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util2.MatchTextUtils
import app.util2.TimeUtils
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.score.BallEntity
import com.ixnelin.moment.module.match.showAll
import com.ixnelin.moment.module.match.showLive
import com.ixnelin.moment.module.match.tabIndex
import com.ixnelin.moment.widget.ExpendTextView
import androidx.core.content.ContextCompat
import org.jetbrains.anko.textColor

/**
 * ownerContext supplies colours and the login check, and matchView receives follow clicks; the
 * data list is the one MatchBasketView refills in place.
 */
class BasketScoreAdapter(
    private val ownerContext: Context,
    private val matchView: MatchBasketView,
    data: List<BallEntity>
) : BaseHeaderQuickAdapter<BallEntity>(ownerContext, R.layout.item_score_basket, data) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: SparseViewHolder?, entity: BallEntity?) {
        holder?.getTextView(R.id.tvTypeName)?.text = entity?.getLeagueName(tabIndex)
        holder?.getTextView(R.id.tvTypeName)?.let {
            // If color is null or can't be parsed, parseColor throws and the catch falls back to
            // colorPrimeText, so a bad value never breaks the bind.
            it.textColor = (try { Color.parseColor(entity?.color) } catch (e: Exception) {
                ContextCompat.getColor(ownerContext, R.color.colorPrimeText)
            })
        }

        holder?.getTextView(R.id.tvTime)?.text = TimeUtils.formatTime(entity?.start_time_int ?: 0)

        // State groups as in MatchBasketView: positive is in play, 0 upcoming, negative finished.
        // showScore holds for every non-zero state (or a null entity), and hideScoreWhenZero only
        // for state 0, so upcoming rows blank zero scores while started rows print "0".
        val state = entity?.state ?: 0
        val homeScore = entity?.home_score ?: 0
        val awayScore = entity?.away_score ?: 0
        val showScore = entity == null || entity.state != 0
        val hideScoreWhenZero = entity != null && entity.state == 0

        // Remaining time is appended only for states 1 to 49; for example state 2 with
        // surplus_time "8" gives the period label followed by "8'".
        val matchTime = if (state > 0 && state < 50) "${entity?.surplus_time}'" else ""
        holder?.getTextView(R.id.tvStatus)?.text = MatchTextUtils.getPeriodLabel(state) + matchTime
        holder?.getTextView(R.id.tvStatus)?.let {
            // State 50 and states 0 and -1 get fixed colours; every other state, other negatives
            // included, uses color_ed6262.
            it.textColor = (when (entity?.state) {
                50 -> Color.parseColor("#4A87CA")
                0, -1 -> Color.parseColor("#B5B5B5")
                else -> ContextCompat.getColor(ownerContext, R.color.color_ed6262)
            })
        }

        holder?.getView(R.id.tvIsHome)?.setVisibility(if (showAll) View.VISIBLE else View.GONE)
        holder?.getView(R.id.tvIsAway)?.setVisibility(if (showAll) View.VISIBLE else View.GONE)

        holder?.getTextView(R.id.tvHomeName)?.text = entity?.getBasketHomeName(tabIndex)
        holder?.getTextView(R.id.tvAwayName)?.text = entity?.getBasketAwayName(tabIndex)

        // A rank is shown only when showLive is on and the rank string is non-empty.
        val showHomeRank = showLive && (entity?.home_rank?.length ?: 0) > 0
        holder?.getTextView(R.id.tvRankingHome)?.visibility = if (showHomeRank) View.VISIBLE else View.GONE
        holder?.getTextView(R.id.tvRankingHome)?.text = "[${entity?.home_rank}]"

        val showAwayRank = showLive && (entity?.away_rank?.length ?: 0) > 0
        holder?.getTextView(R.id.tvRankingAway)?.visibility = if (showAwayRank) View.VISIBLE else View.GONE
        holder?.getTextView(R.id.tvRankingAway)?.text = "[${entity?.away_rank}]"

        holder?.getView(R.id.ivVideo)?.setVisibility(if (entity?.is_zb == 1) View.VISIBLE else View.GONE)

        // This is string comparison: "3.5" sorts above "0", so it goes to the home side; "-3.5"
        // sorts below because '-' comes before '0', so it goes to the away side with the minus
        // removed. A null becomes "0", and "0" fills neither side.
        holder?.getTextView(R.id.tvHomeOdds)?.text = if ((entity?.odds ?: "0").compareTo("0") > 0) entity?.odds else ""
        holder?.getTextView(R.id.tvAwayOdds)?.text = if ((entity?.odds ?: "0").compareTo("0") < 0) entity?.odds?.replace("-", "") else ""

        // For example 98 to 90 gives a difference of 8 and a total of 188; upcoming rows show
        // nothing here.
        holder?.getTextView(R.id.tvAllScore)?.text =
            if (showScore) "分差:${homeScore - awayScore}  总分:${homeScore + awayScore}" else ""

        holder?.getTextView(R.id.tvHomeScoreAll)?.text = if (showScore) "${entity?.home_score}" else ""
        holder?.getTextView(R.id.tvAwayScoreAll)?.text = if (showScore) "${entity?.away_score}" else ""

        // A quarter score is blank only when the match is upcoming and that score is 0.
        holder?.getTextView(R.id.tvHomeScore1)?.text =
            if (hideScoreWhenZero && (entity?.home_one_score ?: 0) == 0) "" else "${entity?.home_one_score}"
        holder?.getTextView(R.id.tvHomeScore2)?.text =
            if (hideScoreWhenZero && (entity?.home_two_score ?: 0) == 0) "" else "${entity?.home_two_score}"
        holder?.getTextView(R.id.tvHomeScore3)?.text =
            if (hideScoreWhenZero && (entity?.home_three_score ?: 0) == 0) "" else "${entity?.home_three_score}"
        holder?.getTextView(R.id.tvHomeScore4)?.text =
            if (hideScoreWhenZero && (entity?.home_four_score ?: 0) == 0) "" else "${entity?.home_four_score}"

        // The three overtime periods share one column; for example 5, 3 and 0 show as 8.
        val homeOvertime = (entity?.home_overtime_one_score ?: 0) +
                (entity?.home_overtime_two_score ?: 0) +
                (entity?.home_overtime_three_score ?: 0)
        holder?.getTextView(R.id.tvHomeScore5)?.text =
            if (hideScoreWhenZero && homeOvertime == 0) "" else homeOvertime.toString()

        holder?.getTextView(R.id.tvAwayScore1)?.text =
            if (hideScoreWhenZero && (entity?.away_one_score ?: 0) == 0) "" else "${entity?.away_one_score}"
        holder?.getTextView(R.id.tvAwayScore2)?.text =
            if (hideScoreWhenZero && (entity?.away_two_score ?: 0) == 0) "" else "${entity?.away_two_score}"
        holder?.getTextView(R.id.tvAwayScore3)?.text =
            if (hideScoreWhenZero && (entity?.away_three_score ?: 0) == 0) "" else "${entity?.away_three_score}"
        holder?.getTextView(R.id.tvAwayScore4)?.text =
            if (hideScoreWhenZero && (entity?.away_four_score ?: 0) == 0) "" else "${entity?.away_four_score}"

        val awayOvertime = (entity?.away_overtime_one_score ?: 0) +
                (entity?.away_overtime_two_score ?: 0) +
                (entity?.away_overtime_three_score ?: 0)
        // The away overtime column uses a different rule from the home one: it shows the sum
        // whenever the match has started or the sum is non-zero.
        holder?.getTextView(R.id.tvAwayScore5)?.text =
            if (showScore || awayOvertime != 0) awayOvertime.toString() else ""

        holder?.getView(R.id.tvRemark)?.setVisibility(
            if (!entity?.remark.isNullOrEmpty()) View.VISIBLE else View.GONE
        )
        (holder?.getView(R.id.tvRemark) as ExpendTextView?)?.setTvShowText(entity?.remark)

        // Selected mirrors is_follow == 1. A click acts only after checkLogin passes and with a
        // non-null entity, and it sends the current is_follow so followTournament can request the
        // opposite.
        holder?.getView(R.id.ivAttention)?.setSelected(entity?.is_follow == 1)
        holder?.getView(R.id.ivAttention)?.setOnClickListener {
            if (checkLogin(ownerContext, true) && entity != null) {
                matchView.followTournament(entity.tournament_id, entity.is_follow)
            }
        }
    }
}
