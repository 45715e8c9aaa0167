/*
 * Shows a league's data in one RecyclerView, either as a standings table or as a list of matches,
 * and swaps the adapter on each setData call. One header view and one footer view are inflated
 * once and handed to the adapters. The footer carries the rule and remark text, and the header
 * holds the group switcher. Callers register the retry, refresh and group-switch callbacks, call
 * setRuleInfo to set type, then call setData. LeagueRankAdapter reads cate, type and mRankList
 * from this view while binding, so these fields must match the list being shown.
 */
package com.ixnelin.moment.widget.leagueData

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.league.adapter.TournamentAdapter
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.league.LeagueData
import com.ixnelin.moment.module.match.MatchActivity
import org.jetbrains.anko.startActivity

@SuppressLint("SetTextI18n")
class LeagueIntegralView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    /**
     * cate and type steer both the grouping in setData and the column layout in LeagueRankAdapter.
     * type is set by setRuleInfo and cate by setData.
     */
    internal var cate = 1
    internal var type = 1
    /**
     * This list is owned here and passed to rankAdapter by reference. It is cleared and refilled
     * in place, so the adapter sees the new rows without receiving a new list.
     */
    internal val mRankList by lazy {
        mutableListOf<LeagueData.LeagueEntity>()
    }

    private val mTournamentList by lazy {
        mutableListOf<LeagueData.TournamentEntity>()
    }

    private lateinit var tournamentAdapter: TournamentAdapter
    private lateinit var rankAdapter: LeagueRankAdapter

    private var netErrorRetry: (() -> Unit)? = null
    private var refreshAction: (() -> Unit)? = null


    private lateinit var footView: View

    private var headView: View

    private var groupNameSwitch: ((position: Int) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_league_interal, this);

        // The header and footer are inflated against the RecyclerView for its layout params but
        // are not attached (false). The same footView instance goes to both adapters.
        footView = LayoutInflater.from(context)
            .inflate(R.layout.layout_league_integral_foot, findViewById<RecyclerView>(R.id.recyclerView), false)

        headView = LayoutInflater.from(context)
            .inflate(R.layout.layout_league_integral_head, findViewById<RecyclerView>(R.id.recyclerView), false)

        tournamentAdapter = TournamentAdapter(context, mTournamentList, footView)

        rankAdapter = LeagueRankAdapter(context, this, mRankList, headView, footView)

        val rankView: RecyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!

        //添加头尾布局
        rankView.adapter = rankAdapter
        val linearAgainstGroupView: LinearAgainstGroupView = headView.findViewById<LinearAgainstGroupView>(R.id.linearAgainstGroupView)!!
        // Group taps are passed to the caller's callback, and any exception it throws is
        // swallowed, so a tap cannot crash the view.
        linearAgainstGroupView.setOnClickPosition(object :
            LinearAgainstGroupView.OnPositionClickListener {
            override fun onPositionClick(position: Int) {
                try {
                    groupNameSwitch?.invoke(position)

                } catch (ignored: Exception) {
                }
            }
        })

        findViewById<FrameLayout>(R.id.flNetError)!!.setOnClickListener {
            netErrorRetry?.invoke()
        }

        // Opens MatchActivity for the tapped match with the current type and the match's id and
        // state as extras. Positions outside mTournamentList are ignored.
        tournamentAdapter.setOnItemClickListener { _, position ->
            mTournamentList.getOrNull(position)?.let { tournamentEntity ->
                context.startActivity<MatchActivity>(
                    "type" to type.toString(),
                    "id" to tournamentEntity.tournament_id.toString(),
                    "state" to tournamentEntity.state,
                )
            }

        }

        findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener {
            refreshAction?.invoke()
        }
    }

    fun showContent() {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!.isRefreshing = false
        findViewById<FrameLayout>(R.id.flNetError)!!.visibility = VISIBLE
    }

    /**
     * Stores type and labels the footer with s1 followed by the rules suffix. Grouping in setData
     * depends on type, so this must run before setData.
     */
    fun setRuleInfo(type: Int, id: Long, s1: String?) {
        this.type = type
        footView.findViewById<TextView>(R.id.tvRule)!!.text = "${s1}赛事规则"
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: LeagueData) {
        findViewById<FrameLayout>(R.id.flNetError)!!.visibility = GONE
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!.isRefreshing = false

        // is_rank == 1 selects the standings table; any other value shows the match list.
        if (data.is_rank == 1) {
            //积分榜
            cate = data.cate
            // If stand is null, the method returns here after hiding the error view and stopping
            // the refresh, and the old rows and adapter are left as they were.
            val list = data.stand ?: return
            mRankList.clear()
            // The grouped layout is used when cate or type is 2. The plain table header is hidden
            // because each group gets its own title row.
            if (data.cate == 2 || type == 2) {
                headView.findViewById<ConstraintLayout>(R.id.clRankHead)!!.visibility = GONE
                val map = mutableMapOf<String?, MutableList<LeagueData.LeagueEntity>>()

                //按分组名或联盟名分组
                list.forEach {
                    // The key is group_name for type 1. For other types, cate 1 groups by
                    // alliance_name and any other cate by group_name. Rows with a null key form a
                    // group of their own.
                    var key =
                        if (type == 1) it.group_name else if (cate == 1) it.alliance_name else it.group_name

                    map.getOrPut(key) {
                        mutableListOf()
                    }.add(it)
                }
                // mutableMapOf keeps insertion order, so groups appear in the order of their first
                // row. Each group becomes one title row followed by its members.
                map.forEach {
                    //添加title
                    val title = LeagueData.LeagueEntity().apply { isTitle = true }

                    // For type 2 with cate 2, the title is the first member's round_name plus the
                    // key, e.g. "R1" and "A" give "R1A". If that throws, the title is the key
                    // alone.
                    if (type == 2 && cate == 2) {
                        var tag = try {
                            it.value[0].round_name + it.key
                        } catch (e: Exception) {
                            it.key
                        }
                        title.commentsSize = tag
                    } else {
                        title.commentsSize = it.key
                    }
                    mRankList.add(title)
                    mRankList.addAll(it.value)
                }
            } else {
                headView.findViewById<ConstraintLayout>(R.id.clRankHead)!!.visibility = VISIBLE
                mRankList.addAll(list)
            }
            // Setting the adapter again rebinds every row against the refilled list and the new
            // cate.
            val adapter2: RecyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
            adapter2.adapter = rankAdapter

        } else {
            // The match list is replaced completely; a null or empty match list leaves it empty.
            mTournamentList.clear()
            val list = data.match
            if (null != list && list.isNotEmpty()) {
                mTournamentList.addAll(list)
            }

            val adapter3: RecyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
            adapter3.adapter = tournamentAdapter
        }
    }

    fun setNetErrorRetry(retryFun: () -> Unit) {
        netErrorRetry = retryFun
    }

    fun setOnGroupNameSwitch(function: (Int) -> Unit) {
        groupNameSwitch = function
    }

    fun setRefresh(function: () -> Unit) {
        refreshAction = function
    }

    /**
     * A null value or the literal text "null" shows "-". Exceptions from the lookup are swallowed.
     */
    fun setRemark(s1: String?) {
        try {
            footView.findViewById<TextView>(R.id.tvRemark)!!.text =
                if (s1 == "null") {
                    "-"
                } else {
                    s1 ?: "-"
                }
        } catch (e: Exception) {
        }

    }
}
