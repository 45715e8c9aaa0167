/*
 * Shows a basketball match's text live feed under a header of quarter scores, team stats and a
 * state filter. loadData fetches the full snapshot for tournamentId, fills the header and keeps
 * every entry in originalRes, while data holds only the entries that match currentState and is the
 * list the adapter draws. EventBus events then patch the header in onScoreChangeEvent and push new
 * entries in setTvTextEvent, and both are gated on the same tournamentId. Two BasketUnitView
 * filters, one in the header and one pinned at the top, mirror each other's selection and
 * re-filter through filterByState. initView must run before initData and initListener, because
 * both use the lateinit headView.
 */
package com.ixnelin.moment.module.live

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.AppConfig
import app.common.ui.BaseLazyFragment
import app.news.adapter.BaseHeaderQuickAdapter
import app.event.JsonEvent
import app.event.LiveDataEvent
import app.analyst.TabCallback
import app.net.ResultCallback
import app.util2.utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.FootBallLiveData
import com.ixnelin.moment.module.match.MatchActivity
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.BasketUnitView
import com.ixnelin.moment.widget.CustomRoundImageView
import com.ixnelin.moment.widget.MultipleLayout
import com.ixnelin.moment.widget.ball.BallRateView
import com.ixnelin.moment.widget.ball.BasketPartScoreView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.max

/**
 * Of the TabCallback methods, only onTournamentChanged does any work here.
 */
class MatchBasketStatusFrag : BaseLazyFragment(), TabCallback {
    override fun getLayoutId(): Int = R.layout.frag_match_status

    /**
     * Inflated in initView and handed to the adapter as its header. The isInitialized checks in
     * the event handlers cover events that arrive before initView.
     */
    private lateinit var headView: View
    /**
     * Stays null until the first onTournamentChanged. While it is null, events with any tag pass
     * the tag checks in both event handlers.
     */
    private var tournamentId: String? = null

    private lateinit var _adapter: BaseHeaderQuickAdapter<FootBallLiveData.TLiveData>
    /**
     * Read only when loadData picks the first argument for showChildren.
     */
    private var previousState = 0
    /**
     * Snapshot from the last successful load. onScoreChangeEvent writes overtime and stat fields
     * into it, so each header redraw uses the latest values. While it is null those updates are
     * skipped.
     */
    private var footData: FootBallLiveData.FootDataBase? = null
    private var homeTeamId: Int = 0   // 主队 ID
    private var awayTeamId: Int = 0   // 客队 ID

    // 滑动相关变量
    private var scrollThreshold = 0f  // 滑动阈值（头部高度）
    /**
     * Holds the sum of every dy since the last reset in filterByState.
     */
    private var scrollOffset = 0      // 当前滑动偏移量

    /**
     * The state filter applied to the list. It starts at 1, is set by both filter tabs and by
     * loadData from the match state, and a state 1 event moves it from 0 to 1.
     */
    private var currentState = 1

    /**
     * The adapter holds this list by reference, so it is cleared and refilled in place and
     * followed by notifyDataSetChanged, never replaced.
     */
    private val data:ArrayList<FootBallLiveData.TLiveData> by lazy { ArrayList() }
    /**
     * Keeps every entry received, unfiltered. filterByState derives data from it, and
     * setTvTextEvent inserts at index 0 whether or not the entry passes the current filter.
     */
    private val originalRes:ArrayList<FootBallLiveData.TLiveData> by lazy { ArrayList() }

    /**
     * Registers for EventBus here and unregisters in onDestroy. The adapter receives headView, so
     * initView must already have run or the lateinit access throws.
     */
    override fun initData() {
        EventBus.getDefault().register(this)
        _adapter = Adapter(activity,data, headView)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = _adapter
        // Without an id nothing loads here. A later onTournamentChanged call that sets the id for
        // the first time only stores it and does not load.
        if(!tournamentId.isNullOrEmpty()){
            loadData(0)
        }
    }

    override fun initListener() {
        //计算头部高度
        headView.findViewById<ConstraintLayout>(R.id.cl_score)!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // The height is read after the first layout pass, because cl_score has no measured
            // height before that. Until then scrollThreshold stays 0 and the scroll listener keeps
            // the top filter hidden. Example: a 300px header and a dpToPx result of 60 give a
            // threshold of 360.
            override fun onGlobalLayout() {
                // 移除监听器，避免重复回调
                headView.findViewById<ConstraintLayout>(R.id.cl_score)!!.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // 使用高度（px）+额外间距（20dp）
                scrollThreshold = headView.findViewById<ConstraintLayout>(R.id.cl_score)!!.height.toFloat() + utils
                    .dpToPx(requireContext(), 20f)

            }
        })

        // The header filter and the top filter mirror each other. Picking a tab in one calls
        // selectChild on the other, stores the index as currentState and re-filters.
        headView.findViewById<BasketUnitView>(R.id.basketUnit)!!.childListener = object : BasketUnitView.OnChildSelectedListener {
            override fun onChildSelected(index: Int) {
                // 子View选中时的逻辑
                currentState = index
                requireView().findViewById<BasketUnitView>(R.id.basketTopUnit)!!.selectChild(index)
                filterByState(index) // 触发筛选
            }
        }


        // Same as the header listener, in the other direction, so both rows always show the same
        // selection.
        requireView().findViewById<BasketUnitView>(R.id.basketTopUnit)!!.childListener = object : BasketUnitView.OnChildSelectedListener {
            override fun onChildSelected(index: Int) {
                // 子View选中时的逻辑
                currentState = index
                headView.findViewById<BasketUnitView>(R.id.basketUnit)!!.selectChild(currentState)
                filterByState(index) // 触发筛选
            }
        }

        // The top filter appears once the list has scrolled past the header. Example: with a
        // threshold of 360, scrolls of 200 and 180 give an offset of 380 and show basketTopUnit.
        // Scrolling back up by 50 gives 330 and hides it again.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.addOnScrollListener(object :
            RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The offset is summed from dy rather than read from the list. It is only correct
                // because filterByState resets it to 0 whenever it jumps the list to the top.
                scrollOffset += dy
                if (scrollOffset >= scrollThreshold && scrollThreshold > 0) {
                    // 显示状态筛选组件
                    requireView().findViewById<BasketUnitView>(R.id.basketTopUnit)!!.visibility = View.VISIBLE
                } else {
                    // 隐藏状态筛选组件
                    requireView().findViewById<BasketUnitView>(R.id.basketTopUnit)!!.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Rebuilds data from originalRes for one tab. A tab above 4 keeps every state above 4, plus
     * -1, except 50. Any other tab keeps its own state, plus -1 for tab 4 and plus 50 for tab 2.
     * Example: tab 5 keeps 5, 6, 7 and -1, tab 2 keeps 2 and 50, and tab 1 keeps only 1.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun filterByState(selectedState: Int) {
        val filtered = originalRes.filter { item ->
            when {
                selectedState > 4 -> (item.state > 4 || item.state == -1) && item.state != 50
                else ->
                    item.state == selectedState ||
                    (selectedState == 4 && item.state == -1)||
                    (selectedState == 2 && item.state == 50) // 显示目标状态或-1
            }
        }
        // 筛选前重置RecyclerView滑动状态
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.scrollToPosition(0) // 回到顶部
        // Reset together with the scroll to the top, so the next onScrolled sums from the top and
        // the top filter starts hidden.
        scrollOffset = 0 // 重置滑动偏移量
        requireView().findViewById<BasketUnitView>(R.id.basketTopUnit)!!.visibility = View.GONE
        data.clear()
        data.addAll(filtered)

        _adapter.notifyDataSetChanged()
    }

    /**
     * The header is inflated with the RecyclerView as its parent but not attached (false). It
     * takes its layout params from the list, and the adapter receives it in initData.
     */
    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(activity)
        headView = LayoutInflater.from(activity)
            .inflate(R.layout.layout_head_basket_match_data, requireView().findViewById<RecyclerView>(R.id.recyclerView), false)
        // Both sides of the total score use the same color_e64545.
        val scoreView = headView.findViewById<BasketPartScoreView>(R.id.partScoreAll)
        // 设置总分颜色
        scoreView!!.setTextColors(ContextCompat.getColor(requireContext(), R.color.color_e64545), ContextCompat.getColor(requireContext(), R.color.color_e64545))
    }

    /**
     * 加载文字直播数据
     */
    private fun loadData(playStatusId:Int) {
        // Returns when the view or its multiple_layout is absent, so calls made before the
        // fragment's view exists do nothing.
        if (view?.findViewById<MultipleLayout>(R.id.multiple_layout) == null) return
        view?.findViewById<MultipleLayout>(R.id.multiple_layout)?.showProgress()
        // Captures the id at request time. The response is dropped if onTournamentChanged switched
        // tournaments in the meantime, so a late reply cannot fill the header with the previous
        // match.
        val requestId = tournamentId
        OkClientHelper.get(
            activity, "get_basketball_text?tournament_id=$tournamentId",
            FootBallLiveData::class.java,
            object : ResultCallback {
                override fun onSuccess(o: Any?) {
                    view?.findViewById<MultipleLayout>(R.id.multiple_layout)?.showEmpty()
                }

                @SuppressLint("NotifyDataSetChanged")
                override fun onFailure(o: Any?) {
                    if (requestId != tournamentId) return
                    // A failed cast of o, or any view lookup that throws inside this block, goes
                    // to the catch below, which shows the empty state instead.
                    try {
                        val result: FootBallLiveData = o as FootBallLiveData
                        // Saved for setTvTextEvent, which compares each entry's text_team_id with
                        // these ids to set is_home.
                        homeTeamId = result.data.home_team_id  // 保存主队 ID
                        awayTeamId = result.data.away_team_id  // 保存客队 ID
                        // Both filters select the server's match state, and currentState follows
                        // it, so the list filter below uses that state.
                        headView.findViewById<BasketUnitView>(R.id.basketUnit)!!.selectChild(result.data.state)
                        requireView().findViewById<BasketUnitView>(R.id.basketTopUnit)!!.selectChild(result.data.state)
                        // The second argument is the larger of the two first-overtime scores.
                        headView.findViewById<BasketUnitView>(R.id.basketUnit)!!.showChildren(if(result.data.state == 0 && result.data.state!= previousState) previousState else result.data.state,
                            max(result.data.away_overtime_one_score,result.data.home_overtime_one_score))
                        requireView().findViewById<BasketUnitView>(R.id.basketTopUnit)!!.showChildren(if(result.data.state == 0 && result.data.state!= previousState) previousState else result.data.state,
                            max(result.data.away_overtime_one_score,result.data.home_overtime_one_score))
                        currentState = result.data.state

                        // Stored so that later events can update single fields and redraw from the
                        // whole snapshot.
                        footData = result.data
                        headView.findViewById<TextView>(R.id.homeTeamName)!!.text = result.data.home_name_zh
                        headView.findViewById<TextView>(R.id.awayTeamName)!!.text = result.data.away_name_zh

                        headView.findViewById<TextView>(R.id.homeName)!!.text = result.data.home_name_zh
                        headView.findViewById<TextView>(R.id.awayName)!!.text = result.data.away_name_zh


                        headView.findViewById<BasketPartScoreView>(R.id.partScoreOne)!!.setScores(result.data.home_one_score,result.data.away_one_score)
                        headView.findViewById<BasketPartScoreView>(R.id.partScoreTwo)!!.setScores(result.data.home_two_score,result.data.away_two_score)
                        headView.findViewById<BasketPartScoreView>(R.id.partScoreThree)!!.setScores(result.data.home_three_score,result.data.away_three_score)
                        headView.findViewById<BasketPartScoreView>(R.id.partScoreFour)!!.setScores(result.data.home_four_score,result.data.away_four_score)
                        // The overtime cell shows the sum of the three overtime periods for each
                        // side. Example: home periods of 5, 3 and 0 show 8.
                        headView.findViewById<BasketPartScoreView>(R.id.halfScoreView5)!!.setScores(
                            result.data.home_overtime_one_score+ result.data.home_overtime_two_score+ result.data.home_overtime_three_score,
                            result.data.away_overtime_one_score+ result.data.away_overtime_two_score+ result.data.away_overtime_three_score
                        )
                        headView.findViewById<BasketPartScoreView>(R.id.partScoreAll)!!.setScores(result.data.home_total_score, result.data.away_total_score)
                        updateHeadStats(result.data)

                        // A null or empty tlive leaves both lists and the adapter unchanged.
                        if (!result.data.tlive.isNullOrEmpty()) {
                            data.clear()
                            originalRes.clear()
                            result.data.tlive.asReversed()
                            // Keeps the entries that match currentState. If the match state is -1,
                            // only state 1 entries are kept. If currentState is above 4 and not
                            // 50, entries above 4 other than 50 are kept, plus -1. Otherwise only
                            // entries equal to currentState are kept, plus -1 when it is 4, plus 2
                            // when it is 50, plus 50 when it is 2.
                            data.addAll(result.data.tlive.filterNot { item->
                                 when{
                                    result.data.state == -1 ->{
                                        item.state != 1
                                    }
                                    currentState > 4 && currentState != 50 -> item.state<=4 && item.state != -1 || item.state == 50
                                    else -> item.state != currentState && !(currentState == 4 && item.state == -1)&& !(currentState == 50 && item.state == 2) && !(currentState == 2 && item.state == 50)
                                 }
                            })
                            // originalRes takes every entry, so a later tab switch through
                            // filterByState can show states that the first filter dropped.
                            originalRes.addAll(result.data.tlive)
                            _adapter.notifyDataSetChanged()
                        }

                        // The header filter is hidden for a negative state with no entries and
                        // shown for any other nonzero state. State 0 leaves its visibility
                        // unchanged.
                        if (result.data.state < 0 && result.data.tlive.isNullOrEmpty()) {
                            headView.findViewById<BasketUnitView>(R.id.basketUnit)!!.visibility =
                                View.GONE
                        } else if (result.data.state != 0) {
                            headView.findViewById<BasketUnitView>(R.id.basketUnit)!!.visibility =
                                View.VISIBLE
                        }
                    }catch (e:Exception){
                        view?.findViewById<MultipleLayout>(R.id.multiple_layout)?.showEmpty()
                        return
                    }
                    // This runs only when parsing above completed, so the header and list are
                    // shown as content.
                    view?.findViewById<MultipleLayout>(R.id.multiple_layout)?.showContent()
                }
            })
    }

    /**
     * Loads with the application context, so the requests are not tied to this fragment. Either
     * load that fails shows icon_basketball. headView must already be inflated.
     */
    fun loadTeamLogos(homeLogoUrl: String?, awayLogoUrl: String?) {
        // 使用Glide加载网络图片到主队ImageView
        Glide.with(AppConfig.getAppContext()).load(homeLogoUrl)
            .apply(RequestOptions().error(R.mipmap.icon_basketball))
            .into(headView.findViewById<CustomRoundImageView>(R.id.homeLogo)!!)
        // 使用Glide加载网络图片到客队ImageView
        Glide.with(AppConfig.getAppContext()).load(awayLogoUrl)
            .apply(RequestOptions().error(R.mipmap.icon_basketball))
            .into(headView.findViewById<CustomRoundImageView>(R.id.awayLogo)!!)
    }
    /**
     * 更新头部相关控件上的数据
     */
    private fun updateHeadStats(base: FootBallLiveData.FootDataBase) {
        // Guarded because onScoreChangeEvent calls this for each accepted stat key, possibly
        // before initView. Each ratio bar gets the raw home and away values, and the text views
        // show the same numbers.
        if (this::headView.isInitialized) {
            headView.findViewById<TextView>(R.id.homeThree)!!.text = base.home_threemin_hit.toString()
            headView.findViewById<TextView>(R.id.awayThree)!!.text = base.away_threemin_hit.toString()
            headView.findViewById<BallRateView>(R.id.threeRate)!!.setRatio(base.home_threemin_hit,base.away_threemin_hit)

            headView.findViewById<BallRateView>(R.id.twoRate)!!.setRatio(base.home_two_points,base.away_two_points)
            headView.findViewById<TextView>(R.id.homeTwo)!!.text = base.home_two_points.toString()
            headView.findViewById<TextView>(R.id.awayTwo)!!.text = base.away_two_points.toString()

            headView.findViewById<TextView>(R.id.homeFoul)!!.text = base.home_foul.toString()
            headView.findViewById<TextView>(R.id.awayFoul)!!.text = base.away_foul.toString()

            headView.findViewById<BallRateView>(R.id.penaltyRate)!!.setRatio(base.home_punishball_hit,base.away_punishball_hit)
            headView.findViewById<TextView>(R.id.homePenalty)!!.text = base.home_punishball_hit.toString()
            headView.findViewById<TextView>(R.id.awayPenalty)!!.text = base.away_punishball_hit.toString()

            headView.findViewById<BallRateView>(R.id.hitRate)!!.setRatio(base.home_hit_rate,base.away_hit_rate)
            headView.findViewById<TextView>(R.id.home_hitRate)!!.text = base.home_hit_rate.toString()
            headView.findViewById<TextView>(R.id.away_hitRate)!!.text = base.away_hit_rate.toString()

            // A null or empty countdown shows as "0".
            headView.findViewById<TextView>(R.id.homeCountdown)!!.text = if(base.home_sec_num.isNullOrEmpty()) "0" else base.home_sec_num
            headView.findViewById<TextView>(R.id.awayCountdown)!!.text = if(base.away_sec_num.isNullOrEmpty()) "0" else base.away_sec_num
        }
    }

    /**
     * 更新加时赛的比分
     */
    private fun updateOvertimeScore(base: FootBallLiveData.FootDataBase) {
        // Recomputes only the summed overtime cell from footData's three periods per side. The
        // same guard applies, for events that come before initView.
        if (this::headView.isInitialized) {
            headView.findViewById<BasketPartScoreView>(R.id.halfScoreView5)!!.setScores(
                base.home_overtime_one_score+ base.home_overtime_two_score+ base.home_overtime_three_score,
                base.away_overtime_one_score+ base.away_overtime_two_score+ base.away_overtime_three_score
            )
        }
    }

    override fun onTabSelected(position: Int) {

    }
    /**
     * 赛事切换时清空列表并重新加载
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onTournamentChanged(tournamentId: String) {
        if (this.tournamentId == null){
            this.tournamentId = tournamentId
        }else if(this.tournamentId != tournamentId){
            data.clear()
            originalRes.clear()
            _adapter.notifyDataSetChanged()
            this.tournamentId = tournamentId
            loadData(0)
        }
    }

    /**
     * Unregistering here pairs with the register in initData. Events can still arrive after the
     * view is gone, which is why the handlers check view and headView.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 比分变化事件：更新头部比分与统计数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScoreChangeEvent(event: JsonEvent) {
        // With no tournamentId yet, events with any tag pass. Once an id is set, only events
        // tagged with it are handled.
        if (event.tag != tournamentId && tournamentId != null)
            return

        // Inside LiveActivity only events with isValid false are handled, and inside MatchActivity
        // only those with isValid true. Under any other activity all events pass.
        if (requireActivity() is LiveActivity && event.isValid || requireActivity() is MatchActivity && !event.isValid) {
            return
        }

        val jsonObject = event.json
        // One try covers every key. A JSON error stops the keys that follow it, and the error is
        // swallowed without any other effect.
        try {
            // Each key updates one side of one quarter. Home values go in the first argument and
            // away values in the second; the null side stays as it is.
            if (jsonObject.has("home_one_score")) {
                if (this::headView.isInitialized) {
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreOne)!!.setScores(jsonObject.getInt("home_one_score"), null)
                }
            }
            if (jsonObject.has("home_two_score")) {
                if (this::headView.isInitialized) {
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreTwo)!!.setScores(jsonObject.getInt("home_two_score"), null)
                }
            }
            if (jsonObject.has("home_three_score")) {
                if (this::headView.isInitialized) {
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreThree)!!.setScores(jsonObject.getInt("home_three_score"), null)
                }
            }
            if (jsonObject.has("home_four_score")) {
                if (this::headView.isInitialized) {
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreFour)!!.setScores(jsonObject.getInt("home_four_score"), null)
                }
            }
            if (jsonObject.has("away_one_score")) {
                if (this::headView.isInitialized) {
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreOne)!!.setScores(null, jsonObject.getInt("away_one_score"))
                }
            }
            if (jsonObject.has("away_two_score")) {
                if (this::headView.isInitialized) {
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreTwo)!!.setScores(null, jsonObject.getInt("away_two_score"))
                }
            }
            if (jsonObject.has("away_three_score")) {
                if (this::headView.isInitialized) {
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreThree)!!.setScores(null, jsonObject.getInt("away_three_score"))
                }
            }
            if (jsonObject.has("away_four_score")) {
                if (this::headView.isInitialized) {
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreFour)!!.setScores(null, jsonObject.getInt("away_four_score"))
                }
            }
            // The total score is also written into footData, so a later full header redraw keeps
            // it.
            if (jsonObject.has("home_score")) {
                footData?.home_score = jsonObject.getInt("home_score")
                if (this::headView.isInitialized) {
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreAll)!!.setScores(jsonObject.getInt("home_score"), null)
                }
            }
            if (jsonObject.has("away_score")) {
                footData?.away_score = jsonObject.getInt("away_score")
                if (this::headView.isInitialized) {
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreAll)!!.setScores(null, jsonObject.getInt("away_score"))
                }
            }


            // Each overtime key updates one field of footData, then redraws the summed overtime
            // cell from all six fields. While footData is null nothing changes.
            if (jsonObject.has("away_overtime_one_score")) {
                footData?.away_overtime_one_score = jsonObject.getInt("away_overtime_one_score")
                footData?.let { updateOvertimeScore(it) }
            }
            if (jsonObject.has("away_overtime_two_score")) {
                footData?.away_overtime_two_score = jsonObject.getInt("away_overtime_two_score")
                footData?.let { updateOvertimeScore(it) }
            }
            if (jsonObject.has("away_overtime_three_score")) {
                footData?.away_overtime_three_score = jsonObject.getInt("away_overtime_three_score")
                footData?.let { updateOvertimeScore(it) }
            }
            if (jsonObject.has("home_overtime_one_score")) {
                footData?.home_overtime_one_score = jsonObject.getInt("home_overtime_one_score")
                footData?.let { updateOvertimeScore(it) }
            }
            if (jsonObject.has("home_overtime_two_score")) {
                footData?.home_overtime_two_score = jsonObject.getInt("home_overtime_two_score")
                footData?.let { updateOvertimeScore(it) }
            }
            if (jsonObject.has("home_overtime_three_score")) {
                footData?.home_overtime_three_score = jsonObject.getInt("home_overtime_three_score")
                footData?.let { updateOvertimeScore(it) }
            }

            // Zero values are skipped, so a 0 in an event never overwrites a stat taken from the
            // snapshot. Each accepted key redraws the whole stats block from footData.
            if (jsonObject.has("home_threemin_hit") && jsonObject.getInt("home_threemin_hit") != 0) {
                footData?.home_threemin_hit = jsonObject.getInt("home_threemin_hit")
                footData?.let { updateHeadStats(it) }
            }
            if (jsonObject.has("away_threemin_hit") && jsonObject.getInt("away_threemin_hit") != 0) {
                footData?.away_threemin_hit = jsonObject.getInt("away_threemin_hit")
                footData?.let { updateHeadStats(it) }
            }
            if (jsonObject.has("home_two_points") && jsonObject.getInt("home_two_points") != 0) {
                footData?.home_two_points = jsonObject.getInt("home_two_points")
                footData?.let { updateHeadStats(it) }
            }
            if (jsonObject.has("away_two_points") && jsonObject.getInt("away_two_points") != 0) {
                footData?.away_two_points = jsonObject.getInt("away_two_points")
                footData?.let { updateHeadStats(it) }
            }
            if (jsonObject.has("home_foul") && jsonObject.getInt("home_foul") != 0) {
                footData?.home_foul = jsonObject.getInt("home_foul")
                footData?.let { updateHeadStats(it) }
            }
            if (jsonObject.has("away_foul") && jsonObject.getInt("away_foul") != 0) {
                footData?.away_foul = jsonObject.getInt("away_foul")
                footData?.let { updateHeadStats(it) }
            }
            // The event keys home_punishball and away_punishball feed the *_punishball_hit fields
            // that the penalty row displays.
            if (jsonObject.has("home_punishball") && jsonObject.getInt("home_punishball") != 0) {
                footData?.home_punishball_hit = jsonObject.getInt("home_punishball")
                footData?.let { updateHeadStats(it) }
            }
            if (jsonObject.has("away_punishball") && jsonObject.getInt("away_punishball") != 0) {
                footData?.away_punishball_hit = jsonObject.getInt("away_punishball")
                footData?.let { updateHeadStats(it) }
            }
            if (jsonObject.has("home_hit_rate") && jsonObject.getInt("home_hit_rate") != 0) {
                footData?.home_hit_rate = jsonObject.getInt("home_hit_rate")
                footData?.let { updateHeadStats(it) }
            }
            if (jsonObject.has("away_hit_rate") && jsonObject.getInt("away_hit_rate") != 0) {
                footData?.away_hit_rate = jsonObject.getInt("away_hit_rate")
                footData?.let { updateHeadStats(it) }
            }
            // Countdown keys are applied even when empty; updateHeadStats then shows "0".
            if (jsonObject.has("home_sec_num")) {
                footData?.home_sec_num = jsonObject.getString("home_sec_num")
                footData?.let { updateHeadStats(it) }
            }
            if (jsonObject.has("away_sec_num")) {
                footData?.away_sec_num = jsonObject.getString("away_sec_num")
                footData?.let { updateHeadStats(it) }
            }

            // States 2 to 4 are passed to showChildren as they are, and states 5 to 7 all pass 5.
            // State 1 shows the content and the header filter and moves currentState from 0 to 1.
            // Any other value changes nothing.
            if (jsonObject.has("state")){
                val playStatus = jsonObject.getInt("state")
                if (playStatus == 1) {
                    if(currentState == 0) currentState = 1
                    view?.findViewById<MultipleLayout>(R.id.multiple_layout)?.showContent()
                    if (this::headView.isInitialized) {
                        headView.findViewById<BasketUnitView>(R.id.basketUnit)!!.visibility = View.VISIBLE
                    }
                } else if (playStatus == 2) {
                    if (this::headView.isInitialized) {
                        headView.findViewById<BasketUnitView>(R.id.basketUnit)!!.showChildren(2)
                        requireView().findViewById<BasketUnitView>(R.id.basketTopUnit)!!.showChildren(2)
                    }
                } else if (playStatus == 3) {
                    if (this::headView.isInitialized) {
                        headView.findViewById<BasketUnitView>(R.id.basketUnit)!!.showChildren(3)
                        requireView().findViewById<BasketUnitView>(R.id.basketTopUnit)!!.showChildren(3)
                    }
                } else if (playStatus == 4) {
                    if (this::headView.isInitialized) {
                        headView.findViewById<BasketUnitView>(R.id.basketUnit)!!.showChildren(4)
                        requireView().findViewById<BasketUnitView>(R.id.basketTopUnit)!!.showChildren(4)
                    }
                } else if (playStatus in 5..7) {
                    if (this::headView.isInitialized) {
                        headView.findViewById<BasketUnitView>(R.id.basketUnit)!!.showChildren(5)
                        requireView().findViewById<BasketUnitView>(R.id.basketTopUnit)!!.showChildren(5)
                    }
                }
            }

        }catch (e:Exception){}
    }


    /**
     * 收到文字直播条目时更新列表
     */
    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setTvTextEvent(event: LiveDataEvent) {
        // Same tag check as in onScoreChangeEvent.
        if (event.tag != tournamentId && tournamentId != null)
            return

        // Same activity split as in onScoreChangeEvent, but based on isReady.
        if (requireActivity() is LiveActivity && event.isReady || requireActivity() is MatchActivity && !event.isReady) {
            return
        }
        val liveData = event.liveData
        try {
            // Without headView the entry is dropped and is not stored anywhere.
            if (!this::headView.isInitialized) {
                if (this::headView.isInitialized && !tournamentId.isNullOrEmpty()) {
                    loadData(0)
                }
                return
            }
            //1主队，2客队，0中立
            liveData.is_home = if (liveData.text_team_id == homeTeamId) 1
            else if (liveData.text_team_id == awayTeamId) 2
            else 0

            // is_home above uses the team ids saved by the last load, and Adapter colors the row
            // from it. The entry goes into originalRes first, so a later tab switch can show it
            // even when the current filter hides it.
            originalRes.add(0,liveData)
            // If the adapter or the list view is gone, the entry stays only in originalRes.
            if (!this::_adapter.isInitialized || view?.findViewById<RecyclerView>(R.id.recyclerView) == null) return

            // Widens both filters when an entry below 50 has a higher state than the header shows.
            // Example: a getChildShowCount of 2 and an entry state of 3 call showChildren(3),
            // while state 50 never widens them.
            if(liveData.state<50 && liveData.state > headView.findViewById<BasketUnitView>(R.id.basketUnit)!!.getChildShowCount()){
                headView.findViewById<BasketUnitView>(R.id.basketUnit)!!.showChildren(liveData.state)
                requireView().findViewById<BasketUnitView>(R.id.basketTopUnit)!!.showChildren(liveData.state)
            }

            // Shown now if the entry matches the selection: the same state, any state above 4
            // other than 50 under a selection above 4, -1 when the selection is 4 or more, or 50
            // when the selection is 2.
            if(currentState == liveData.state || (currentState > 4 && liveData.state > 4 && liveData.state != 50) ||
                (currentState >= 4 && liveData.state == -1) ||
                (liveData.state == 50 && currentState == 2)){
                // Inserted at index 0, so the newest matching entry becomes the first row under
                // the header.
                data.add(0,liveData)
                _adapter.notifyDataSetChanged()
            }
        }catch (e:Exception){}
    }
}
