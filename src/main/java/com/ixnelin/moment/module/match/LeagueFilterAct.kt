/*
 * Lets the user pick which football leagues (type 0) or basketball leagues (any other type) to
 * show, and saves that choice in the shared sortType/basketSortType and diy lists. initView
 * restores the saved mode, builds a three-column grid adapter over leagueList and calls
 * requestLeagues. requestLeagues fills leagueList with a "hot" title row, the hot leagues, then
 * the full list, pre-checking entries to match the saved mode. Button and item clicks change
 * isCheckBox flags and selectType, and each change calls updateCount. Only the complete button
 * writes selectType back and finishes with RESULT_OK.
 */
package com.ixnelin.moment.module.match

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.ResultCallback
import app.news.adapter.HeaderFooterAdapter
import app.news.adapter.SparseViewHolder
import com.ixnelin.moment.utils.TopSmoothScroller
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.score.LeagueScoreData
import com.ixnelin.moment.entity.score.SelectionBase
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import com.ixnelin.moment.widget.SideHotBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LeagueFilterAct : BaseAct() {
    /**
     * Holds title rows (isHorizontal) and league rows in one list; the adapter, span lookup and
     * side bar all use positions in it, so it must match what the grid shows.
     */
    private val leagueList by lazy { mutableListOf<SelectionBase>() }
    private var sportType: Int = 0
    /**
     * Sum of num over the full league list, set once the data loads; shown as the total in tvDes.
     */
    private var totalCount = 0
    /**
     * Working copy of the filter mode; the shared sortType/basketSortType only change when the
     * user taps complete.
     */
    private lateinit var selectType: FilterType
    private lateinit var adapter: HeaderFooterAdapter<SelectionBase>

    override fun getLayoutId(): Int = R.layout.activity_league_filter

    override fun initView() {
        // Any extra other than 0 takes the basketball paths below.
        sportType = intent.getIntExtra("type", 0)
        selectType = if (sportType == 0) sortType else basketSortType
        if (selectType == FilterType.All) {
            findViewById<TextView>(R.id.tvAll)!!.isSelected = true
        } else if (selectType == FilterType.Hot) {
            findViewById<TextView>(R.id.tvHot)!!.isSelected = true
        }
        // Title rows use item_league_title and league rows use item_league; bindItem branches on
        // isHorizontal to fill each kind.
        adapter = object : HeaderFooterAdapter<SelectionBase>(
            this, R.layout.item_league_title, R.layout.item_league, leagueList
        ) {
            override fun bindItem(helper: SparseViewHolder, item: SelectionBase?) {
                if (item?.isHorizontal == true) {
                    // The "hot" title row gets a fixed label and a flag icon, while other titles
                    // show their hTitle text as is.
                    helper.getTextView(R.id.tvTitle).text = if (item.hTitle == "hot") "热门赛事" else item.hTitle
                    helper.getView(R.id.ivHotFlag).visibility = if (item.hTitle == "hot") View.VISIBLE else View.GONE
                } else {
                    helper.getTextView(R.id.tv_content).text = item?.gb_short
                    helper.getTextView(R.id.tvCount).text = "${item?.num ?: 0}"
                    // Rebinds the selected state from the data flag, because the view may be
                    // reused for a row with a different state.
                    helper.itemView.isSelected = item?.isCheckBox == true
                    helper.itemView.setOnClickListener {
                        // Any single toggle turns the mode into a custom pick, so complete will
                        // save the exact checked ids.
                        selectType = FilterType.Diy
                        helper.itemView.isSelected = !it.isSelected
                        if (item != null) {
                            item.isCheckBox = !item.isCheckBox
                        }
                        // A hot league also appears in the full list; keep both entries in sync
                        if (item?.is_hot == 1 || item?.level == 1) {
                            // The clicked item already holds the new state, so the search in
                            // setLeagueChecked skips it and finds the other copy. For example,
                            // unchecking league 7 in the hot section finds the still-checked
                            // league 7 in the full list and unchecks it too.
                            setLeagueChecked(item.isCheckBox, item.league_id)
                        }
                        updateCount()
                    }
                }
            }
        }

        // Section titles take the whole row of the three-column grid
        (findViewById<RecyclerView>(R.id.rv)!!.layoutManager as GridLayoutManager).setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The value 3 must equal the grid's span count so a title fills a whole row.
                return if (leagueList[position].isHorizontal) 3 else 1
            }
        })
        findViewById<RecyclerView>(R.id.rv)!!.adapter = adapter
        requestLeagues(0)
    }

    override fun bindListeners() {
        findViewById<RelativeLayout>(R.id.rlBack)!!.setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener {
            // Cancel does nothing if nothing is selected; otherwise it unchecks every row and
            // clears both mode buttons.
            if (selectType == FilterType.None) return@setOnClickListener
            for (item in leagueList) {
                item.isCheckBox = false
            }
            updateCount()
            selectType = FilterType.None
            // Every row may have changed, so the whole range is rebound.
            adapter.notifyItemRangeChanged(0, leagueList.size)
            findViewById<TextView>(R.id.tvAll)!!.isSelected = false
            findViewById<TextView>(R.id.tvHot)!!.isSelected = false
        }
        findViewById<TextView>(R.id.tvShort)!!.setOnClickListener {
            // Inverts each row, title rows included; getCheckedLeagueIds filters titles out, so
            // their flag does not matter.
            for (item in leagueList) {
                item.isCheckBox = !item.isCheckBox
            }
            updateCount()
            selectType = FilterType.Diy
            adapter.notifyItemRangeChanged(0, leagueList.size)
        }
        findViewById<TextView>(R.id.tvHot)!!.setOnClickListener {
            if (selectType == FilterType.Hot) return@setOnClickListener
            for (item in leagueList) {
                // Football marks hot leagues with level 1, basketball with is_hot 1; every other
                // row is unchecked, so the hot preset replaces the current pick.
                if (sportType == 0) {
                    item.isCheckBox = item.level == 1
                } else {
                    item.isCheckBox = item.is_hot == 1
                }
            }
            updateCount()
            selectType = FilterType.Hot
            adapter.notifyItemRangeChanged(0, leagueList.size)
            it.isSelected = true
            findViewById<TextView>(R.id.tvAll)!!.isSelected = false
        }
        findViewById<TextView>(R.id.tvAll)!!.setOnClickListener {
            if (selectType == FilterType.All) return@setOnClickListener
            for (item in leagueList) {
                item.isCheckBox = true
            }
            updateCount()
            selectType = FilterType.All
            adapter.notifyItemRangeChanged(0, leagueList.size)
            it.isSelected = true
            findViewById<TextView>(R.id.tvHot)!!.isSelected = false
        }
        findViewById<TextView>(R.id.tvComplete)!!.setOnClickListener {
            // Completing needs a mode and at least one checked league row; title rows do not
            // count.
            if (selectType == FilterType.None || getCheckedLeagueIds().isEmpty()) {
                showToast("请选择赛事类型")
                return@setOnClickListener
            }
            // All and Hot store only the mode. Diy also replaces the saved id list for the current
            // sport. NBA only sets the basketball mode.
            when(selectType) {
                FilterType.All -> {
                    if (sportType == 0) {
                        sortType = FilterType.All
                    } else {
                        basketSortType = FilterType.All
                    }
                }
                FilterType.Hot -> {
                    if (sportType == 0) {
                        sortType = FilterType.Hot
                    } else {
                        basketSortType = FilterType.Hot
                    }
                }
                FilterType.Diy -> {
                    if (sportType == 0) {
                        diyFootList.clear()
                        diyFootList.addAll(getCheckedLeagueIds())
                        sortType = FilterType.Diy
                    } else {
                        diyBasketList.clear()
                        diyBasketList.addAll(getCheckedLeagueIds())
                        basketSortType = FilterType.Diy
                    }
                }
                FilterType.NBA -> {
                    basketSortType = FilterType.NBA
                }
                else -> {}
            }
            // The caller gets the sport type back so it knows which list to reload.
            setResult(Activity.RESULT_OK, Intent().putExtra("type", sportType))
            finish()
        }
        findViewById<SideHotBar>(R.id.side_bar)!!.setOnTouchingLetterChangedListener(object : SideHotBar.OnLetterTouchListener {
            // "#" stands for the hot section
            override fun onLetterSelected(s: String) {
                if (leagueList.isEmpty()) return
                // "#" looks for the hot title and any other letter for the title whose text equals
                // it; if nothing matches, the list does not move.
                val existS = leagueList.firstOrNull { if (s == "#") it.isHorizontal && it.hTitle == "hot" else it.isHorizontal && it.hTitle == s } ?: return
                // A tap scrolls smoothly so the title ends up at the top, while dragging over
                // letters jumps at once in onLetterChanged.
                val scroller = TopSmoothScroller(this@LeagueFilterAct)
                scroller.targetPosition = leagueList.indexOf(existS)
                findViewById<RecyclerView>(R.id.rv)!!.layoutManager?.startSmoothScroll(scroller)
            }

            override fun onLetterChanged(s: String) {
                if (leagueList.isEmpty()) return
                val existS = leagueList.firstOrNull { if (s == "#") it.isHorizontal && it.hTitle == "hot" else it.isHorizontal && it.hTitle == s } ?: return
                findViewById<RecyclerView>(R.id.rv)!!.scrollToPosition(leagueList.indexOf(existS))
            }
        })
    }

    override fun initStatusBar() {
        initStatusBar(true)
    }

    fun requestLeagues(type: Int) {
        findViewById<MultipleLayout>(R.id.multiple)!!.showProgress()
        // Football and basketball use different endpoints, each with a day value taken from shared
        // state; a null value is sent as an empty string.
        val url = if (sportType == 0) {
            "football_score_league?day=${searchText ?: ""}"
        } else {
            "basketball_score_league?day=${filterLabel ?: ""}"
        }
        OkClientHelper.get(this, url, LeagueScoreData::class.java, object : ResultCallback {
            override fun onSuccess(data: Any?) {
                lifecycleScope.launch {
                    val dataObj = (data as LeagueScoreData).data
                    if (dataObj != null) {
                        // Flags are set before the rows are added to leagueList, so the first bind
                        // already shows the restored selection.
                        dataObj.hot?.forEach { item ->
                            when(selectType) {
                                FilterType.All -> {
                                    item.isCheckBox = true
                                }
                                FilterType.Diy -> {
                                    val list = if (sportType == 0) diyFootList else diyBasketList
                                    if (list.contains(item.league_id)) {
                                        item.isCheckBox = true
                                    }
                                }
                                FilterType.NBA -> {
                                    if (item.league_id == 1L) {
                                        item.isCheckBox = true
                                    }
                                }
                                FilterType.Hot -> {
                                    // Same hot rule as the tvHot button: level 1 for football,
                                    // is_hot 1 for basketball.
                                    if (if (sportType == 0) item.level == 1 else item.is_hot == 1) {
                                        item.isCheckBox = true
                                    }
                                }
                                else -> {}
                            }
                        }
                        dataObj.leagueList?.forEach { item ->
                            when(selectType) {
                                FilterType.All -> {
                                    item.isCheckBox = true
                                }
                                FilterType.Diy -> {
                                    val list = if (sportType == 0) diyFootList else diyBasketList
                                    if (list.contains(item.league_id)) {
                                        item.isCheckBox = true
                                    }
                                }
                                FilterType.NBA -> {
                                    if (item.league_id == 1L) {
                                        item.isCheckBox = true
                                    }
                                }
                                FilterType.Hot -> {
                                    if (if (sportType == 0) item.level == 1 else item.is_hot == 1) {
                                        item.isCheckBox = true
                                    }
                                }
                                else -> {}
                            }
                        }
                        launch(Dispatchers.Main) {
                            // Order is title row, hot leagues, then the full list, so a hot league
                            // appears twice; the click handler and setLeagueChecked keep the two
                            // copies in step.
                            leagueList.add(0, SelectionBase(true, "hot"))
                            leagueList.addAll(dataObj.hot)
                            leagueList.addAll(dataObj.leagueList)
                            // Only the full list is summed, so hot leagues are not counted twice.
                            // For example, leagues with num 4 and 6 give a total of 10, even if
                            // the one with 4 is also hot.
                            totalCount = dataObj.leagueList.sumOf { it.num }
                            updateCount()
                            // The list starts empty here, so one range insert from 0 covers every
                            // new row.
                            adapter.notifyItemRangeInserted(0, leagueList.size)
                        }
                    }
                    // Called even when the response has no data, so the progress view always goes
                    // away.
                    findViewById<MultipleLayout>(R.id.multiple)!!.showContent()
                }
            }

            // On failure the list stays as it was and only the progress view is hidden.
            override fun onFailure(e: Any?) {
                lifecycleScope.launch(Dispatchers.Main) {
                    findViewById<MultipleLayout>(R.id.multiple)!!.showContent()
                }
            }
        })
    }

    private fun setLeagueChecked(check: Boolean, league_id: Long) {
        // Takes the first row with this id whose flag differs from check; if none is left, there
        // is nothing to change.
        val league = leagueList.find { it.league_id == league_id && it.isCheckBox != check } ?: return
        league.isCheckBox = check
        adapter.notifyItemChanged(leagueList.indexOf(league))
    }

    private fun getCheckedLeagueIds(): MutableList<Long> {
        // Title rows are left out; a league checked in both the hot section and the full list
        // gives its id twice.
        return leagueList.filter { it.isCheckBox && !it.isHorizontal }.map { it.league_id }.toMutableList()
    }

    @SuppressLint("SetTextI18n")
    private fun updateCount() {
        // distinctBy counts a league listed in both sections only once. For example, an unchecked
        // league with num 5 in both places adds 5, not 10, to the hidden count.
        val hideList = leagueList.filter { !it.isCheckBox }.distinctBy { it.league_id }
        findViewById<TextView>(R.id.tvDes)!!.text = "全部${totalCount}  隐藏${hideList.sumOf { it.num }}"
    }
}
