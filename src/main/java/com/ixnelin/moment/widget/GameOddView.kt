/*
 * Shows a match's odds table under a tab strip: tabs 0 and 1 list whole-match rows of two types,
 * and each later tab lists one round. setData keeps the full list, rebuilds the tab titles and
 * filters the current tab's rows into listHolder for GameIndexAdapter. updateScores patches
 * current values in place from a JSON message. Tapping a row, or switching tabs while the details
 * panel is visible, fetches per-company odds using the game type and tournament id from
 * setQueryParams, so those must be set first.
 */
package com.ixnelin.moment.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.listener.OnOddIndexClickListener
import app.net.ResultCallback
import app.news.adapter.BaseHeaderQuickAdapter
import com.alibaba.fastjson.JSON
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.GameIndexDetailBean
import com.ixnelin.moment.entity.OddsCompanyDetailsData
import com.ixnelin.moment.net.OkClientHelper

class GameOddView: MultipleLayout {
    /**
     * GameIndexAdapter reads this to decide whether the handicap columns show, and only the
     * title-strip listener changes it.
     */
    var selectedTab = 0
        private set
    private var tournamentId: String? = null
    private var gameType: String? = null
    private val listHolder: MutableList<GameIndexDetailBean> by lazy { ArrayList() }
    private var dataList: List<GameIndexDetailBean>? = null
    private lateinit var adapter: BaseHeaderQuickAdapter<GameIndexDetailBean>
    private var companyName: String? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_game_odd, this)
        adapter = GameIndexAdapter(context, this, listHolder)
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
        findViewById<OddsTitleView>(R.id.oddsTitleView)!!.setOnOddIndexClickListener(object : OnOddIndexClickListener{
            override fun onOddIndexClick(index: Int) {
                selectedTab = index
                updateList()
                if (findViewById<OddCompanyDetailsView>(R.id.oddCompanyDetailsView)!!.visibility == View.VISIBLE) {
                    // Tabs map to request types: 0 gives "0", 1 gives "-1", and n ≥ 2 gives n-1,
                    // so tab 3 asks for "2".
                    requestOdds(when (selectedTab) {
                        0 -> "0"
                        1 -> "-1"
                        else -> "${selectedTab-1}"
                    })
                }
            }
        })
        // Keeps the tapped row's company so the details view receives it when the response
        // arrives.
        adapter.setOnItemClickListener { _, position ->
            companyName = listHolder[position].company_name ?: listHolder[position].company
            requestOdds(when (selectedTab) {
                0 -> "0"
                1 -> "-1"
                else -> "${selectedTab-1}"
            })
        }
    }

    /**
     * gameType "8", "9" and "10" each pick their own list, and anything else, null included, falls
     * through to the last one. Both callbacks call showContent. The cast requires the view's
     * context to be an Activity.
     */
    private fun requestOdds(type: String) {
        showProgress()
        OkClientHelper.get(context as Activity, "${when (gameType) {
            "8" -> "lol_odds_list"
            "9" -> "kog_odds_list"
            "10" -> "dota2_odds_list"
            else -> "csgo_odds_list" }
        }?tournament_id=${tournamentId}&type=${type}", OddsCompanyDetailsData::class.java,
            object : ResultCallback {
            override fun onFailure(error: Any?) {
                showContent()
                Toast.makeText(context, "数据请求异常", Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(response: Any?) {
                response as OddsCompanyDetailsData
                if (response.code == 200) {
                    // selectedTab - 1 gives -1 and 0 for the two whole-match tabs, and the round
                    // index for the others.
                    findViewById<OddCompanyDetailsView>(R.id.oddCompanyDetailsView)!!.bind(selectedTab - 1, response, companyName)
                } else {
                    Toast.makeText(context, response.msg, Toast.LENGTH_SHORT).show()
                }
                showContent()
            }
        })
    }

    /**
     * Indexes 0 to 8 get numerals. From index 9 on, the numeral is empty, so all of those titles
     * are identical.
     */
    fun buildRoundTitles(count: Int): Array<String> {
        return Array(count) { "第" + when (it) {
            0 -> "一"
            1 -> "二"
            2 -> "三"
            3 -> "四"
            4 -> "五"
            5 -> "六"
            6 -> "七"
            7 -> "八"
            8 -> "九"
            else -> ""
        } + "局" }
    }

    /**
     * Any failure, an empty string included, yields 0.0.
     */
    fun parseDoubleSafe(value: String): Double {
        return try { value.toDouble() } catch (e: Exception) { 0.0 }
    }

    private fun updateTitles() {
        // Adds one round tab per distinct non-zero game_count: counts [0, 1, 1, 2] add two titles
        // after the two fixed ones.
        findViewById<OddsTitleView>(R.id.oddsTitleView)!!.setTitles(listOf("全局胜负", "全局让分") + buildRoundTitles(dataList?.map {
            it.game_count
        }?.filterNot {
            it == 0
        }?.distinct()?.size ?: 0))
    }

    /**
     * Matches each item's cover against a stored row's game_count, then copies score, small_score
     * and handicap into the row's current fields. Only rows shown in the current tab are redrawn.
     * A parse failure is caught and changes nothing.
     */
    fun updateScores(scoreMessage: String?) {
        if (dataList == null) return
        if (scoreMessage == null) return
        try {
            val parsed = JSON.parseArray(scoreMessage, GameIndexDetailBean::class.java)
            // Apply each live update to the entry of the same company, type and round
            parsed.forEach { item ->
                val target = dataList?.find {
                    it.company_id == item.company_id &&
                            it.type == item.type && item.cover == it.game_count
                } ?: return@forEach
                target.now_score = item.score
                target.now_small_score = item.small_score
                target.now_handicap = item.handicap
                val position = listHolder.indexOf(target)
                if (listHolder.contains(target)) adapter.notifyItemChanged(position)
            }
        } catch (e: Exception) {
        }
    }

    fun setQueryParams(gameType: String?, tournamentId: String?) {
        this.tournamentId = tournamentId
        this.gameType = gameType
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateList() {
        listHolder.clear()
        adapter.notifyDataSetChanged()
        // Tab 0: whole-match type "101", tab 1: whole-match type "102", others: type "1001" of round (tab - 1)
        listHolder.addAll(dataList?.filterNot {
            if (selectedTab == 0) {
                it.type != "101" || it.game_count != 0
            } else if (selectedTab == 1) {
                it.type != "102" || it.game_count != 0
            } else {
                it.type != "1001" || it.game_count != (selectedTab - 1)
            }
        } ?: emptyList())
        adapter.notifyDataSetChanged()
        // The empty view also shows when dataList is null, because the filter then yields no rows.
        if (listHolder.isEmpty()) findViewById<View>(R.id.emptyView)!!.visibility = View.VISIBLE else findViewById<View>(R.id.emptyView)!!.visibility = View.GONE
    }

    /**
     * A null list is still stored, which turns updateScores into a no-op, but the titles and rows
     * keep what they showed before.
     */
    fun setData(dataList: List<GameIndexDetailBean>?) {
        this.dataList = dataList
        if (dataList == null) return
        updateTitles()
        updateList()
    }
}
