/*
 * Shows a list of football and basketball matches (`BallEntity`) in a RecyclerView. The row layout
 * is chosen by `entity.type`. `onCreateViewHolder` inflates one of two layouts and makes the
 * adapter the click listener for every row. `onBindViewHolder` stores the row position in the view
 * tag, fills the sport-specific fields and then calls the subclass's `bindExtra`. `onClick` reads
 * the tag back for `itemClickListener`. What is shown also depends on the shared flags `tabIndex`,
 * `showAll`, `showLive` and `showNotStarted`, which are read at bind time, so a change to them
 * takes effect only when rows are bound again.
 */
package app.news.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.util2.MatchTextUtils
import app.util2.TimeUtils
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.score.BallEntity
import com.ixnelin.moment.module.match.tabIndex
import com.ixnelin.moment.module.match.showAll
import com.ixnelin.moment.module.match.showLive
import com.ixnelin.moment.module.match.showNotStarted
import com.ixnelin.moment.widget.ExpendTextView
import org.jetbrains.anko.textColor

@SuppressLint("SetTextI18n")
abstract class ScoreAdapter(private val context : Context,private var matches: List<BallEntity>?): RecyclerView.Adapter<SparseViewHolder>(),View.OnClickListener {

    /**
     * Because this is a `fun interface`, a lambda can be assigned to `itemClickListener`.
     */
    fun interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    /**
     * These values serve as view types and are compared directly with `entity.type`, where 1 means
     * football and 2 means basketball.
     */
    private val footType = 1
    private val basketType = 2
    /**
     * While this is null, row clicks are ignored.
     */
    var itemClickListener : OnItemClickListener ?= null

    private fun bindFootball(holder: SparseViewHolder, entity: BallEntity?) {
        val isOver = entity?.state == 0
        holder.getView(R.id.ivAttention).isSelected = true
        holder.getTextView(R.id.tvTypeName)?.text = entity?.getLeagueName(tabIndex)
        // `Color.parseColor` throws on an empty or malformed string, so a missing league colour
        // falls back to the primary text colour.
        holder.getTextView(R.id.tvTypeName)?.let { it.textColor = (try { Color.parseColor(entity?.color ?: "") } catch (e: Exception) { ContextCompat.getColor(context,R.color.colorPrimeText)}) }
        // The background stays selected for 10 seconds after `ballEnterTime`, read in
        // milliseconds. For example, an entry 4000 ms ago still highlights, and one 12000 ms ago
        // does not. This is only re-evaluated when the row is rebound.
        holder.getView(R.id.viewBg)?.isSelected = ((entity?.ballEnterTime ?: 0) + 10000) > System.currentTimeMillis()
        holder.getTextView(R.id.tvHomeName)?.text = entity?.getHomeName(tabIndex)
        holder.getTextView(R.id.tvAwayName)?.text = entity?.getAwayName(tabIndex)
        holder.getTextView(R.id.tvTime)?.text = TimeUtils.formatTime(entity?.match_time_int ?: 0)
        // For states 1 and 3 the minute is shown with an apostrophe, and the literal `on_time`
        // value 中场 is displayed as 46'. All other states use the label from `MatchTextUtils`.
        if (entity?.state==1||entity?.state==3) holder.getTextView(R.id.tvStatus)?.text = if (entity?.on_time=="中场") "46'" else "${entity?.on_time}'" else holder.getTextView(R.id.tvStatus)?.text = MatchTextUtils.getStatusLabel(entity?.state ?: 0)
        // States 2, -12, -13 and -14 get the blue colour, 0 and -11 get grey, and every other
        // state gets red.
        holder.getTextView(R.id.tvStatus)?.setTextColor(
            when (entity?.state) {
                2, -12, -13, -14 -> ContextCompat.getColor(context,R.color.color_0088e9)
                0, -11 -> ContextCompat.getColor(context,R.color.color_909090)
                else -> ContextCompat.getColor(context,R.color.color_fb1321)
            }
        )
        holder.getTextView(R.id.tvVs)?.let { it.textColor = (
            when (entity?.state) {
                2 -> ContextCompat.getColor(context,R.color.color_0088e9)
                0, -10, -11, -12, -13, -14 -> ContextCompat.getColor(context,R.color.color_909090)
                -1 -> ContextCompat.getColor(context,R.color.color_fb1321)
                else -> ContextCompat.getColor(context,R.color.color_008001)
            }
        ) }
        // The score is shown for -1 and for states above 0, for example state 2 gives "1:0". State
        // 0 and anything below -1, such as -10, shows "VS".
        holder.getTextView(R.id.tvVs)?.text = if (entity?.state != 0 && (entity?.state ?: 0) >= -1) "${entity?.home_score}:${entity?.away_score}" else "VS"
        holder.getTextView(R.id.tvStatus)?.typeface = if (isOver) Typeface.DEFAULT else Typeface.DEFAULT_BOLD
        holder.getTextView(R.id.tvOdds)?.text = entity?.odds ?: ""
        holder.getTextView(R.id.tvHalfScore)?.text = "(${entity?.home_score_up}:${entity?.away_score_up})"
        holder.getTextView(R.id.tvCorner)?.text = "${entity?.home_corner}-${entity?.away_corner}"
        holder.getView(R.id.ivVideo)?.isVisible = entity?.is_zb == 1
        // Card badges appear only when the `showNotStarted` flag is on and the count is positive.
        // Their text is still set below even when they are hidden.
        holder.getView(R.id.tvHomeRedCard)?.isVisible = showNotStarted && (entity?.home_red ?: 0) > 0
        holder.getView(R.id.tvHomeYellowCard)?.isVisible = showNotStarted && (entity?.home_yellow ?: 0) > 0
        holder.getView(R.id.tvAwayYellowCard)?.isVisible = showNotStarted && (entity?.away_yellow ?: 0) > 0
        holder.getView(R.id.tvAwayRedCard)?.isVisible = showNotStarted && (entity?.away_red ?: 0) > 0
        holder.getTextView(R.id.tvHomeRedCard)?.text = entity?.home_red?.toString()
        holder.getTextView(R.id.tvHomeYellowCard)?.text = entity?.home_yellow?.toString()
        holder.getTextView(R.id.tvAwayYellowCard)?.text = entity?.away_yellow?.toString()
        holder.getTextView(R.id.tvAwayRedCard)?.text = entity?.away_red?.toString()
        // The expandable explanation is hidden when `explain` is null or empty.
        holder.getView(R.id.expandView)?.isVisible = !entity?.explain.isNullOrEmpty()
        (holder.getView(R.id.expandView) as ExpendTextView?)?.setTvShowText(entity?.explain)
    }

    private fun bindBasketball(holder: SparseViewHolder, entity: BallEntity?) {
        val isOver = entity?.state == 0
        holder.getView(R.id.ivAttention).isSelected = true
        holder.getTextView(R.id.tvTypeName)?.text = entity?.getLeagueName(tabIndex)
        holder.getTextView(R.id.tvTypeName)?.let { it.textColor = (try { Color.parseColor(entity?.color ?: "") } catch (e: Exception) { ContextCompat.getColor(context,R.color.colorPrimeText)}) }
        holder.getTextView(R.id.tvTime)?.text = TimeUtils.formatTime(entity?.start_time_int ?: 0)
        val status = entity?.state ?: 0
        // The remaining time is added only for states 1 to 49. For example, state 2 with
        // `surplus_time` 5 gives the period label followed by "5'".
        holder.getTextView(R.id.tvStatus)?.text = MatchTextUtils.getPeriodLabel(status) + if (status > 0 && status < 50) "${entity?.surplus_time}'" else ""
        holder.getTextView(R.id.tvStatus)?.let { it.textColor = (
            when (entity?.state) {
                // State 50 is blue, 0 and -1 are grey, and other states use the red resource.
                50 -> Color.parseColor("#4A87CA")
                0,-1 -> Color.parseColor("#B5B5B5")
                else -> ContextCompat.getColor(context,R.color.color_ed6262)
            }
        ) }
        holder.getView(R.id.tvIsHome).isVisible = showAll
        holder.getView(R.id.tvIsAway).isVisible = showAll
        holder.getTextView(R.id.tvHomeName)?.text = entity?.getBasketHomeName(tabIndex)
        holder.getTextView(R.id.tvAwayName)?.text = entity?.getBasketAwayName(tabIndex)
        // The rank is shown only when `showLive` is on and a rank exists. The bracketed text is
        // set either way.
        holder.getTextView(R.id.tvRankingHome)?.isVisible = showLive && !entity?.home_rank.isNullOrEmpty()
        holder.getTextView(R.id.tvRankingHome)?.text = "[${entity?.home_rank}]"
        holder.getTextView(R.id.tvRankingAway)?.isVisible = showLive && !entity?.away_rank.isNullOrEmpty()
        holder.getTextView(R.id.tvRankingAway)?.text = "[${entity?.away_rank}]"
        holder.getView(R.id.ivVideo)?.isVisible = entity?.is_zb == 1
        // `odds` is compared as a string against "0", not as a number. "3.5" sorts after "0" and
        // goes to the home side. "-2.5" sorts before it and shows on the away side as "2.5". Both
        // "0" and null show nothing.
        holder.getTextView(R.id.tvHomeOdds)?.text = if ((entity?.odds ?: "0") > "0") entity?.odds else ""
        holder.getTextView(R.id.tvAwayOdds)?.text =
            if ((entity?.odds ?: "0") < "0") entity?.odds?.replace("-", "") else ""

        //显示比分
        val homeScoreAll = entity?.home_score ?: 0
        val awayScoreAll = entity?.away_score ?: 0
        // For a match that is not over, scores of 98 and 90 give a difference of 8 and a total of
        // 188.
        holder.getTextView(R.id.tvAllScore)?.text = if (isOver) "" else ("${"分差:" + (homeScoreAll - awayScoreAll)}" + "  总分:" + (homeScoreAll + awayScoreAll))
        holder.getTextView(R.id.tvHomeScoreAll)?.text =
            if (!isOver) "${entity?.home_score}" else ""
        holder.getTextView(R.id.tvAwayScoreAll)?.text =
            if (!isOver) "${entity?.away_score}" else ""
        // For a match that is over (state 0), a zero quarter score is blanked. Otherwise the value
        // is printed as is.
        holder.getTextView(R.id.tvHomeScore1)?.text =
            if (isOver && entity?.home_one_score == 0) "" else "${entity?.home_one_score}"
        holder.getTextView(R.id.tvHomeScore2)?.text =
            if (isOver && entity?.home_two_score == 0) "" else "${entity?.home_two_score}"
        holder.getTextView(R.id.tvHomeScore3)?.text =
            if (isOver && entity?.home_three_score == 0) "" else "${entity?.home_three_score}"
        holder.getTextView(R.id.tvHomeScore4)?.text =
            if (isOver && entity?.home_four_score == 0) "" else "${entity?.home_four_score}"
        // The overtime column adds up to three overtime periods, with nulls counted as 0. For
        // example, 5 + 3 + 0 gives 8.
        val homeScore5 = (entity?.home_overtime_one_score ?: 0) +
                (entity?.home_overtime_two_score ?: 0) +
                (entity?.home_overtime_three_score ?: 0)
        holder.getTextView(R.id.tvHomeScore5)?.text = if (isOver && homeScore5 == 0) "" else "$homeScore5"

        holder.getTextView(R.id.tvAwayScore1)?.text =
            if (isOver && entity?.away_one_score == 0) "" else "${entity?.away_one_score}"
        holder.getTextView(R.id.tvAwayScore2)?.text =
            if (isOver && entity?.away_two_score == 0) "" else "${entity?.away_two_score}"
        holder.getTextView(R.id.tvAwayScore3)?.text =
            if (isOver && entity?.away_three_score == 0) "" else "${entity?.away_three_score}"
        holder.getTextView(R.id.tvAwayScore4)?.text =
            if (isOver && entity?.away_four_score == 0) "" else "${entity?.away_four_score}"

        val awayScore5 = (entity?.away_overtime_one_score ?: 0) +
                (entity?.away_overtime_two_score ?: 0) +
                (entity?.away_overtime_three_score ?: 0)
        holder.getTextView(R.id.tvAwayScore5)?.text =
            if (isOver && awayScore5 == 0) "" else "$awayScore5"
        // The remark view is hidden when there is no remark text.
        holder.getView(R.id.tvRemark)?.isVisible = !entity?.remark.isNullOrEmpty()
        (holder.getView(R.id.tvRemark) as ExpendTextView?)?.setTvShowText(entity?.remark)


    }

    /**
     * This is called on every bind after the sport fields are filled, even when `entity` is null
     * or of an unknown type.
     */
    abstract fun bindExtra(holder: SparseViewHolder, entity: BallEntity?)

    /**
     * Returns null both for a null list and for an out-of-range index, because the `get` exception
     * is caught.
     */
    fun getItem(position: Int): BallEntity? {
        return try {
            matches?.get(position)
        } catch (e: Exception) {
            null
        }
    }

    override fun onBindViewHolder(holder: SparseViewHolder, position: Int) {
        val entity = getItem(position)
        // `onClick` reads this tag, so clicks report the position the row had when it was last
        // bound.
        holder.itemView.tag = position
        // Types other than 1 and 2 get the basketball layout from `getItemViewType`, but no sport
        // binding here.
        when (entity?.type) {
            1 -> bindFootball(holder, getItem(position))
            2 -> bindBasketball(holder, getItem(position))
        }
        bindExtra(holder,entity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):SparseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than `footType` inflates the basketball layout.
        val view = if (viewType == footType) inflater.inflate(R.layout.item_score_foot,parent,false) else inflater.inflate(R.layout.item_score_basket,parent,false)
        // The single adapter instance handles clicks for all rows and tells them apart only by the
        // view tag.
        view.setOnClickListener(this)
        return SparseViewHolder(view)
    }

    override fun getItemCount(): Int {
        return matches?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        val entity = getItem(position)
        // Type 1 maps to the football layout. Every other type, including null, maps to the
        // basketball layout.
        return if (entity?.type==footType) footType else basketType
    }

    override fun onClick(view: View?){
        itemClickListener?.run {
            // If the tag is missing or not an `Int`, the cast fails and position 0 is passed to
            // the listener instead.
            val position = try {
                view?.tag as Int
            } catch (e: Exception) {
                0
            }
            onItemClick(view, position)
        }
    }

}
