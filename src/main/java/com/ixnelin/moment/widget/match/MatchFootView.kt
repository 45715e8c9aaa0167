/*
 * Shows one day's football matches in a refreshable list, using a cached server response and a
 * filtered, sorted copy that the adapter displays. getData fetches the list for day, and
 * applyMatches stores the full response in matches, filters it by the shared sortType and fills
 * matchList with running, then upcoming, then finished matches. The MatchListener push callbacks
 * find matches by tournament_id in the cached list and change their fields in place. They then
 * redraw single rows through notifyItemAt, or rebuild the whole list with applyMatches when a
 * match changes group. toggleFollow sends a follow change and passes the result back through
 * updateFollow and an AttentionEvent. setDate must run before getData, because it sets day from
 * the shared dateList.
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
import cn.jpush.android.api.JPushInterface
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.score.BallEntity
import com.ixnelin.moment.entity.score.BallScoreData
import com.ixnelin.moment.module.match.FilterType
import com.ixnelin.moment.module.match.MatchActivity
import com.ixnelin.moment.module.match.dateList
import com.ixnelin.moment.module.match.diyFootList
import com.ixnelin.moment.module.match.showOdds
import com.ixnelin.moment.module.match.sortType
import com.ixnelin.moment.module.match.searchText
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import com.google.android.material.tabs.TabLayout
import app.util.ChatHelper
import app.common.ui.AppConfig
import app.news.adapter.BaseHeaderQuickAdapter
import app.event.AttentionEvent
import app.net.ResultCallback
import app.match.listener.MatchListener
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONObject
import kotlin.jvm.Synchronized

class MatchFootView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), MatchListener {
    /**
     * Rows the adapter shows, as a filtered and sorted subset of matches. The adapter was given
     * this same list instance, so it is only cleared and refilled here, never replaced.
     */
    private val matchList by lazy { ArrayList<BallEntity>() }
    lateinit var adapter: BaseHeaderQuickAdapter<BallEntity>
    /**
     * Full server response before filtering. Push updates search this list, so a match hidden by
     * the filter still gets its fields updated and shows them once the filter changes.
     */
    var matches: List<BallEntity>? = null

    /**
     * Day key sent as the day query parameter. It is set from dateList in setDate and on tab
     * selection.
     */
    var day = ""

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_score, this)
        // Order matters here: setDate fills day before the first getData below reads it.
        setDate()
        adapter = ScoreFootAdapter(context, this, matchList).also {
            findViewById<RecyclerView>(R.id.viewRv)!!.adapter = it
        }
        findViewById<ImageView>(R.id.viewSort)!!.also {
            it.isSelected = false
            it.setOnClickListener { view ->
                findViewById<ImageView>(R.id.viewSort)!!.isSelected = !view.isSelected
                sortType = if (!findViewById<ImageView>(R.id.viewSort)!!.isSelected) FilterType.Hot else FilterType.All
                onFinish()
            }
        }
        // A row tap opens MatchActivity with type 1 and the tournament_id of that row in
        // matchList.
        adapter.setOnItemClickListener { view, position ->
            context.startActivity<MatchActivity>("type" to "1", "id" to matchList[position].tournament_id.toString())
        }
        getData()
        findViewById<SwipeRefreshLayout>(R.id.viewSrl)!!.setOnRefreshListener {
            getData()
        }
        findViewById<TabLayout>(R.id.viewTab)!!.also {
            it.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (dateList.isNotEmpty()) {
                        try {
                            // A null tab falls back to position 3. An index past the end of
                            // dateList throws and is swallowed, which leaves day unchanged, but
                            // the sort is still reset and data is fetched again.
                            day = dateList[tab?.position ?: 3].day
                            searchText = day
                        }catch (e : Exception){}
                        // Every day change resets the sort to Hot and keeps the viewSort icon in
                        // step with it.
                        findViewById<ImageView>(R.id.viewSort)!!.isSelected = false
                        sortType = FilterType.Hot
                        getData()
                    }
                }
                override fun onTabUnselected(tab: TabLayout.Tab?) {

                }
                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

            })
        }
    }

    fun setDate() {
        findViewById<TabLayout>(R.id.viewTab)!!.removeAllTabs()
        for (i in dateList.indices) {
            // Only the tab at index 3 is added as selected, so it is the default day.
            findViewById<TabLayout>(R.id.viewTab)!!.addTab(findViewById<TabLayout>(R.id.viewTab)!!.newTab().setText(dateList[i].date),i == 3)
        }
        if (dateList.isNotEmpty()) {
            try {
                // With fewer than four dates the index throws, and the catch keeps the previous
                // day.
                day = dateList[3].day
                searchText = day
            }catch (e : Exception){}
        }
    }

    override fun onEvents(json: JSONArray) {
        try {
            // Live updates apply only while the tab at index 3 is selected. On any other tab the
            // whole batch is ignored.
            if (findViewById<TabLayout>(R.id.viewTab)!!.selectedTabPosition == 3) {
                for (i in 0 until json.length()) {
                    val item = json.getJSONObject(i)
                    val id = item.getLong("tournament_id")
                    // Entries for matches that are not in the cached list are skipped.
                    val ballEntity = matches?.find { it.tournament_id == id } ?: continue
                    // Records whether any field was present, and so decides whether the row is
                    // redrawn.
                    var shouldUpdate = false

                    if (item.has("home_red")) {
                        ballEntity.home_red = item.getInt("home_red")
                        // ballInTeam is set to 0 for home-side changes and to 1 for away-side
                        // ones.
                        ballEntity.ballInTeam = 0
                        shouldUpdate = true
                    }

                    if (item.has("home_yellow")) {
                        ballEntity.home_yellow = item.getInt("home_yellow")
                        shouldUpdate = true
                    }

                    if (item.has("away_yellow")) {
                        ballEntity.away_yellow = item.getInt("away_yellow")
                        shouldUpdate = true
                    }

                    if (item.has("away_red")) {
                        ballEntity.away_red = item.getInt("away_red")
                        ballEntity.ballInTeam = 1
                        shouldUpdate = true
                    }

                    if (item.has("home_corner")) {
                        ballEntity.home_corner = item.getInt("home_corner")
                        shouldUpdate = true
                    }

                    if (item.has("away_corner")) {
                        ballEntity.away_corner = item.getInt("away_corner")
                        shouldUpdate = true
                    }

                    if (item.has("home_score_up")) {
                        ballEntity.home_score_up = item.getInt("home_score_up")
                        shouldUpdate = true
                    }

                    if (item.has("away_score_up")) {
                        ballEntity.away_score_up = item.getInt("away_score_up")
                        shouldUpdate = true
                    }

                    if (item.has("home_score")) {
                        ballEntity.home_score = item.getInt("home_score")
                        // ballEnterTime starts the 10 second highlight in the adapter, and
                        // onScoreChanged schedules the redraw that ends it.
                        ballEntity.ballEnterTime = System.currentTimeMillis()
                        ballEntity.ballInTeam = 0
                        onScoreChanged(0, ballEntity)
                        shouldUpdate = true
                    }

                    if (item.has("away_score")) {
                        ballEntity.ballEnterTime = System.currentTimeMillis()
                        ballEntity.away_score = item.getInt("away_score")
                        ballEntity.ballInTeam = 1
                        onScoreChanged(0, ballEntity)
                        shouldUpdate = true
                    }

                    if (item.has("explain")) {
                        val notice = item.getString("explain")
                        if (!notice.isNullOrEmpty()) {
                            ballEntity.explain = notice
                            shouldUpdate = true
                        }
                    }

                    if (item.has("state")) {
                        // A change from a non-negative to a negative state moves the match into
                        // the finished group. In that case the whole list is rebuilt on the UI
                        // thread and shouldUpdate is cleared, instead of redrawing one row. For
                        // example, state 2 followed by -1 rebuilds the list, while state 1
                        // followed by 2 keeps whatever the earlier fields set.
                        if (ballEntity.state >= 0 && item.getInt("state") < 0) {
                            ballEntity.state = item.getInt("state")
                            // a finished match moves to another group, so the whole list is rebuilt
                            post {
                                matches?.let { applyMatches(it) }
                            }
                            shouldUpdate = false
                        }
                        ballEntity.state = item.getInt("state")
                    }else{
                        shouldUpdate = true
                    }

                    if (shouldUpdate) {
                        // post moves the redraw to the UI thread, where the index is looked up.
                        // notifyItemAt drops the -1 returned for a match that the filter hides.
                        post {
                            notifyItemAt(matchList.indexOf(ballEntity))
                        }
                    }
                }
            }
        }catch (e : Exception){}

    }

    override fun onLiveChanged(entered: Boolean) {}

    override fun onIncidents(json: JSONArray) {
        for (i in 0 until json.length()) {
            val item = json.getJSONObject(i)
            val id = item.getLong("tournament_id")
            if (item.has("on_time")) {
                // Only entries with on_time are applied, and unlike onEvents this ignores which
                // tab is selected.
                val ballEntity = matches?.find { it.tournament_id == id } ?: continue
                ballEntity.on_time = item.getString("on_time")
                post {
                    notifyItemAt(matchList.indexOf(ballEntity))
                }
            }

        }
    }

    /**
     * Clears the list and notifies first, so the adapter never shows stale rows while the list is
     * refilled. Hot keeps level 1 matches, Diy keeps leagues listed in diyFootList, and any other
     * sortType keeps all matches. Inside each group the lower match_time_int comes first, so two
     * running matches at 900 and 800 show 800 first. The empty view is shown only when no match
     * passes the filter.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Synchronized
    fun applyMatches(matches: List<BallEntity>) {
        matchList.clear()
        adapter.notifyDataSetChanged()
        this.matches = matches
        val filter = matches.filter { match ->
            when (sortType) {
                FilterType.Hot -> {
                    match.level == 1
                }
                FilterType.Diy -> {
                    diyFootList.contains(match.league_id)
                }
                else -> {
                    true
                }
            }
        }
        // running matches first, then upcoming, then finished, each by match time
        val running = filter.filter { it.state > 0 }.sortedWith { a, b -> a.match_time_int - b.match_time_int }
        matchList.addAll(running)
        val upcoming = filter.filter { it.state == 0 }.sortedWith { a, b -> a.match_time_int - b.match_time_int }
        matchList.addAll(upcoming)
        val finished = filter.filter { it.state < 0 }.sortedWith { a, b -> a.match_time_int - b.match_time_int }
        matchList.addAll(finished)
        adapter.notifyDataSetChanged()
        if (matchList.isEmpty()) {
            findViewById<View>(R.id.viewEmpty)!!.visibility = VISIBLE
        }else{
            findViewById<View>(R.id.viewEmpty)!!.visibility = GONE
        }
    }

    override fun onFinish() {
        // Re-applies the current filter to the cached response, and does nothing before the first
        // successful load.
        matches?.let { applyMatches(it) }
    }

    /**
     * A login reloads from the server. On logout every cached match is marked unfollowed and all
     * visible rows are redrawn.
     */
    override fun onLoginChanged(isLogin: Boolean) {
        if (isLogin) {
            getData()
        }else{
            // On logout is_follow is cleared locally only, and nothing is fetched.
            matches?.forEach {
                it.is_follow = 0
                adapter.notifyItemRangeChanged(0, matchList.size)
            }
        }
    }

    override fun onStateChanged(state: Int) {}
    override fun onRefresh() {
        // Rebuilds the tabs from dateList, which resets day to index 3, before reloading.
        setDate()
        getData()
    }
    override fun onMessage(json: JSONObject, type: String) {
        try {
            if (findViewById<TabLayout>(R.id.viewTab)!!.selectedTabPosition == 3) {
                val id = json.getLong("id")
                val ballEntity = matches?.find { it.tournament_id == id }
                // A match already marked is_zb 1 is never changed by a message.
                if (ballEntity == null || ballEntity.is_zb == 1) return
                if (json.has("is_zb")) {
                    ballEntity.is_zb = json.getInt("is_zb")
                    notifyItemAt(matchList.indexOf(ballEntity))
                }
            }
        }catch (e: Exception){}

    }

    /**
     * Only ballType 1 (football) is handled. isAttention is written to is_follow as it stands.
     */
    override fun onAttentionChanged(id: Long, ballType: Int, isAttention: Int) {
        if (ballType == 1) {
            updateFollow(id, isAttention)
        }
    }

    fun updateFollow(id: Long, status: Int) {
        try {
            // Searches matchList rather than matches, so a follow change for a match hidden by the
            // filter is not stored on that match.
            val itemAt = matchList.find { it.tournament_id  == id } ?: return
            itemAt.is_follow = status
            notifyItemAt(matchList.indexOf(itemAt))
        }catch (e : Exception){}
    }

    fun notifyItemAt(index : Int) {
        // Guards against the -1 that indexOf returns for a match that is not currently shown.
        if (index >= 0 && index < matchList.size) {
            adapter.notifyItemChanged(index)
        }
    }

    override fun onStart() {
        try {
            // Redraws every visible row on start, so parts that depend on the time, such as the
            // goal highlight, are computed again.
            if (matchList.isNotEmpty()) {
                adapter.notifyItemRangeChanged(0, matchList.size)
            }
        }catch (e : Exception){}
    }

    fun onScoreChanged(type: Int, ball: BallEntity) {
        // Only type 0 is handled, and other values do nothing.
        if (type == 0) {
            scheduleNotify(ball)
        }
    }

    fun scheduleNotify(ball: BallEntity) {
        // Ten seconds matches the highlight window in the adapter, so this redraw turns the
        // highlight off. The index is looked up when the delay ends, after any list rebuild.
        postDelayed({ notifyItemAt(matchList.indexOf(ball)) }, 10_000L)

    }

    /**
     * status is the current is_follow value, and the request sends its opposite. round is the
     * match state passed in by the adapter.
     */
    fun toggleFollow(id: Long, status: Int,round: Int) {
        if (showOdds) {
            // Following is refused with a toast while showOdds is set.
            Toast.makeText(context, "无效操作", Toast.LENGTH_SHORT).show()
            return
        }
        // a pending key blocks repeated follow requests for the same match
        if (ChatHelper.cachedUrls.contains("${"p_1_$id"}")) {
            Toast.makeText(
                context,
                "操作太频繁,请稍后重试",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // The key is added before the request. It is removed on failure, on a non-200 code, or
        // after following with round below 0.
        ChatHelper.cachedUrls.add("${"p_1_$id"}")
        findViewById<MultipleLayout>(R.id.viewMultipleLayout)?.showProgress()
        OkClientHelper.post(
            context as Activity,
            "set_match_follow",
            FormBody.Builder()
                .add("tournament_id", id.toString())
                .add("genre", "1")
                .add("is_follow", if (status == 1) "0" else "1")
                .build(),
            BaseResData::class.java, object : ResultCallback {
                override fun onSuccess(data: Any?) {
                    val resData = data as BaseResData
                    findViewById<MultipleLayout>(R.id.viewMultipleLayout)?.showContent()
                    // On success the JPush tag for this match is added when following with round 0
                    // or above, and deleted when unfollowing. The row and other listeners then
                    // receive the new value through updateFollow and an AttentionEvent with ball
                    // type 1.
                    if (resData.code == 200) {
                        if (status == 0) {
                            if (round >= 0) {
                                // 65327 and 4082 are the JPush request sequence numbers
                                JPushInterface.addTags(
                                    AppConfig.getAppContext(),
                                    65327, setOf("${"p_1_$id"}")
                                )
                            } else {
                                ChatHelper.cachedUrls.remove("${"p_1_$id"}")
                            }
                        }else {
                            JPushInterface.deleteTags(
                                AppConfig.getAppContext(),
                                4082,
                                setOf("${"p_1_$id"}")
                            )
                        }
                        updateFollow(id,if (status == 0) 1 else 0)
                        EventBus.getDefault().post(
                            AttentionEvent(
                                id,
                                1,
                                if (status == 0) 1 else 0,
                                "foot"
                            )
                        )
                    }else{
                        ChatHelper.cachedUrls.remove("${"p_1_$id"}")
                        Toast.makeText(
                            context,
                            resData.msg,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                override fun onFailure(data: Any?) {
                    ChatHelper.cachedUrls.remove("${"p_1_$id"}")
                    findViewById<MultipleLayout>(R.id.viewMultipleLayout)?.showContent()
                }
            })
    }

    fun getData() {
        findViewById<MultipleLayout>(R.id.viewMultipleLayout)?.showProgress()
            OkClientHelper.get(context as Activity, "football_score_list?day=${day}",
                BallScoreData::class.java,
                object : ResultCallback {
                    // A response with null data leaves the current list unchanged. Both success
                    // and failure stop the pull-to-refresh spinner and show the content again.
                    override fun onSuccess(data: Any?) {
                        findViewById<SwipeRefreshLayout>(R.id.viewSrl)!!.isRefreshing = false
                        val scoreData = data as BallScoreData
                        scoreData.data?.let {
                            matches = null
                            applyMatches(it)
                        }
                        findViewById<MultipleLayout>(R.id.viewMultipleLayout)!!.showContent()
                    }
                    override fun onFailure(data: Any?) {
                        findViewById<SwipeRefreshLayout>(R.id.viewSrl)!!.isRefreshing = false
                        findViewById<MultipleLayout>(R.id.viewMultipleLayout)!!.showContent()
                    }

                })
    }

}
