/*
 * Shows a football match's text-live feed as a RecyclerView. The header holds the live status bar,
 * team names, logos and statistics, and the footer holds the away score view. initData registers
 * with EventBus, builds the adapter over liveEvents and calls loadData, which fetches the match
 * through OkClientHelper and fills footData, the header and the list. After that, EventBus pushes
 * keep the screen current: LiveDataEvent inserts, removes or edits list entries, and JsonEvent
 * patches footData counters, which bindStatsViews then redraws. The fetch response and both event
 * handlers drop data that belongs to a tournament id other than tournamentId.
 */
package com.ixnelin.moment.module.live

import android.annotation.SuppressLint
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.analyst.TabCallback
import app.event.JsonEvent
import app.event.LiveDataEvent
import app.net.ResultCallback
import app.common.ui.AppConfig
import app.common.ui.BaseLazyFragment
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.FootBallLiveData
import com.ixnelin.moment.module.match.MatchActivity
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.ball.FootBallRateView
import com.ixnelin.moment.widget.ball.FootBallTypeView
import com.ixnelin.moment.widget.ball.FootballLiveStatusView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.frag_match_status.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * As a TabCallback only onTournamentChanged does anything; it switches the shown tournament and
 * triggers reloads, while onTabSelected is left empty.
 */
class MatchFootStatusFrag : BaseLazyFragment(), TabCallback {

    /**
     * Set by onTournamentChanged. While it is null, both event handlers accept events with any
     * tag.
     */
    var tournamentId: String? = null

    /**
     * Backing list handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged. Fetched events are appended in server order, while pushed events are
     * inserted at index 0.
     */
    private val liveEvents by lazy { arrayListOf<FootBallLiveData.TLiveData>() }
    private lateinit var adapter: BaseHeaderQuickAdapter<FootBallLiveData.TLiveData>
    private lateinit var headView: View
    private lateinit var footView: View
    /**
     * Match snapshot shared by the row binder, bindStatsViews and onScoreChangeEvent. initData
     * starts it as an empty instance, loadData replaces it with server data, and JsonEvent pushes
     * overwrite single fields in place.
     */
    private var footData: FootBallLiveData.FootDataBase? = null
    override fun getLayoutId(): Int {
        return R.layout.frag_match_status
    }

    /**
     * Header and footer are inflated against recyclerView without attaching them, and the adapter
     * adds them. They are lateinit and set only here, yet initData passes them to the adapter.
     */
    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        headView = LayoutInflater.from(context).inflate(R.layout.layout_foot_match_head, recyclerView, false)
        footView = LayoutInflater.from(context).inflate(R.layout.layout_foot_match_foot, recyclerView, false)
    }

    override fun initData() {
        // Paired with the unregister in onDestroy; both @Subscribe methods below receive events
        // from this point on.
        EventBus.getDefault().register(this)
        footData = FootBallLiveData.FootDataBase()
        adapter = object : BaseHeaderQuickAdapter<FootBallLiveData.TLiveData>(
            context, R.layout.item_foot_live, liveEvents, headView, footView) {
            override fun convert(helper: SparseViewHolder, item: FootBallLiveData.TLiveData) {
                // The format string receives the event time and a body. For kinds 1, 2, 3, 16, 9,
                // 11, 13, 7 and 8 the body is the text plus the side's team name, with the Chinese
                // name preferred over the team field. Kind 1 also adds the score: text "Goal",
                // is_home 1, home_name_zh null, home_team_zh "A" and scores 2 and 1 give
                // "Goal-A（2-1）". Other kinds show the text alone, with null becoming "". The
                // result is parsed by Html.fromHtml.
                helper.getTextView(R.id.tvContent)
                    .text = Html.fromHtml(String.format(
                    resources.getString(R.string.string_football_text_live_model),
                    item.time ?: "",
                    (if (item.kind == 1 || item.kind == 2 || item.kind == 3 || item.kind == 16 || item.kind == 9 || item.kind == 11 || item.kind == 13 || item.kind == 7 || item.kind == 8) "${item.text}-${if (item.is_home == 1) footData?.home_name_zh ?: footData?.home_team_zh else footData?.away_name_zh ?: footData?.away_team_zh}${if (item.kind == 1) "（${item.home_score}-${item.away_score}）" else ""}" else item.text) ?: ""
                ))

                // Uses the same kind set as the text above. INVISIBLE rather than GONE keeps the
                // row layout aligned when the flag is hidden.
                helper.getView(R.id.viewFlag)
                    .visibility =
                    if (item.kind == 1 || item.kind == 2 || item.kind == 3 || item.kind == 16 || item.kind == 9 || item.kind == 11 || item.kind == 13 || item.kind == 7 || item.kind == 8) View.VISIBLE else View.INVISIBLE

                // Only is_home 0 selects the flag; 1 and any other value leave it unselected.
                helper.getView(R.id.viewFlag)
                    .isSelected =
                    item.is_home == 0

                // Kind 17 shares the goal icon and 15 has its own icon, but neither is in the kind
                // set above, so those rows show plain text and no flag. Unlisted kinds fall back
                // to the description icon.
                helper.getImageView(R.id.ivBallType)
                    .setImageResource(
                        when (item.kind) {
                            1, 17 -> {
                                R.mipmap.icon_football_process_in
                            }
                            2 -> {
                                R.mipmap.icon_football_process_red
                            }
                            3 -> {
                                R.mipmap.icon_football_process_yellow
                            }
                            16 -> {
                                R.mipmap.icon_football_process_corner
                            }
                            9 -> {
                                R.mipmap.icon_football_process_yellow_to_red
                            }
                            7 -> {
                                R.mipmap.icon_football_process_dian
                            }
                            8 -> {
                                R.mipmap.icon_football_process_wulong
                            }
                            11 -> {
                                R.mipmap.icon_football_process_change
                            }
                            15 -> {
                                R.mipmap.icon_football_process_saozi
                            }
                            13 -> {
                                R.mipmap.icon_football_process_shoot_lost
                            }
                            else -> {
                                R.mipmap.icon_football_process_desc
                            }
                        }
                    )
            }
        }
        // The adapter must be assigned before loadData, because its success callback calls
        // adapter.notifyDataSetChanged.
        recyclerView.adapter = adapter
        loadData()
    }

    override fun initListener() {

    }

    /**
     * Shows the progress state and fetches the match for the current tournamentId. requestId
     * captures the id at call time, so a response that arrives after a switch is ignored. Example:
     * a load for "A" is in flight, onTournamentChanged("B") starts a new load, and the late "A"
     * response returns early because "A" != "B".
     */
    fun loadData(type: Int = 0) {
        multipleLayout.showProgress()
        val requestId = tournamentId

        OkClientHelper.get(activity,
            "get_football_text?tournament_id=$tournamentId&v=1",
            FootBallLiveData::class.java,
            object : ResultCallback {
                // A failure only leaves the progress state and keeps whatever list is already
                // shown. The ?. avoids a crash when the synthetic view lookup yields null.
                override fun onFailure(result: Any?) {
                    multipleLayout?.showContent()
                }

                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(result: Any?) {
                    // The callback result is cast straight to the class requested above.
                    val data = result as FootBallLiveData
                    if (requestId != tournamentId) return
                    footData = data.data
                    // Seeds the status bar with the whole match; pushed events are added to it
                    // later through addLiveEvent.
                    headView.findViewById<FootballLiveStatusView>(R.id.trueTimeView)!!
                        .setData(data.data)

                    // This appends without clearing, so the list is emptied beforehand by
                    // onTournamentChanged when the tournament changes.
                    val even = data.data.even
                    if (null != even) {
                        liveEvents.addAll(even)
                        adapter.notifyDataSetChanged()
                    }

                    // Runs after footData is replaced, because bindStatsViews reads footData and
                    // not the response.
                    bindStatsViews()

                    headView.findViewById<TextView>(R.id.tvHomeName)!!.text =
                        data.data.home_name_zh ?: data.data.home_team_zh
                    headView.findViewById<TextView>(R.id.tvAwayName)!!.text =
                        data.data.away_name_zh ?: data.data.away_team_zh

                    // Glide is bound to the application context, so the load is not tied to this
                    // fragment's lifecycle. The football icon is shown when the load fails.
                    Glide.with(AppConfig.getAppContext())
                        .load(data.data.home_logo)
                        .apply(RequestOptions().error(R.mipmap.icon_football))
                        .into(headView.findViewById<ImageView>(R.id.ivHomeLogo)!!)

                    Glide.with(AppConfig.getAppContext())
                        .load(data.data.away_logo)
                        .apply(RequestOptions().error(R.mipmap.icon_football))
                        .into(headView.findViewById<ImageView>(R.id.ivAwayLogo)!!)

                    headView.findViewById<TextView>(R.id.tvHomeName)!!.text =
                        data.data.home_name_zh ?: data.data.home_team_zh
                    headView.findViewById<TextView>(R.id.tvAwayName)!!.text =
                        data.data.away_name_zh ?: data.data.away_team_zh

                    // Any state other than 0, including -1, reveals the score views. tvScoreAway
                    // is looked up in footView, not headView.
                    if (data.data.state != 0) {
                        headView.findViewById<TextView>(R.id.tvScoreHome)!!.visibility = View.VISIBLE

                        headView.findViewById<ImageView>(R.id.ivScoreSplit)!!.visibility = View.VISIBLE

                        footView.findViewById<TextView>(R.id.tvScoreAway)!!.visibility = View.VISIBLE
                    }

                    // State -1 also shows the warming-up label, on top of the score views revealed
                    // above.
                    if (data.data.state == -1) {
                        headView.findViewById<TextView>(R.id.warmingUp)!!.visibility = View.VISIBLE
                    }

                    multipleLayout?.showContent()
                }
            })
    }

    /**
     * Safe to call at any time: it returns early until footData exists and the header is inflated,
     * which lets JsonEvent call it before loading finishes. Attack, danger and possession go to
     * FootBallTypeView pairs, on-target and off-target shots get both number text and a
     * FootBallRateView ratio, and corners and cards are shown as text only.
     */
    fun bindStatsViews() {
        val data = footData ?: return
        if (!this::headView.isInitialized) return
        headView.findViewById<FootBallTypeView>(R.id.comParent14)!!.setCounts(
            data.home_attack,
            data.away_attack
        )
        headView.findViewById<FootBallTypeView>(R.id.comParent12)!!.setCounts(
            data.home_danger,
            data.away_danger
        )
        headView.findViewById<FootBallTypeView>(R.id.comParent13)!!.setCounts(
            data.home_ball_control,
            data.away_ball_control
        )

        headView.findViewById<TextView>(R.id.homeShoot)!!.text =
            data.home_shoot_positive.toString()
        headView.findViewById<TextView>(R.id.awayShoot)!!.text =
            data.away_shoot_positive.toString()
        headView.findViewById<FootBallRateView>(R.id.shootPositiveProgress)!!
            .setRatio(data.home_shoot_positive, data.away_shoot_positive)

        headView.findViewById<TextView>(R.id.homeShootDeflection)!!.text =
            data.home_deflection.toString()
        headView.findViewById<TextView>(R.id.awayShootDeflection)!!.text =
            data.away_deflection.toString()
        headView.findViewById<FootBallRateView>(R.id.shootDeflectionProgress)!!
            .setRatio(data.home_deflection, data.away_deflection)

        headView.findViewById<TextView>(R.id.homeCorner)!!.text =
            data.home_corner.toString()
        headView.findViewById<TextView>(R.id.homeRed)!!.text = data.home_red.toString()
        headView.findViewById<TextView>(R.id.homeYellow)!!.text =
            data.home_yellow.toString()

        headView.findViewById<TextView>(R.id.awayCorner)!!.text =
            data.away_corner.toString()
        headView.findViewById<TextView>(R.id.awayRed)!!.text = data.away_red.toString()
        headView.findViewById<TextView>(R.id.awayYellow)!!.text =
            data.away_yellow.toString()
    }

    override fun onTabSelected(tab: Int) {

    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onTournamentChanged(newId: String) {
        // The first id is only recorded, because initData already calls loadData. A later,
        // different id clears the list and reloads. The same id again does nothing.
        if (null == tournamentId) {
            tournamentId = newId;
        } else {
            if (tournamentId != newId) {
                liveEvents.clear()
                adapter.notifyDataSetChanged()
                tournamentId = newId
                loadData()
            }
        }
    }


    /**
     * Unregistering happens only in onDestroy, so events can still arrive after the view is gone.
     * setTvTextEvent checks recyclerView for null, and the state branch below checks
     * multipleLayout.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun setTvTextEvent(event: LiveDataEvent) {
        if (event.tag != tournamentId && null != tournamentId) {
            return
        }

        if (requireActivity() is LiveActivity && event.isReady) {
            return
        } else if (requireActivity() is MatchActivity && !event.isReady) {
            return
        }

        val data = event.liveData
        if (null == event.note) {
            try {
                if (null == recyclerView) return
                if (!this::adapter.isInitialized) return

                // goals, cards and corners are also marked on the live status bar
                if (data.kind == 1 || data.kind == 2 || data.kind == 3 || data.kind == 16) {
                    // This runs before the delete check, so an event flagged delete still marks
                    // the status bar while it stays out of the list.
                    headView.findViewById<FootballLiveStatusView>(R.id.trueTimeView)!!
                        .addLiveEvent(data)
                }

                if (data.delete == 1) return

                // Index 0 puts the newest pushed event at the top, above the fetched entries.
                liveEvents.add(0, data)
                adapter.notifyDataSetChanged()
            } catch (e: Exception) {
            }
        } else if (event.note == "text_live_del") {
            val targetData =
                liveEvents.find { it.event_id == data.event_id } ?: return
            liveEvents.remove(targetData)
            adapter.notifyDataSetChanged()
        } else if (event.note == "text_live_update") {
            val targetData =
                liveEvents.find { it.event_id == data.event_id } ?: return
            // The list holds this same object, so copying fields in place and notifying is enough
            // to redraw it. Fields that are not copied, such as delete and event_id, keep their
            // old values.
            targetData.is_home = data.is_home
            targetData.kind = data.kind
            targetData.time = data.time
            targetData.player = data.player
            targetData.home_score = data.home_score
            targetData.away_score = data.away_score
            targetData.num = data.num
            targetData.text = data.text
            adapter.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScoreChangeEvent(event: JsonEvent) {
        if (event.tag != tournamentId && tournamentId != null) {
            return
        }

        if (requireActivity() is LiveActivity && event.isValid) {
            return
        } else if (requireActivity() is MatchActivity && !event.isValid) {
            return
        }

        val jsonData = event.json

        try {
            if (jsonData.has("home_corner")) {
                footData?.home_corner =
                    jsonData.getInt("home_corner")
                bindStatsViews()
            }
            if (jsonData.has("away_corner")) {
                footData?.away_corner =
                    jsonData.getInt("away_corner")
                bindStatsViews()
            }
            if (jsonData.has("home_attack")) {
                footData?.home_attack =
                    jsonData.getInt("home_attack")
                bindStatsViews()
            }
            if (jsonData.has("away_attack")) {
                footData?.away_attack =
                    jsonData.getInt("away_attack")
                bindStatsViews()
            }
            if (jsonData.has("home_danger")) {
                footData?.home_danger =
                    jsonData.getInt("home_danger")
                bindStatsViews()
            }
            if (jsonData.has("away_danger")) {
                footData?.away_danger =
                    jsonData.getInt("away_danger")
                bindStatsViews()
            }
            if (jsonData.has("home_shoot_positive")) {
                footData?.home_shoot_positive =
                    jsonData.getInt("home_shoot_positive")
                bindStatsViews()
            }
            if (jsonData.has("away_shoot_positive")) {
                footData?.away_shoot_positive =
                    jsonData.getInt("away_shoot_positive")
                bindStatsViews()
            }
            if (jsonData.has("home_ball_control")) {
                footData?.home_ball_control =
                    jsonData.getInt("home_ball_control")
                bindStatsViews()
            }
            if (jsonData.has("away_ball_control")) {
                footData?.away_ball_control =
                    jsonData.getInt("away_ball_control")
                bindStatsViews()
            }
            if (jsonData.has("home_red")) {
                footData?.home_red =
                    jsonData.getInt("home_red")
                bindStatsViews()
            }
            if (jsonData.has("away_red")) {
                footData?.away_red =
                    jsonData.getInt("away_red")
                bindStatsViews()
            }
            if (jsonData.has("home_yellow")) {
                footData?.home_yellow =
                    jsonData.getInt("home_yellow")
                bindStatsViews()
            }
            if (jsonData.has("away_yellow")) {
                footData?.away_yellow =
                    jsonData.getInt("away_yellow")
                bindStatsViews()
            }
            // shots off target = all shots minus shots on target
            if (jsonData.has("away_shoot")) {
                // Example: with away_shoot_positive already 3, away_shoot 10 stores 7. The
                // on-target keys are handled earlier in this block, so a payload carrying both
                // uses the new on-target value.
                footData?.away_deflection =
                    jsonData.getInt("away_shoot") - (footData?.away_shoot_positive ?: 0)
                bindStatsViews()
            }
            if (jsonData.has("home_shoot")) {
                footData?.home_deflection =
                    jsonData.getInt("home_shoot") - (footData?.home_shoot_positive ?: 0)
                bindStatsViews()
            }
        } catch (e: Exception) {
            return
        }

        // Has its own try, so a bad on_time value does not stop the state handling below.
        if (jsonData.has("on_time")) {
            try {
                val time = jsonData.getInt("on_time")
                if (this::headView.isInitialized) {
                    headView.findViewById<FootballLiveStatusView>(R.id.trueTimeView)!!
                        .setProgressWidth(time, null)
                }
            } catch (e: Exception) {
            }
        }

        try {
            // Without a state key, state handling is skipped; the counters and time above have
            // already been applied.
            if (!jsonData.has("state")) return
            val state = jsonData.getInt("state")
            // State 1 reveals the score views. State -1 fills the time bar (100) and shows the
            // warming-up label.
            if (state == 1) {
                // The score views are shown only while multipleLayout still exists, which also
                // returns the screen from any progress state to content.
                if (multipleLayout != null) {
                    multipleLayout.showContent()
                    headView.findViewById<ImageView>(R.id.ivScoreSplit)!!.visibility =
                        View.VISIBLE
                    headView.findViewById<TextView>(R.id.tvScoreHome)!!.visibility = View.VISIBLE
                    footView.findViewById<TextView>(R.id.tvScoreAway)!!.visibility = View.VISIBLE
                }
            } else if (state == -1) {
                if (this::headView.isInitialized) {
                    headView.findViewById<FootballLiveStatusView>(R.id.trueTimeView)!!
                        .setProgressWidth(100, null)
                    headView.findViewById<TextView>(R.id.warmingUp)!!.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
        }
    }
}
