/*
 * Hosts the basketball score list, with date tabs, a league filter toggle, pull-to-refresh and a
 * RecyclerView backed by BasketScoreAdapter. loadScores fetches the matches for selectedDay, and
 * its callback passes them to refreshBallList, which keeps the raw list in ballList and rebuilds
 * listHolder, the adapter's backing list, by filter and state group. The push handlers onStats,
 * onLineups and onMessage change entities found in ballList and rebind their rows in listHolder,
 * but only while the fourth date tab is selected. Follow toggles are guarded per tournament
 * through ChatHelper.cachedUrls and announced with EventBus once the server accepts them.
 */
package com.ixnelin.moment.widget.match

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.event.AttentionEvent
import app.match.listener.MatchListener
import app.net.ResultCallback
import app.util.ChatHelper
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.score.BallEntity
import com.ixnelin.moment.entity.score.BallScoreData
import com.ixnelin.moment.module.match.FilterType
import com.ixnelin.moment.module.match.MatchActivity
import com.ixnelin.moment.module.match.dateList
import com.ixnelin.moment.module.match.diyBasketList
import com.ixnelin.moment.module.match.filterLabel
import com.ixnelin.moment.module.match.showOdds
import com.ixnelin.moment.module.match.basketSortType
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import com.google.android.material.tabs.TabLayout
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONObject
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

class MatchBasketView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), MatchListener {

    /**
     * The last unfiltered response. Push handlers look entities up here; they are the same objects
     * that listHolder holds, so a change shows in both.
     */
    private var ballList: List<BallEntity>? = null
    /**
     * Handed by reference to the adapter at construction, so it is always cleared and refilled in
     * place, never replaced.
     */
    private val listHolder by lazy { mutableListOf<BallEntity>() }
    /**
     * The day key from dateList sent with loadScores; it stays empty until loadDateTabs finds a
     * fourth entry.
     */
    private var selectedDay = ""

    private lateinit var adapter: BasketScoreAdapter

    /**
     * Order matters: inflate before any findViewById, and loadDateTabs before loadScores so
     * selectedDay is set. The tab listener is added after loadDateTabs, so the default selection
     * of tab 3 does not trigger a second load.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_score, this)

        loadDateTabs()
        findViewById<ImageView>(R.id.ivFilter)!!.setImageResource(R.drawable.selector_basketball_filter)

        adapter = BasketScoreAdapter(context, this, listHolder)
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter

        findViewById<ImageView>(R.id.ivFilter).apply {
            isSelected = false
            setOnClickListener {
                isSelected = !it.isSelected
                // Unselected means the NBA filter and selected means All; onFinish re-filters the
                // cached ballList without a network call.
                basketSortType = if (!isSelected) FilterType.NBA else FilterType.All
                onFinish()
            }
        }

        // position indexes listHolder, which matches the adapter's data; it opens MatchActivity
        // with type "2" and the tournament id.
        adapter.setOnItemClickListener { _, position ->
            AnkoInternals.internalStartActivity(context, MatchActivity::class.java, arrayOf(
                "type" to "2",
                "id" to listHolder[position].tournament_id.toString()
            ))
        }

        loadScores()
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener { loadScores() }

        findViewById<TabLayout>(R.id.tabLayout)!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to index 3; an out-of-range index is caught and leaves
                // selectedDay unchanged. Every tab switch resets the filter to NBA and reloads.
                if (dateList.isEmpty()) return
                try {
                    selectedDay = dateList[tab?.position ?: 3].day
                    filterLabel = selectedDay
                } catch (e: Exception) { }
                findViewById<ImageView>(R.id.ivFilter)!!.isSelected = false
                basketSortType = FilterType.NBA
                loadScores()
            }
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
        })
    }

    fun followTournament(tournamentId: Long, isFollow: Int) {
        // While showOdds is set, following is refused with a toast.
        if (showOdds) {
            Toast.makeText(context, "无效操作", Toast.LENGTH_SHORT).show()
            return
        }
        // The key "p_2_<id>" marks a request in flight, so a second tap before the callback only
        // shows a toast. Both callbacks remove the key.
        if (ChatHelper.cachedUrls.contains("p_2_$tournamentId")) {
            Toast.makeText(context, "操作太频繁,请稍后重试", Toast.LENGTH_SHORT).show()
            return
        }
        ChatHelper.cachedUrls.add("p_2_$tournamentId")
        findViewById<MultipleLayout>(R.id.multipleLayout)?.showProgress()

        // The request asks for the opposite of the current state: is_follow 1 sends "0", any other
        // value sends "1".
        OkClientHelper.postForm(context as Activity, "set_match_follow", FormBody.Builder()
            .add("tournament_id", tournamentId.toString())
            .add("genre", "2")
            .add("is_follow", if (isFollow == 1) "0" else "1")
            .build(), BaseResData::class.java, object : ResultCallback {
            override fun onSuccess(response: Any?) {
                ChatHelper.cachedUrls.remove("p_2_$tournamentId")
                findViewById<MultipleLayout>(R.id.multipleLayout)?.showContent()
            }
            // The follow change is applied here, when the result code is 200: the local status
            // flips and an AttentionEvent with type 2 and "basket" is posted. Other codes only
            // show msg. onSuccess above only restores the content view.
            override fun onFailure(error: Any?) {
                val result = error as BaseResData
                ChatHelper.cachedUrls.remove("p_2_$tournamentId")
                findViewById<MultipleLayout>(R.id.multipleLayout)?.showContent()
                if (result.code != 200) {
                    Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show()
                } else {
                    updateFollowStatus(tournamentId, if (isFollow == 0) 1 else 0)
                    EventBus.getDefault().post(AttentionEvent(tournamentId, 2, if (isFollow == 0) 1 else 0, "basket"))
                }
            }
        })
    }

    /**
     * Only the first listHolder entry with this tournament_id is updated; if none is found,
     * nothing happens.
     */
    fun updateFollowStatus(tournamentId: Long, isFollow: Int) {
        try {
            val entity = listHolder.firstOrNull { it.tournament_id == tournamentId } ?: return
            entity.is_follow = isFollow
            notifyItemChangedAt(listHolder.indexOf(entity))
        } catch (e: Exception) { }
    }

    /**
     * Rebuilds the tabs with index 3 selected by default. With fewer than four dates, the catch
     * keeps the previous selectedDay and filterLabel.
     */
    fun loadDateTabs() {
        findViewById<TabLayout>(R.id.tabLayout)!!.removeAllTabs()
        for (i in dateList.indices) {
            findViewById<TabLayout>(R.id.tabLayout)!!.addTab(
                findViewById<TabLayout>(R.id.tabLayout)!!.newTab().setText(dateList[i].date),
                i == 3
            )
        }
        if (dateList.isNotEmpty()) {
            try {
                selectedDay = dateList[3].day
                filterLabel = selectedDay
            } catch (e: Exception) { }
        }
    }

    /**
     * Rebuilds listHolder from data with the current basketSortType. The result is in-play (state > 0)
     * first, then upcoming (0), then finished (< 0), each group ascending by start time.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun refreshBallList(data: List<BallEntity>) {
        // The adapter is told the list is empty before the refill, then notified again once it
        // holds the new rows.
        listHolder.clear()
        adapter.notifyDataSetChanged()
        // Keeping the unfiltered input lets onFinish and the filter toggle re-filter without
        // reloading.
        ballList = data

        // Hot keeps level 1, NBA keeps league_id 1, Diy keeps leagues listed in diyBasketList, and
        // any other type keeps everything.
        val filtered = data.filter { entity ->
            when (basketSortType) {
                FilterType.All -> true
                FilterType.Hot -> entity.level == 1
                FilterType.NBA -> entity.league_id == 1L
                FilterType.Diy -> diyBasketList.contains(entity.league_id)
                else -> true
            }
        }

        // For example, states 2, 0 and -1 always land in that order whatever their start times;
        // the times only order matches inside a group.
        listHolder.addAll(filtered.filter { it.state > 0 }.sortedWith { e1, e2 -> compareInPlay(e1, e2) })
        listHolder.addAll(filtered.filter { it.state == 0 }.sortedWith { e1, e2 -> compareUpcoming(e1, e2) })
        listHolder.addAll(filtered.filter { it.state < 0 }.sortedWith { e1, e2 -> compareFinished(e1, e2) })

        adapter.notifyDataSetChanged()
        if (listHolder.isEmpty()) {
            findViewById<View>(R.id.emptyView)!!.visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.emptyView)!!.visibility = View.GONE
        }
    }

    override fun onStats(json: JSONArray) {
        try {
            if (findViewById<TabLayout>(R.id.tabLayout)!!.selectedTabPosition != 3) return
            for (i in 0 until json.length()) {
                val jsonObject = json.getJSONObject(i)
                val tournamentId = jsonObject.getLong("tournament_id")
                // Tournaments not in ballList are skipped; each key present overwrites its field
                // and marks fieldChanged.
                val entity = ballList?.firstOrNull { it.tournament_id == tournamentId } ?: continue
                var shouldUpdate = true
                var fieldChanged = false

                if (jsonObject.has("surplus_time")) { entity.surplus_time = jsonObject.getString("surplus_time"); fieldChanged = true }
                if (jsonObject.has("home_score")) { entity.home_score = jsonObject.getInt("home_score"); fieldChanged = true }
                if (jsonObject.has("away_score")) { entity.away_score = jsonObject.getInt("away_score"); fieldChanged = true }
                if (jsonObject.has("home_one_score")) { entity.home_one_score = jsonObject.getInt("home_one_score"); fieldChanged = true }
                if (jsonObject.has("away_one_score")) { entity.away_one_score = jsonObject.getInt("away_one_score"); fieldChanged = true }
                if (jsonObject.has("home_two_score")) { entity.home_two_score = jsonObject.getInt("home_two_score"); fieldChanged = true }
                if (jsonObject.has("away_two_score")) { entity.away_two_score = jsonObject.getInt("away_two_score"); fieldChanged = true }
                if (jsonObject.has("home_three_score")) { entity.home_three_score = jsonObject.getInt("home_three_score"); fieldChanged = true }
                if (jsonObject.has("home_four_score")) { entity.home_four_score = jsonObject.getInt("home_four_score"); fieldChanged = true }
                if (jsonObject.has("away_four_score")) { entity.away_four_score = jsonObject.getInt("away_four_score"); fieldChanged = true }
                if (jsonObject.has("away_three_score")) { entity.away_three_score = jsonObject.getInt("away_three_score"); fieldChanged = true }
                if (jsonObject.has("home_overtime_one_score")) { entity.home_overtime_one_score = jsonObject.getInt("home_overtime_one_score"); fieldChanged = true }
                if (jsonObject.has("away_overtime_one_score")) { entity.away_overtime_one_score = jsonObject.getInt("away_overtime_one_score"); fieldChanged = true }
                if (jsonObject.has("home_overtime_two_score")) { entity.home_overtime_two_score = jsonObject.getInt("home_overtime_two_score"); fieldChanged = true }
                if (jsonObject.has("away_overtime_two_score")) { entity.away_overtime_two_score = jsonObject.getInt("away_overtime_two_score"); fieldChanged = true }
                if (jsonObject.has("home_overtime_three_score")) { entity.home_overtime_three_score = jsonObject.getInt("home_overtime_three_score"); fieldChanged = true }
                if (jsonObject.has("away_overtime_three_score")) { entity.away_overtime_three_score = jsonObject.getInt("away_overtime_three_score"); fieldChanged = true }
                if (jsonObject.has("remark")) { entity.remark = jsonObject.getString("remark"); fieldChanged = true }
                // A move from a state of 0 or more to a negative one posts a full rebuild, so the
                // match moves into the finished group. Any other state update rebinds only if
                // another field changed. With no state key, shouldUpdate stays true.
                if (jsonObject.has("state")) {
                    // When transitioning to finished state, trigger full re-filter
                    if (entity.state >= 0 && jsonObject.getInt("state") < 0) {
                        entity.state = jsonObject.getInt("state")
                        post { ballList?.let { refreshBallList(it) } }
                        shouldUpdate = false  // refreshBallList handles notification
                    } else {
                        shouldUpdate = fieldChanged
                    }
                    entity.state = jsonObject.getInt("state")
                }
                if (shouldUpdate) {
                    // indexOf searches listHolder and gives -1 for a match the filter hides, which
                    // notifyItemChangedAt ignores; post defers the rebind to the view's message
                    // queue.
                    post { notifyItemChangedAt(listHolder.indexOf(entity)) }
                }
            }
        } catch (e: Exception) { }
    }

    /**
     * Only odds are taken from these items, matched by tournament_id as in onStats.
     */
    override fun onLineups(json: JSONArray) {
        try {
            if (findViewById<TabLayout>(R.id.tabLayout)!!.selectedTabPosition != 3) return
            for (i in 0 until json.length()) {
                val jsonObject = json.getJSONObject(i)
                val tournamentId = jsonObject.getLong("tournament_id")
                val entity = ballList?.firstOrNull { it.tournament_id == tournamentId } ?: continue
                if (jsonObject.has("odds")) {
                    entity.odds = jsonObject.getString("odds")
                    post { notifyItemChangedAt(listHolder.indexOf(entity)) }
                }
            }
        } catch (e: Exception) { }
    }

    /**
     * Drops indexes outside listHolder, such as -1 from indexOf.
     */
    private fun notifyItemChangedAt(index: Int) {
        if (index >= 0 && index < listHolder.size) adapter.notifyItemChanged(index)
    }

    /**
     * The list is rebuilt in onFailure when the response cast to BallScoreData carries data;
     * onSuccess only hides progress and the refresh spinner.
     */
    fun loadScores() {
        findViewById<MultipleLayout>(R.id.multipleLayout)?.showProgress()
        OkClientHelper.get(context as Activity, "basketball_score_list?day=$selectedDay", BallScoreData::class.java, object : ResultCallback {
            override fun onSuccess(response: Any?) {
                findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!.isRefreshing = false
            }
            override fun onFailure(error: Any?) {
                findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!.isRefreshing = false
                (error as BallScoreData).data?.let {
                    ballList = null
                    refreshBallList(it)
                }
                findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
            }
        })
    }

    /**
     * Logging in reloads everything; logging out clears is_follow on the cached entities and
     * rebinds all rows.
     */
    override fun onLoginChanged(isLogin: Boolean) {
        if (isLogin) {
            loadScores()
        } else {
            ballList?.forEach {
                it.is_follow = 0
                adapter.notifyItemRangeChanged(0, listHolder.size)
            }
        }
    }

    /**
     * Dates are reloaded first so loadScores uses the new selectedDay.
     */
    override fun onRefresh() {
        loadDateTabs()
        loadScores()
    }

    /**
     * Looks up the tournament by the "id" key; once is_zb is 1, later messages for it are ignored.
     * It rebinds directly, without post.
     */
    override fun onMessage(json: JSONObject, type: String) {
        try {
            if (findViewById<TabLayout>(R.id.tabLayout)!!.selectedTabPosition != 3) return
            val tournamentId = json.getLong("id")
            ballList?.firstOrNull { it.tournament_id == tournamentId }?.let { entity ->
                if (entity.is_zb == 1) return
                if (json.has("is_zb")) {
                    entity.is_zb = json.getInt("is_zb")
                    notifyItemChangedAt(listHolder.indexOf(entity))
                }
            }
        } catch (e: Exception) { }
    }

    override fun onAttentionChanged(id: Long, ballType: Int, isAttention: Int) {
        // Only ballType 2 (basketball) changes follow status; other types are ignored.
        if (ballType == 2) updateFollowStatus(id, isAttention)
    }

    /**
     * Rebinds every row so changes to the shared flags the adapter reads show up.
     */
    override fun onStart() {
        try {
            if (listHolder.isNotEmpty()) adapter.notifyItemRangeChanged(0, listHolder.size)
        } catch (e: Exception) { }
    }

    override fun onFinish() {
        ballList?.let { refreshBallList(it) }
    }

    /**
     * Each comparator subtracts start times, so earlier starts come first: 1000 against 1200 gives
     * -200. All three groups use the same ascending order.
     */
    companion object {
        /** Compare by start time, ascending */
        fun compareUpcoming(entity1: BallEntity, entity2: BallEntity): Int =
            entity1.start_time_int - entity2.start_time_int

        fun compareFinished(entity1: BallEntity, entity2: BallEntity): Int =
            entity1.start_time_int - entity2.start_time_int

        fun compareInPlay(entity1: BallEntity, entity2: BallEntity): Int =
            entity1.start_time_int - entity2.start_time_int
    }
}
