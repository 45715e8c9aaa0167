/*
 * Binds the standings rows of LeagueIntegralView and reads that view's type and cate on every bind
 * to choose column labels and which cells show. Each row is either a title row, whose label comes
 * from commentsSize, or a team row. For team rows it sets the rank badge and the background color.
 * It shows a league-name tag only where the name changes from the previous row. In the type 2,
 * cate 1 layout it also computes each team's gap to the first listed team of its alliance, taken
 * from the shared mRankList.
 */
package com.ixnelin.moment.widget.leagueData

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import app.news.adapter.LeagueAdapter
import app.news.adapter.SparseViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.league.LeagueData
import kotlin.math.abs

class LeagueRankAdapter(
    private val leagueContext: Context, private val leagueView: LeagueIntegralView,
    list: MutableList<LeagueData.LeagueEntity>,
    head: View?,
    foot: View?,
) : LeagueAdapter(
    leagueContext,
    R.layout.item_league_data_tab,
    R.layout.item_league_data,
    list,
    head,
    foot
) {
   @SuppressLint("SetTextI18n")
    override fun bindItem(helper: SparseViewHolder, item: LeagueData.LeagueEntity?) {

        //是否为标题
        val isTilt = item?.isTitle ?: false
        // Title rows act as column headers. Type 2 shows the ranking, recent-form, win-rate and
        // losses labels and puts the group label in the team column. Type 1 shows the group label
        // in red above the team, points, goals and draw columns.
        if (isTilt) {
            helper.getView(R.id.tvMatchCount).visibility =
                if (leagueView.type == 2 && leagueView.cate == 1) View.GONE else View.VISIBLE
            helper.getTextView(R.id.ivTopGroupName).text =
                if (leagueView.type == 2) "排行" else item?.commentsSize
            helper.getTextView(R.id.tvTeam).text =
                if (leagueView.type == 2) item?.commentsSize else "球队"
            helper.getTextView(R.id.ivTopGroupName).setTextColor(
                if (leagueView.type == 2)
                    Color.BLACK else ContextCompat.getColor(
                    leagueContext, R.color.color_e64545
                )
            )

            helper.getTextView(R.id.tvIntegral).text =
                if (leagueView.type == 2) "近况" else "积分"
            helper.getTextView(R.id.tvState).text =
                if (leagueView.type == 2 && leagueView.cate == 1) "胜场差" else "进/失"

            helper.getTextView(R.id.tvLose).text =
                if (leagueView.type == 2) "胜率" else "负"
            helper.getTextView(R.id.tvLevel).text =
                if (leagueView.type == 2) "负" else "平"
            // The win-rate header is hidden only for type 2 with cate 2, matching tvLoseContent on
            // team rows.
            helper.getTextView(R.id.tvLose).visibility =
                if (leagueView.cate == 2 && leagueView.type == 2) View.GONE else View.VISIBLE

        } else {

            helper.getView(R.id.tvMatchContent).visibility =
                if (leagueView.type == 2 && leagueView.cate == 1) View.GONE else View.VISIBLE
            val isRank1 = item?.ranking == 1
            val isRank2 = item?.ranking == 2
            val isRank3 = item?.ranking == 3
            // The top-three badge with white rank text appears only for type 1, cate 1. Every
            // other case hides the badge and uses black text, which also resets recycled rows.
            if ((isRank1 || isRank2 || isRank3) && leagueView.type == 1 && leagueView.cate == 1) {
                helper.getTextView(R.id.tvRank)?.setTextColor(Color.WHITE)
                helper.getView(R.id.leagueRankBg)?.visibility = View.VISIBLE
            } else {
                helper.getView(R.id.leagueRankBg)?.visibility = View.GONE
                helper.getTextView(R.id.tvRank)?.setTextColor(
                    ContextCompat.getColor(
                        leagueContext,
                        R.color.colorBlack
                    )
                )
            }

            (helper.getView(R.id.leagueRankBg) as LeagueRankView?)?.setRank(item?.ranking)

            helper.getTextView(R.id.tvRank)?.text = "${item?.ranking}"

            helper.getTextView(R.id.tvTeamName)?.text = item?.team_name
            helper.getTextView(R.id.tvIntegralContent)?.text =
                if (leagueView.type == 1) "${item?.integral}" else formatStreak(item?.state ?: 0)

            helper.getTextView(R.id.tvMatchContent)?.text = "${item?.total_count}"
            helper.getTextView(R.id.tvWinContent)?.text = "${item?.win_count}"
            // With type 2 the columns shift: tvLevelContent shows losses, and tvLoseContent shows
            // win_rate, or "-" when it is null.
            helper.getTextView(R.id.tvLevelContent)?.text =
                "${if (leagueView.type == 1) item?.draw_count else item?.lose_count}"

            helper.getTextView(R.id.tvLoseContent)?.text =
                if (leagueView.type == 2) item?.win_rate ?: "-" else "${item?.lose_count}"
            helper.getTextView(R.id.tvLoseContent).visibility =
                if (leagueView.cate != 2 || leagueView.type != 2) View.VISIBLE else View.GONE

            // The row position is read from the item view's tag and used as an index into
            // mRankList in getTitleVisibility, so the tag must hold an Int that matches that list.
            val position = helper.itemView.tag as Int
            helper.getTextView(R.id.tvStateContent)?.text =
                if (leagueView.type == 2 && leagueView.cate == 1) {
                    // item is taken as non-null here. The reference row is the first entry in
                    // mRankList with the same alliance_name.
                    formatScoreDiff(item!!, findLeagueByAlliance(item.alliance_name))
                } else {
                    "${item?.get_score}/${item?.lose_score}"
                }

            Glide.with(leagueContext)
                .load(item?.team_logo)
                .apply(
                    RequestOptions()
                        .placeholder(R.mipmap.icon_league_default_cover)
                        .error(R.mipmap.icon_league_default_cover)
                )
                .into(helper.getImageView(R.id.ivLeagueCover))


            // If grade_color and color are both empty, promoted rows get the red tone and all
            // others white. Otherwise a non-empty grade_color wins over color, e.g. grade_color ""
            // with color "#3366FF" uses color. An unparsable value gives white.
            val backgroundColor = run {
                if (item?.grade_color.isNullOrEmpty() && item?.color.isNullOrEmpty()) {
                    return@run if (item?.is_promoted == 1) Color.parseColor("#DF4655") else Color.WHITE
                }
                try {
                    Color.parseColor(item!!.grade_color?.takeIf { it.isNotEmpty() } ?: item.color)
                } catch (e: Exception) {
                    Color.WHITE
                }
            }




            helper.getView(R.id.viewItemBg).setBackgroundColor(backgroundColor)

            //联赛名
            val leagueName = if (leagueView.type == 1) {
                if (leagueView.cate == 1) item?.grade_league_name else item?.league_group_name
            } else {
                item?.round_name
            }


            helper.getTextView(R.id.tvLeagueName).text = leagueName


            (helper.getTextView(R.id.tvLeagueName) as LeagueTypeView).apply {
                bgColor = item?.grade_color ?: item?.color
            }

            helper.getTextView(R.id.tvLeagueName).visibility =
                getTitleVisibility(leagueName, position)

            // The divider line shows and hides together with the league-name tag.
            helper.getView(R.id.viewDividLine).visibility =
                helper.getTextView(R.id.tvLeagueName).visibility

            helper.getView(R.id.viewDividLine).setBackgroundColor(
                try {
                    // Unlike the background, grade_color is used whenever it is non-null, even if
                    // empty. Any parse failure, including empty or null text, gives the red tone.
                    Color.parseColor(item?.grade_color ?: item?.color)
                } catch (e: Exception) {
                    Color.parseColor("#DF4655")
                }
            )
        }
    }

    /**
     * 按联盟名查找积分数据
     */
    private fun findLeagueByAlliance(allianceName: String): LeagueData.LeagueEntity? {

        // Returns the earliest row for that alliance. In the grouped list built by setData, that
        // is the first team listed under the alliance's title.
        return leagueView.mRankList.firstOrNull {
            it.alliance_name == allianceName
        }
    }

    /**
     * 返回title是否显示
     */
    private fun getTitleVisibility(type: String?, position: Int): Int {

        //无名称时不显示
        if (type.isNullOrEmpty()) {
            return View.GONE
        }

        // A name that repeats the previous row's name is hidden, so a run of rows sharing one name
        // shows it once. Position 0 always shows it.
        val prePosition = position - 1
        if (prePosition < 0) {
            return View.VISIBLE
        }

        val preUnit = leagueView.mRankList[prePosition]
        //处理头部重复title
        val preType = if (leagueView.type == 1) {
            if (leagueView.cate == 1) preUnit.grade_league_name else preUnit.league_group_name
        } else {
            preUnit.round_name
        }

        return if (preType == type) View.GONE else View.VISIBLE
    }

    private fun formatScoreDiff(
        entity: LeagueData.LeagueEntity,
        entity1: LeagueData.LeagueEntity?,
    ): String {
        // A missing reference row, or the reference row itself, gives "0"; the check uses the
        // entity's equals.
        if (entity1 == null) return "0"
        if (entity == entity1) {
            return "0"
        }
        // The result is half the difference between the reference's and this team's
        // win-minus-loss. A reference at 10-2 and a team at 6-4 give (8 - 2) / 2.0 = "3.0". A team
        // ahead of the reference gives a negative value.
        return "${
            ((entity1.win_count - entity1.lose_count) - (entity.win_count - entity.lose_count)) / 2.0f
        }"
    }

    /**
     * The sign chooses win or loss streak and the absolute value is the count: 4 gives "4连胜", -2
     * gives "2连败", and 0 gives "-".
     */
    private fun formatStreak(num: Int): String {
        return if (num == 0) {
            "-"
        } else {
            "${abs(num)}${if (num > 0) "连胜" else "连败"}"
        }
    }

}
