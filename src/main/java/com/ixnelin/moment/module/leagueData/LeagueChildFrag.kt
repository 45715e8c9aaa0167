/*
 * Shows a league's standings and its member list in two tabs, with pickers for season and group.
 * The presenter's results come back through the LeagueCallback methods, which fill the panels and
 * switch the MultipleLayout between progress, content and offline. The chain starts in initData:
 * the seasons request leads to onSeasonsLoaded, then selectSeason, then onGroupSelected, which
 * requests standings with the season, roundId and currentRound fields set along the way. members
 * stays null until onMembersLoaded first runs, and it decides whether a season change also reloads
 * the member list. EventBus registration in initData is balanced by unregistering in onDestroy.
 */
package com.ixnelin.moment.module.leagueData

import android.view.View
import android.widget.TextView
import app.ui.dialog.NumberPickerDialog
import app.event.EventBase
import app.league.listener.LeagueCallback
import app.league.listener.LeaguePresenter
import app.common.ui.BaseLazyFragment
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.league.LeagueData
import com.ixnelin.moment.entity.league.LeagueMemberData
import com.ixnelin.moment.entity.league.LeagueSeasonData
import com.ixnelin.moment.widget.MultipleLayout
import com.ixnelin.moment.widget.leagueData.LeagueIntegralView
import com.ixnelin.moment.widget.leagueData.LeaguePlayerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LeagueChildFrag : BaseLazyFragment(), LeagueCallback {

    /**
     * 联赛id
     */
    private var leagueId = 0L

    /**
     * gb标识
     */
    private var gbShort: String? = null

    /**
     * 分组ID
     */
    private var roundId: String? = null

    /**
     * 分组轮次
     */
    private var currentRound: String? = null

    /**
     * 年份
     */
    private var season: String? = null

    /**
     * 组名（分组）
     */
    private var groupName: String? = null

    /**
     * 年份信息
     */
    private var seasons: List<LeagueSeasonData>? = null

    /**
     * 选中的赛季信息，当选择年份之后，就会给这个变量赋值，然后加载分组信息
     */
    private var selectedSeason: LeagueSeasonData? = null

    /**
     * 联赛成员信息
     */
    private var members: List<LeagueMemberData>? = null

    /**
     * 分类
     */
    private var type = 1

    /**
     * 当前选中的tab
     */
    private var currentTab: View? = null

    /**
     * Presenter
     */
    private val presenter by lazy { LeaguePresenter(requireActivity(), this) }

    /**
     * 当选择分组时的回调
     */
    private fun onGroupSelected(pos: Int) {
        // 分组
        roundId = selectedSeason?.group?.getOrNull(pos)?.round_id ?: ""
        // getOrNull returns null for an out-of-range pos or a season without groups, so roundId
        // and currentRound fall back to "" while groupName becomes null, which clears the group
        // label.
        currentRound = selectedSeason?.group?.getOrNull(pos)?.current_round ?: ""
        groupName = selectedSeason?.group?.getOrNull(pos)?.name_chs

        view
            ?.findViewById<TextView>(R.id.groupText)
            ?.text = groupName
        view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showProgress()
        // The request reads the fields just updated above; the progress shown here is hidden again
        // by onLeagueLoaded or onRequestFailed.
        presenter.loadLeagueData(type, leagueId, season, roundId, currentRound)
    }

    /**
     * 选中某个tab，并将其标识高亮，取消之前高亮
     */
    private fun selectTab(v: View) {
        view?.findViewById<View>(R.id.integralTab)?.isSelected = false
        view?.findViewById<View>(R.id.playerTab)?.isSelected = false
        // Hides the panel of the previous tab; the click listeners then show the new panel and
        // reassign currentTab. The when compares v against the looked-up tab views, so a view that
        // is neither leaves both tabs unselected.
        currentTab?.visibility = View.GONE
        when (v) {
            view?.findViewById<View>(R.id.integralTab) -> {
                view?.findViewById<View>(R.id.integralTab)?.isSelected = true
            }

            view?.findViewById<View>(R.id.playerTab) -> {
                view?.findViewById<View>(R.id.playerTab)?.isSelected = true
            }
        }
    }

    /**
     * 选中年份
     */
    private fun selectSeason(pos: Int) {
        seasons?.getOrNull(pos)?.let {
            selectedSeason = it
            season = it.season
            view
                ?.findViewById<TextView>(R.id.seasonText)
                ?.text = season ?: ""
            view
                ?.findViewById<View>(R.id.groupPicker)
                ?.visibility = if (it.group.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Runs even when the season has no groups, so standings are still requested with empty
            // roundId and currentRound.
            onGroupSelected(it.currentGroupPosition)
        }

        // members is non-null only after the member tab has loaded once, so a season change
        // refreshes members only if they were already fetched. Otherwise the member tab click
        // loads them lazily. If pos is out of range, season keeps its old value.
        if (members != null) {
            presenter.loadMemberData(leagueId, season)
        }
    }

    /**
     * 当加载联赛赛季信息时回调
     */
    override fun onSeasonsLoaded(list: List<LeagueSeasonData>?) {
        list?.let {
            // A null list changes nothing, including the layout state; an empty list just shows
            // the content.
            if (it.isNotEmpty()) {
                this.seasons = it
                // 没有当前赛季时默认选中第一个
                selectSeason(it.indexOfFirst { one -> one.is_current() == 1 }.coerceAtLeast(0))
            } else {
                view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showContent()
            }
        }
    }

    /**
     * 当加载联赛数据回调时
     */
    override fun onLeagueLoaded(data: LeagueData?) {
        data?.let {
            view?.findViewById<LeagueIntegralView>(R.id.integralView)?.setData(data)
        }

        // Content is shown even when data is null, so the layout never stays on progress after a
        // reply.
        view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showContent()
    }

    /**
     * 当加载联赛集体信息时回调
     */
    override fun onMembersLoaded(list: List<LeagueMemberData>?) {
        // A null reply is stored as an empty list, which still marks members as loaded so later
        // season changes reload them. The panel itself receives the original, possibly null, list.
        members = list ?: ArrayList()
        view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showContent()
        view?.findViewById<LeaguePlayerView>(R.id.playerView)?.setData(list)
    }

    /**
     * 获取积分标识
     */
    override fun onRemarkLoaded(remark: String?) {
        view?.findViewById<LeagueIntegralView>(R.id.integralView)?.setRemark(remark)
    }

    /**
     * 当请求状态改变
     */
    override fun onRequestFailed(message: String?, type: Int) {
        // Code 0 switches the whole layout to the offline page, whose retry view reloads seasons.
        // Code 1 shows content and calls showContent on the standings panel. Code 2 shows content
        // and calls showLoading on the member panel. Any other code is ignored.
        when (type) {
            0 -> {
                view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showOffline()
            }

            1 -> {
                view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showContent()
                view?.findViewById<LeagueIntegralView>(R.id.integralView)?.showContent()
            }

            2 -> {
                view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showContent()
                view?.findViewById<LeaguePlayerView>(R.id.playerView)?.showLoading()
            }
        }
    }

    /**
     * 收到事件后重新加载联赛数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBack2Feg(e: EventBase) {
        // The subscription lives until onDestroy, so events can arrive after the fragment's view
        // is gone; this check skips the reload in that case.
        if (view?.findViewById<LeagueIntegralView>(R.id.integralView) == null) {
            return
        }

        presenter.loadLeagueData(type, leagueId, season, roundId, currentRound)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initView() {
    }

    override fun initData() {
        // Registered here and unregistered in onDestroy, so any EventBase posted in between
        // triggers onBack2Feg.
        EventBus.getDefault().register(this)
        // The points tab starts selected with its panel as currentTab, so its first click is
        // ignored by the isSelected check.
        view?.findViewById<View>(R.id.integralTab)?.isSelected = true
        currentTab = view?.findViewById<LeagueIntegralView>(R.id.integralView)
        // Arguments must be read before the presenter calls below, because those calls use
        // leagueId and type. Missing keys give 0, 0 and null.
        arguments?.also {
            this.leagueId = it.getLong("league_id")
            this.type = it.getInt("type")
            this.gbShort = it.getString("gb_short")
        }

        // Loading seasons starts the whole selection and data chain.
        presenter.loadLeagueSeason(type, leagueId)
        presenter.loadLeagueRemark(leagueId, type)
        view?.findViewById<LeagueIntegralView>(R.id.integralView)?.setRuleInfo(type, leagueId, gbShort)

        if (this.type == 2) {
            // 类型2不显示球员页签
            view?.findViewById<View>(R.id.playerTab)?.visibility = View.GONE
            view?.findViewById<View>(R.id.integralTab)
                ?.setBackgroundResource(R.drawable.shape_tab_background_r_17)
            view?.findViewById<View>(R.id.tabDivider)?.visibility = View.GONE
        }
    }

    override fun initListener() {
        view?.findViewById<View>(R.id.integralTab)?.setOnClickListener {
            // Clicking the tab that is already selected does nothing.
            if (!it.isSelected) {
                selectTab(it)
                view?.findViewById<LeagueIntegralView>(R.id.integralView)?.visibility = View.VISIBLE
                currentTab = view?.findViewById<LeagueIntegralView>(R.id.integralView)
            }
        }

        view?.findViewById<View>(R.id.playerTab)?.setOnClickListener {
            if (!it.isSelected) {
                selectTab(it)
                view?.findViewById<LeaguePlayerView>(R.id.playerView)?.visibility = View.VISIBLE
                currentTab = view?.findViewById<LeaguePlayerView>(R.id.playerView)
                if (members == null) {
                    view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showProgress()
                    // Reads the season from the label that selectSeason writes, rather than from
                    // the season field.
                    presenter.loadMemberData(leagueId, view?.findViewById<TextView>(R.id.seasonText)?.text.toString())
                }
            }
        }

        view?.findViewById<View>(R.id.seasonPicker)?.setOnClickListener {
            if (!seasons.isNullOrEmpty()) {
                val picker = NumberPickerDialog(requireContext())
                picker.setValues(seasons!!.map { it.season })
                picker.setOnValueSelectedListener(object : NumberPickerDialog.OnValueSelectedListener {
                    override fun onValueSelected(position: Int, value: String) {
                        // Picking the season already shown is ignored, so nothing reloads.
                        // position indexes seasons because the picker values are mapped from that
                        // list in order.
                        if (value == season) {
                            return
                        }
                        selectSeason(position)
                    }
                })
                picker.show()
            }
        }

        view?.findViewById<View>(R.id.groupPicker)?.setOnClickListener {
            // Does nothing until a season has been selected.
            val group = selectedSeason?.group ?: return@setOnClickListener
            if (group.isNotEmpty()) {
                val picker = NumberPickerDialog(requireContext())
                picker.setValues(group.map { it.name_chs })
                picker.setOnValueSelectedListener(object : NumberPickerDialog.OnValueSelectedListener {
                    override fun onValueSelected(position: Int, value: String) {
                        // Matches by group name; picking the current group is ignored.
                        if (value == groupName) {
                            return
                        }

                        onGroupSelected(position)
                    }
                })
                picker.show()
            }
        }

        // Refreshing reloads standings for the current selection without showing the layout's
        // progress view.
        view?.findViewById<LeagueIntegralView>(R.id.integralView)?.setRefresh {
            presenter.loadLeagueData(type, leagueId, season, roundId, currentRound)
        }

        // Retry restarts from the seasons request, so season and group are chosen again.
        view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.findRetryView(null)?.setOnClickListener {
            presenter.loadLeagueSeason(type, leagueId)
        }

        // Unlike the refresh above, this retry shows progress first, and onLeagueLoaded or
        // onRequestFailed hides it.
        view?.findViewById<LeagueIntegralView>(R.id.integralView)?.setNetErrorRetry {
            view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showProgress()
            presenter.loadLeagueData(type, leagueId, season, roundId, currentRound)
        }

        // Reloads members for the season field; the reply lands in onMembersLoaded or in
        // onRequestFailed with code 2.
        view?.findViewById<LeaguePlayerView>(R.id.playerView)?.setNetErrorRetry {
            view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showProgress()
            presenter.loadMemberData(leagueId, season)
        }
    }

    override fun getLayoutId(): Int = R.layout.frag_league_child

    override fun clearViewCache() {

    }


}
