/*
 * Shows a league's player ranking as a title row followed by the top players in a RecyclerView.
 * setData stores the full member list and ranks it by goals. The tabs inside recyclerSort re-rank
 * that stored list by another statistic. Each tab click marks the tab whose tag matches, stores
 * sortType and rebuilds the shared list. MemberAdapter reads sortType while binding, so the
 * printed number follows the chosen tab. A retry frame calls the callback given to
 * setNetErrorRetry.
 */
package com.ixnelin.moment.widget.leagueData

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.news.adapter.SparseViewHolder
import app.news.adapter.TitleAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.BaseTitleData
import com.ixnelin.moment.entity.league.LeagueMemberData

class LeaguePlayerView : ConstraintLayout {

    private lateinit var adapter: TitleAdapter
    /**
     * The adapter is given this same list instance, so clearing and filling it here changes what
     * the RecyclerView shows, and each change needs a notify call.
     */
    private val list: MutableList<BaseTitleData> by lazy { mutableListOf() }

    private var netErrorRetry: (() -> Unit)? = null

    /**
     * Holds the full data from the last non-empty setData call and is null after an empty one;
     * sortMembers reads only from here, so a tab shows no rows until setData has supplied members.
     */
    private var members: List<LeagueMemberData>? = null
    /**
     * 0 is the goal ranking built by setData, and it is the starting value. The adapter reads this
     * while binding rows, which ties each tab to the statistic printed beside each player.
     */
    private var sortType = 0 // 1 助攻 2 关键传球 3 射门次数 4射正 5越位 6传球 7成功传球 8拦截 9解围 10犯规 11红牌

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_league_player_rank, this)

        // The goals tab starts selected, matching the starting sortType of 0.
        findViewById<TextView>(R.id.tvGoals)!!.isSelected = true
        adapter = MemberAdapter(context, this, list)
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter

        findViewById<TextView>(R.id.tvGoals)!!.setOnClickListener {
            // A click on the tab that is already selected is ignored, so the list is not rebuilt
            // for nothing.
            if (!it.isSelected) {
                // The goal ranking is rebuilt from the stored members; when members is null, this
                // clears the list and shows the empty image.
                setData(members)
                findViewById<LinearLayout>(R.id.recyclerSort)!!.children.forEach {
                    // Tabs are matched by their tag text. A view with no tag gives "null" and so
                    // is never selected.
                    it.isSelected = it.tag.toString() == "0"
                }
                sortType = 0
            }
        }
        findViewById<TextView>(R.id.tvAssist)!!.setOnClickListener {
            if (!it.isSelected) {
                // The assist ranking keeps 30 rows; every other statistic tab keeps 20.
                sortMembers(1, 30) { d ->
                    d.assist
                }
            }
        }
        findViewById<TextView>(R.id.tvKeyPass)!!.setOnClickListener {
            if (!it.isSelected) {
                sortMembers(2, 20) { d ->
                    d.key_pass
                }
            }
        }
        findViewById<TextView>(R.id.tvShots)!!.setOnClickListener {
            if (!it.isSelected) {
                sortMembers(3, 20) { d ->
                    d.shots
                }
            }
        }
        findViewById<TextView>(R.id.tvShotsTarget)!!.setOnClickListener {
            if (!it.isSelected) {
                sortMembers(4, 20) { d ->
                    d.shots_target
                }
            }
        }
        findViewById<TextView>(R.id.tvOffsides)!!.setOnClickListener {
            if (!it.isSelected) {
                sortMembers(5, 20) { d ->
                    d.offsides
                }
            }
        }
        findViewById<TextView>(R.id.tvTotalPass)!!.setOnClickListener {
            if (!it.isSelected) {
                sortMembers(6, 20) { d ->
                    d.total_pass
                }
            }
        }
        findViewById<TextView>(R.id.tvPassSuc)!!.setOnClickListener {
            if (!it.isSelected) {
                sortMembers(7, 20) { d ->
                    d.pass_suc
                }
            }
        }
        findViewById<TextView>(R.id.tvInterception)!!.setOnClickListener {
            if (!it.isSelected) {
                sortMembers(8, 20) { d ->
                    d.interception
                }
            }
        }
        findViewById<TextView>(R.id.tvClearance)!!.setOnClickListener {
            if (!it.isSelected) {
                sortMembers(9, 20) { d ->
                    d.clearance
                }
            }
        }
        findViewById<TextView>(R.id.tvFouls)!!.setOnClickListener {
            if (!it.isSelected) {
                sortMembers(10, 20) { d ->
                    d.fouls
                }
            }
        }
        findViewById<TextView>(R.id.tvRed)!!.setOnClickListener {
            if (!it.isSelected) {
                sortMembers(11, 20) { d ->
                    d.red
                }
            }
        }
        // Does nothing until a callback has been set.
        findViewById<FrameLayout>(R.id.flRetry)!!.setOnClickListener {
            netErrorRetry?.invoke()
        }
    }

    fun showLoading() {
        findViewById<FrameLayout>(R.id.flRetry)!!.visibility = View.VISIBLE
    }

    /**
     * Re-ranks the stored members by the value sortBy returns, from highest to lowest, and keeps
     * the first cout of them after a title row. For example, assists 5, null and 8 give the order
     * 8, 5, null. When members is null, the list is left empty.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun sortMembers(sortType: Int, cout: Int, sortBy: (LeagueMemberData) -> Int?) {
        findViewById<LinearLayout>(R.id.recyclerSort)!!.children.forEach {
            it.isSelected = it.tag.toString() == sortType.toString()
        }
        this.sortType = sortType

        list.clear()
        adapter.notifyDataSetChanged()
        if (members != null) {
            list.add(BaseTitleData(true))
            list.addAll(members!!.sortedWith(KeyComparator(sortBy)).take(cout))
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Hides the retry frame. Null or empty data clears the rows, shows the empty image and forgets
     * the members. Otherwise players are ranked by goals plus penalty_goals, and at most 30 are
     * kept. For a tie, the player with more goals comes first. For example, goals 5 with 2
     * penalties and goals 7 with 0 penalties both score 7, so the second player ranks higher.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: List<LeagueMemberData>?) {
        findViewById<FrameLayout>(R.id.flRetry)!!.visibility = View.GONE
        if (data.isNullOrEmpty()) {
            list.clear()
            adapter.notifyDataSetChanged()
            findViewById<ImageView>(R.id.ivEmpty)!!.visibility = View.VISIBLE
            members = null
        } else {
            findViewById<ImageView>(R.id.ivEmpty)!!.visibility = View.GONE
            members = data
            list.clear()
            adapter.notifyDataSetChanged()
            list.add(BaseTitleData(true))
            list.addAll(data.sortedWith { member1, member2 ->
                val score1 = member1.goals + member1.penalty_goals
                val score2 = member2.goals + member2.penalty_goals
                if (score1 == score2) return@sortedWith member2.goals - member1.goals
                score2 - score1
            }.take(30))
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Replaces any earlier callback; the retry frame's click handler calls it.
     */
    fun setNetErrorRetry(retryFun: () -> Unit) {
        netErrorRetry = retryFun
    }

    /**
     * Binds rows using the layout for the title row and the layout for member rows. It keeps a
     * reference to the owning view so it can read that view's current sortType.
     */
    private class MemberAdapter(
        val context: Context,
        private val playerView: LeaguePlayerView,
        data: List<BaseTitleData>?
    ) : TitleAdapter(context, R.layout.item_league_member_title, R.layout.item_league_member, data, null, null) {


        override fun convert(helper: SparseViewHolder, item: BaseTitleData?) {
            // The title row is not filled in here. Any other item must be a LeagueMemberData, or
            // the cast throws.
            if (item == null || !item.isTitle) {
                item as LeagueMemberData
                // The rank number is read from the item view's tag, so that tag has to be set
                // before convert runs.
                helper.getTextView(R.id.tvRank).text = helper.itemView.tag.toString()
                Glide.with(context).load(item.player_logo).apply(
                    RequestOptions().error(R.mipmap.icon_default_avatar)
                        .placeholder(R.mipmap.icon_default_avatar)
                ).into(helper.getImageView(R.id.ivPlayer))
                Glide.with(context).load(item.team_logo).apply(
                    RequestOptions().error(R.mipmap.icon_league_default_cover)
                        .placeholder(R.mipmap.icon_league_default_cover)
                ).into(helper.getImageView(R.id.ivLeagueTeamAvatar))
                // A missing player name is shown as "-".
                helper.getTextView(R.id.tvPlayerName).text = item.player_name ?: "-"
                helper.getTextView(R.id.tvScore).text = when (playerView.sortType) {
                    // Shows the combined total, with the penalty count in brackets when there is
                    // one. For example, goals 5 and penalty_goals 2 show "7(2)"; with no
                    // penalties, 5 shows "5".
                    0 -> {
                        "${item.goals + item.penalty_goals}${if (item.penalty_goals > 0) "(${item.penalty_goals})" else ""}"
                    }

                    1 -> {
                        "${item.assist}"
                    }

                    2 -> {
                        "${item.key_pass}"
                    }

                    3 -> {
                        "${item.shots}"
                    }

                    4 -> {
                        "${item.shots_target}"
                    }

                    5 -> {
                        "${item.offsides}"
                    }

                    6 -> {
                        "${item.total_pass}"
                    }

                    7 -> {
                        "${item.pass_suc}"
                    }

                    8 -> {
                        "${item.interception}"
                    }

                    9 -> {
                        "${item.clearance}"
                    }

                    10 -> {
                        "${item.fouls}"
                    }

                    11 -> {
                        "${item.red}"
                    }

                    else -> ""
                }

            }
        }

    }

    /**
     * Orders items by an integer key from highest to lowest.
     */
    private class KeyComparator<T>(private val key: (T) -> Int?) : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            val aKey = key(a)
            val bKey = key(b)
            // The arguments are swapped to get a descending order. Because compareValues treats
            // null as the smallest value, items with a null key sort last.
            return compareValues(bKey, aKey)
        }
    }
}
