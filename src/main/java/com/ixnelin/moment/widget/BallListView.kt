/*
 * Shows one category of match schedules in an expandable list, with the category picked by type.
 * loadMatches fetches get_match_lists/<typeCode>. The callback that receives a LiveListData stores
 * its match_list in matchList, calls rebuildLists to derive hotList and twoDaysData, and then
 * calls refreshAdapter to copy the chosen source into matchData, the list the adapter was built
 * on. updateScores edits beans in twoDaysData in place and redraws. For types 0 to 2 a floating
 * button switches between the hot subset and the full list.
 */
package com.ixnelin.moment.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.live.LiveListData
import com.ixnelin.moment.entity.live.LiveListData.LiveBean
import com.ixnelin.moment.entity.live.LiveListData.LiveMatchEntity
import com.ixnelin.moment.entity.socket.SocketScoreBean
import com.ixnelin.moment.module.live.procotol.SingletonLiveData
import com.ixnelin.moment.net.OkClientHelper
import app.net.ResultCallback
import app.news.adapter.LiveScheduleAdapter
import app.util2.utils
import kotlinx.android.synthetic.main.layout_live_list.view.*

@SuppressLint("ViewConstructor")
class BallListView(context: Context, private val type: Int) : BaseLayout(context) {
    // This code is the path segment sent to get_match_lists, and rebuildLists also uses it to
    // choose the hot filter; type 3 sends "8" and any type above 3 sends "3".
    private var typeCode = "99"
    override fun getLayoutId() = R.layout.layout_live_list
    // Starts true to match the filter button, which starts selected; for types 3 and 4 it stays
    // true, but hotList is never built, so refreshAdapter falls back to matchList.
    private var hotFilterOn = true                                      //热门赛事是否开启
    lateinit var hotList: MutableList<LiveMatchEntity>                  //热门赛事
    private var matchList: List<LiveMatchEntity>? = null               //接口返回赛事
    private val matchData by lazy { ArrayList<LiveMatchEntity>() }      //列表数据
    private var otherCountCallBack: ((Int) -> Unit)? = null            //总盘口数回调
    // Flat list of the beans from the first two days, used only by updateScores to find matches by
    // id.
    private val twoDaysData: MutableList<LiveBean> by lazy { ArrayList() }
    private lateinit var adapter: LiveScheduleAdapter
    // Makes loadMatches ignore a refresh or retry while a request is pending; both callbacks reset
    // it.
    private var loading = false

    init {
        // type=0是全部：type=1是足球;type=2是篮球;type=3是早盘;type=4是更多类型。
        typeCode = when (type) {
            0 -> "99"
            1 -> "1"
            2 -> "2"
            3 -> "8"
            else -> "3"
        }
        //足球和篮球的筛选按钮
        if (type <= 2) {
            // Each tap flips the selected state and hotFilterOn together, then refills the visible
            // list from hotList or matchList.
            val filter = ImageView(context)
            filter.setImageResource(
                if (type == 2) R.drawable.selector_basketball_filter else R.drawable.selector_football_filter
            )
            filter.isSelected = true
            addView(filter, FrameLayout.LayoutParams(
                utils.dpToPx(context, 56F).toInt(),
                utils.dpToPx(context, 56F).toInt()
            ).apply {
                gravity = Gravity.END or Gravity.BOTTOM
                marginEnd = utils.dpToPx(context, 14F).toInt()
                bottomMargin = utils.dpToPx(context, 25F).toInt()
            })
            filter.setOnClickListener {
                filter.isSelected = !filter.isSelected
                hotFilterOn = filter.isSelected
                refreshAdapter()
            }
        }

        //push赛事
        if (type == 0) {
            // Type 0 shows the pushed matches held in SingletonLiveData before any network result;
            // rebuildLists runs here before the adapter exists, and it never touches the adapter.
            matchList = SingletonLiveData.getInstance().getLiveMatchEntities()
            rebuildLists()
        }

        adapter = LiveScheduleAdapter(context, matchData)
        expandableListView.setAdapter(adapter)
        expandableListView.setFriction(ViewConfiguration.getScrollFriction() * 2)
        expandableListView.setNestedScrollingEnabled(false)
        expandableListView.setGroupIndicator(null)

        // Must come after the adapter and list view are set up, because refreshAdapter uses both.
        refreshAdapter()

        swipeRefreshLayout.setOnRefreshListener { loadMatches(typeCode) }

        loadMatches(typeCode)

        multipleLayout.findRetryView(R.id.tvRetry)?.setOnClickListener { loadMatches(typeCode) }

    }


    // Does nothing while matchList is null; any exception inside is swallowed by runCatching,
    // which can leave the derived lists partly rebuilt.
    private fun rebuildLists() {
        val data = matchList ?: return
        runCatching {
            if (type in 0..2) {
                if (!this::hotList.isInitialized) hotList = ArrayList()
                hotList.clear()
                // Each day keeps its date even when the filter leaves it with no matches, and a
                // null day list stays null; "99" keeps football with is_hot 1 plus basketball with
                // league_id "1".
                when (typeCode) {
                    "99" -> {
                        data.forEach { matchEntity ->
                            hotList.add(LiveMatchEntity(
                                matchEntity.date,
                                matchEntity.list?.filter {
                                    (it.tournament_type == "1" && it.is_hot == 1) || (it.tournament_type == "2" && it.league_id == "1")
                                }
                            ))
                        }
                    }
                    "2" -> {
                        data.forEach { matchEntity ->
                            hotList.add(LiveMatchEntity(
                                matchEntity.date,
                                matchEntity.list?.filter {
                                    (it.tournament_type == "2" && it.league_id == "1")
                                }
                            ))
                        }
                    }
                    "1" -> {
                        data.forEach { matchEntity ->
                            hotList.add(LiveMatchEntity(
                                matchEntity.date,
                                matchEntity.list?.filter {
                                    (it.tournament_type == "1" && it.is_hot == 1)
                                }
                            ))
                        }
                    }
                }
            }

            if (type in 0..3) {
                twoDaysData.clear()
                runCatching {
                    val l = ArrayList<LiveBean>()
                    // subList(0, 2) throws when fewer than two days exist, which triggers the
                    // fallback; with no days at all the fallback throws too, and the outer
                    // runCatching leaves twoDaysData empty.
                    data.subList(0, 2).filter { it.list.isNullOrEmpty().not() }
                        .forEach { l.addAll(it.list ?: arrayListOf()) }
                    twoDaysData.addAll(l)
                }.onFailure {
                    // fewer than two days available: fall back to the first day only
                    val l = ArrayList<LiveBean>()
                    data.subList(0, 1).filter { it.list.isNullOrEmpty().not() }
                        .forEach { l.addAll(it.list ?: arrayListOf()) }
                    twoDaysData.addAll(l)
                }
            }

            if (type == 4) {
                var sz = 0
                // Example: three days holding 5 matches, a null list and 2 matches give sz = 7.
                data.forEach { sz += (it.list ?: arrayListOf()).size }
                otherCountCallBack?.invoke(sz)
            }
        }
    }

    fun reload() {
        if (this::adapter.isInitialized) loadMatches(typeCode)
    }

    // Acts only when the index is below groupCount; any exception from expanding or scrolling is
    // swallowed.
    fun setCurrent(position: Int) {
        try {
            if (position < adapter.groupCount) {
                expandableListView.expandGroup(position, false)
                scrollToGroup(position)
            }
        } catch (_: Exception) {

        }
    }

    fun setOtherCountCallBack(callback: (Int) -> Unit) {
        otherCountCallBack = callback
    }

    fun stopRefreshing() {
        swipeRefreshLayout.isRefreshing = false
    }

    fun updateScores(updateArray: List<SocketScoreBean>) {
        // Only types 0 to 3 fill twoDaysData, so the other types return here.
        if (type !in 0..3) return
        if (null == matchList) return
        if (updateArray.isEmpty()) return
        if (twoDaysData.isEmpty()) return
        runCatching {
            updateArray.forEach { score ->
                val bean = twoDaysData.find { it.tournament_id == score.match_id && it.tournament_type == score.match_type }
                bean?.let {
                    // A zero or empty value counts as no update, so a real score of 0 never
                    // overwrites a stored one; beans are changed in place, so any list holding the
                    // same objects sees the new values.
                    if (score.away_score != 0) it.away_score = score.away_score
                    if (score.home_score != 0) it.home_score = score.home_score
                    if (!TextUtils.isEmpty(score.on_time)) it.on_time = score.on_time
                    if (score.state != 0) it.state = score.state
                }
                if (this::adapter.isInitialized) adapter.notifyDataSetChanged()
            }
        }
    }

    fun loadMatches(code: String) {
        if (loading) return
        loading = true
        // Only the branch handed a LiveListData replaces matchList and rebuilds; the other branch
        // only clears the loading state and shows the offline view when matchData is still empty.
        OkClientHelper.get(
            context as Activity, "get_match_lists/$code", LiveListData::class.java,
            object : ResultCallback {
                override fun onSuccess(any: Any?) {
                    try {
                        onLoading(false)
                    } catch (e: Exception) {
                    }
                    loading = false
                    stopRefreshing()
                    if (matchData.isEmpty()) multipleLayout?.showOffline()
                }

                override fun onFailure(any: Any?) {
                    val data = any as LiveListData
                    matchList = data.data.match_list
                    rebuildLists()
                    refreshAdapter()
                    loading = false
                    stopRefreshing()
                    runCatching { multipleLayout?.showContent() }
                }
            })
    }

    // Turns a group index into a flat list position: each earlier group counts one row, plus its
    // children when expanded. Example: group 0 expanded with 3 children and group 1 collapsed give
    // 1 + 3 + 1 = 5 for groupIndex 2.
    fun scrollToGroup(groupIndex: Int) {
        try {
            var position = 0
            for (key in 0 until groupIndex) {
                position++
                if (expandableListView.isGroupExpanded(key)) position += adapter.getChildrenCount(key)
            }
            expandableListView.setSelection(position)
        } catch (_: Exception) {

        }
    }

    // Refills matchData in place so the adapter keeps the same list object, then expands every
    // group; when the chosen source is null, the list ends up empty.
    fun refreshAdapter() {
        try {
            val list = if (!hotFilterOn || !this::hotList.isInitialized) matchList else hotList
            matchData.clear()
            list?.let {
                matchData.addAll(list)
                for (i in 0 until adapter.groupCount) expandableListView.expandGroup(i, false)
            }
            adapter.notifyDataSetChanged()
        } catch (_: Exception) {

        }
    }

    companion object {
        fun onLoading(show: Boolean) {}
    }

}
