/*
 * Shows the user's followed matches for one sport at a time, football when genre is 1 and
 * basketball when it is 2, loaded from get_match_follow_list. reloadList fills listLazy, the list
 * handed to BallAdapter, sorted by state, and sets footballCount or basketCount; updateBadge shows
 * the count for the visible sport and posts the total as a CodeEvent. The MatchListener callbacks
 * update entries in place from pushed JSON, then refresh one row or re-sort the whole list, and
 * each callback acts only for its own genre. Tapping a row's attention icon calls cancelFollow,
 * which posts set_match_follow and on success removes the row and lowers the count. loadToken lets
 * only the latest reload's response change the list.
 */
package com.ixnelin.moment.widget.match

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.common.ui.AppConfig
import app.news.adapter.ScoreAdapter
import app.news.adapter.SparseViewHolder
import app.event.AttentionEvent
import app.event.CodeEvent
import app.match.listener.MatchListener
import app.moment.login.checkLogin
import app.net.ResultCallback
import app.util.ChatHelper
import cn.jpush.android.api.JPushInterface
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.score.BallEntity
import com.ixnelin.moment.entity.score.BallScoreData
import com.ixnelin.moment.module.match.MatchActivity
import com.ixnelin.moment.module.match.showOdds
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject

// 赛事收藏组件 通过 get_match_follow_list 获取收藏的赛事
// genre=1 足球 genre=2 篮球
class MatchCollectionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs), MatchListener {

    /**
     * The same list object is passed to BallAdapter, so every change here is made in place and
     * followed by an adapter notify call.
     */
    private val listLazy by lazy { mutableListOf<BallEntity>() }
    /**
     * Sent as the genre query parameter and compared with each MatchListener callback, so only
     * updates for the visible sport are applied.
     */
    private var genre = 1 // 默认显示足球
    /**
     * Set after the first successful load so that requestBasketCount runs once;
     * onLoginChanged(false) clears it.
     */
    private var loaded = false
    /**
     * Followed-match counts per sport, added together in updateBadge for the CodeEvent total.
     */
    private var footballCount = 0
    private var basketCount = 0
    /**
     * Incremented on every reloadList call. Each request captures the value, and a response whose
     * captured value no longer matches is ignored.
     */
    private var loadToken = 0

    private lateinit var adapter: BallAdapter

    /**
     * Hides the frame container and label of the shared layout_score layout, sets the empty hint,
     * attaches the adapter, and loads only when checkLogin reports a login.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_score, this)
        findViewById<FrameLayout>(R.id.frameContainer)!!.visibility = GONE
        findViewById<TextView>(R.id.tvEmptyHint)!!.text = "暂未关注赛事"

        adapter = BallAdapter(this, listLazy)
        findViewById<TextView>(R.id.tvLabel)!!.visibility = GONE
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter

        findViewById<ImageView>(R.id.ivFilter)!!.setImageResource(R.drawable.selector_attention_filter)
        findViewById<ImageView>(R.id.ivFilter)!!.setOnClickListener {
            findViewById<ImageView>(R.id.ivFilter)!!.isSelected = !it.isSelected
        }
        // 点击筛选按钮，切换显示足球或篮球
        findViewById<ImageView>(R.id.ivFilter)!!.setOnClickListener {
            findViewById<ImageView>(R.id.ivFilter)!!.isSelected = !it.isSelected
            // A selected filter icon means basketball (2) and an unselected one means football
            // (1). Every toggle reloads the list for the new sport.
            genre = if (findViewById<ImageView>(R.id.ivFilter)!!.isSelected) 2 else 1
            reloadList()
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)!!.setOnRefreshListener {
            reloadList()
        }

        if (checkLogin(context, false)) {
            reloadList()
        }
    }


    /**
     * Fetches the basketball follow list only for its size and never puts it in listLazy. A
     * failure leaves basketCount unchanged and does not update the badge.
     */
    private fun requestBasketCount() {
        OkClientHelper.get(
            context as Activity,
            "get_match_follow_list?genre=2",
            BallScoreData::class.java,
            object : ResultCallback {
                override fun onSuccess(data: Any) {
                    data as BallScoreData
                    if (data.code == 200) {
                        basketCount = data.data?.size ?: 0
                    }
                    updateBadge()
                }

                override fun onFailure(data: Any) {}
            }
        )
    }

    /**
     * Returns entries with state above 0 first, then state 0, then state -1, each group ordered by
     * ascending match_time_int. Entries whose state is below -1 match none of the filters and are
     * not in the result. Example: states [0, 3, -1, 1] with times [5, 9, 2, 4] give the order
     * 1(4), 3(9), 0(5), -1(2).
     */
    private fun sortByState(list: List<BallEntity>): List<BallEntity> {
        val notStarted = list.filter { it.state > 0 }
            .sortedWith { a, b -> compareUpcomingMatchTime(a, b) }
        val ended = list.filter { it.state == 0 }
            .sortedWith { a, b -> compareFinishedMatchTime(a, b) }
        val live = list.filter { it.state == -1 }
            .sortedWith { a, b -> compareLiveMatchTime(a, b) }
        return notStarted + ended + live
    }

    /**
     * Each comparator is negative when a starts earlier than b, which sorts the group by ascending
     * match_time_int.
     */
    private fun compareUpcomingMatchTime(a: BallEntity, b: BallEntity): Int =
        a.match_time_int - b.match_time_int

    private fun compareFinishedMatchTime(a: BallEntity, b: BallEntity): Int =
        a.match_time_int - b.match_time_int

    private fun compareLiveMatchTime(a: BallEntity, b: BallEntity) =
        a.match_time_int - b.match_time_int


    /**
     * Unfollows a match. It shows a toast and does nothing when showOdds is true or when a request
     * for the same tournament is still pending.
     */
    fun cancelFollow(tournamentId: Long, genreItem: Int) {
        if (showOdds) {
            Toast.makeText(context, "无效操作", Toast.LENGTH_SHORT).show()
            return
        }

        // The key p_1_<tournamentId> in ChatHelper.cachedUrls marks a request in progress. It is
        // added before the post and removed on failure or on a non-200 code, so a second tap is
        // refused until the server answers.
        if (ChatHelper.cachedUrls.contains("p_1_${tournamentId}")) {
            Toast.makeText(context, "操作太频繁,请稍后重试", Toast.LENGTH_SHORT).show()
            return
        }

        ChatHelper.cachedUrls.add("p_1_${tournamentId}")
        findViewById<MultipleLayout>(R.id.multipleLayout)?.showProgress()
        OkClientHelper.post(context as Activity, "set_match_follow", FormBody.Builder()
            .add("tournament_id", "${tournamentId}")
            .add("genre", "${genreItem}")
            .add("is_follow", "0").build(), BaseResData::class.java, object : ResultCallback {
            override fun onSuccess(data: Any) {
                data as BaseResData
                findViewById<MultipleLayout>(R.id.multipleLayout)?.showContent()
                if (data.code == 200) {
                    // Drops this tournament's push tag through JPush before the row is removed.
                    JPushInterface.deleteTags(
                        AppConfig.appContext,
                        4082,
                        setOf("p_1_${tournamentId}")
                    )
                    // On success the pending key is not removed, so a later cancelFollow for the
                    // same tournament gets the too-frequent toast.
                    removeBall(tournamentId)
                    // 通知更改关注情况
                    EventBus.getDefault()
                        .post(AttentionEvent(tournamentId, genre, 0, "attention"))
                } else {
                    // On a non-200 code the pending key is released so the user can retry, and the
                    // server's message is shown.
                    ChatHelper.cachedUrls.remove("p_1_${tournamentId}")
                    Toast.makeText(context, data.msg, Toast.LENGTH_SHORT).show()
                }
            }

            // A network failure releases the key and leaves the list and counts as they were.
            override fun onFailure(data: Any) {
                ChatHelper.cachedUrls.remove("p_1_${tournamentId}")
                findViewById<MultipleLayout>(R.id.multipleLayout)?.showContent()
            }
        })
    }


    /**
     * Re-renders the row 10 seconds (10000 ms) after a goal. The index is looked up again when the
     * delay ends because the list may have been re-sorted or the entry removed in the meantime,
     * and notifyItemChangedAt ignores -1.
     */
    private fun scheduleBallUpdate(ball: BallEntity) {
        postDelayed({
            notifyItemChangedAt(listLazy.indexOf(ball))
        }, 10000L)
    }


    /**
     * These four helpers all re-render the row that currently holds the entry. They are kept apart
     * by the kind of update that calls them.
     */
    private fun notifyBallChanged(ball: BallEntity) {
        notifyItemChangedAt(listLazy.indexOf(ball))
    }

    private fun notifyOddsChanged(ball: BallEntity) {
        notifyItemChangedAt(listLazy.indexOf(ball))
    }

    private fun notifyBallStateChanged(ball: BallEntity) {
        notifyItemChangedAt(listLazy.indexOf(ball))
    }

    private fun notifyOnTimeChanged(ball: BallEntity) {
        notifyItemChangedAt(listLazy.indexOf(ball))
    }

    /**
     * Re-sorts listLazy with sortByState and redraws every row. clear and addAll keep the same
     * list object that the adapter holds. Entries with state below -1 are dropped here too.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun resortAndNotify() {
        val sorted = sortByState(ArrayList(listLazy))
        listLazy.clear()
        listLazy.addAll(sorted)
        adapter.notifyDataSetChanged()
    }

    /**
     * Does the same re-sort and full redraw as resortAndNotify. It is called from the basketball
     * stats handler.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun resortAfterEnd() {
        val sorted = sortByState(ArrayList(listLazy))
        listLazy.clear()
        listLazy.addAll(sorted)
        adapter.notifyDataSetChanged()
    }


    /**
     * Removes the first entry with this tournament_id, animates the removal and shows the empty
     * view once the list is empty. An unknown id changes nothing, and an exception inside is
     * swallowed.
     */
    private fun removeBall(tournamentId: Long) {
        try {
            val matchItem = listLazy.firstOrNull { it.tournament_id == tournamentId }
            if (matchItem!=null){
                val index = listLazy.indexOf(matchItem)
                listLazy.remove(matchItem)
                adapter.notifyItemRemoved(index)
                if (listLazy.isEmpty()) {
                    findViewById<View>(R.id.emptyView)!!.visibility = VISIBLE
                }
                // The count for the visible sport is decreased because the removed row came from
                // the visible list.
                if (genre == 1){
                    footballCount--
                }else{
                    basketCount--
                }
                updateBadge()
            }

        } catch (_: Exception) {
        }
    }


    /**
     * Bounds check so that a stale or missing index (-1 from indexOf) never reaches the adapter.
     */
    private fun notifyItemChangedAt(index: Int) {
        if (index >= 0 && index < listLazy.size) {
            adapter.notifyItemChanged(index)
        }
    }


    /**
     * Empties the list at once, then requests the follow list for the current genre. Progress
     * shows until the matching response arrives, and a pull-to-refresh spinner is stopped then.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun reloadList() {
        listLazy.clear()
        adapter.notifyDataSetChanged()
        // Example: a genre switch during a pending load makes the token 2 while the first response
        // still carries 1, so that response returns without touching the list.
        val token = ++loadToken
        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
        OkClientHelper.get(
            context as Activity,
            "get_match_follow_list?genre=$genre",
            BallScoreData::class.java,
            object : ResultCallback {
                override fun onSuccess(data: Any) {
                    data as BallScoreData
                    // A stale response returns before setting loaded, so requestBasketCount waits
                    // for a response that still matches.
                    if (token != loadToken) return
                    // The basketball count is fetched once, after the first successful load, so
                    // the badge total also covers the genre not shown. onLoginChanged(false)
                    // resets this.
                    if (!loaded) {
                        loaded = true
                        requestBasketCount()
                    }
                    if (data.code == 200) {
                        if (!data.data.isNullOrEmpty()) {
                            val sorted = sortByState(data.data)
                            // Each entry's type is set to the genre it was loaded under.
                            // BallAdapter later sends it as the genre in cancelFollow and
                            // MatchActivity.
                            listLazy.addAll(sorted.onEach { it.type = genre })
                            // The list was cleared at the start of reloadList, so the new rows are
                            // inserted from position 0.
                            adapter.notifyItemRangeInserted(
                                0,
                                listLazy.size
                            )
                            findViewById<View>(R.id.emptyView)!!.visibility =
                                (if (listLazy.isEmpty()) View.VISIBLE else View.GONE)
                        } else {
                            findViewById<View>(R.id.emptyView)!!.visibility = View.VISIBLE
                        }
                    } else {
                        Toast.makeText(AppConfig.appContext, data.msg, Toast.LENGTH_SHORT)
                            .show()
                    }
                    // The count for the visible sport becomes the number of rows now shown. After
                    // a non-200 code the list stays empty, so that count becomes 0.
                    if (genre == 1){
                        footballCount = listLazy.size
                    }else{
                        basketCount = listLazy.size
                    }
                    updateBadge()
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)!!.isRefreshing = false
                    findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                }

                override fun onFailure(data: Any) {
                    if (token != loadToken) return
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)!!.isRefreshing = false
                    findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                }
            }
        )
    }

    /**
     * The badge shows the count for the visible sport and hides at 0. The posted event carries
     * both sports added together, for example 3 football plus 2 basketball gives CodeEvent(5).
     */
    private fun updateBadge() {
        if (genre == 1){
            findViewById<TextView>(R.id.tvCount)!!.visibility =
                if (footballCount > 0) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tvCount)!!.text = footballCount.toString()
        }else{
            findViewById<TextView>(R.id.tvCount)!!.visibility =
                if (basketCount > 0) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tvCount)!!.text = basketCount.toString()
        }
        EventBus.getDefault().post(CodeEvent(footballCount+basketCount))
    }

    /**
     * Applies football live updates. Each array item names a tournament_id, and items for matches
     * not in the list are skipped. Any JSON error ends the loop, and the items after it are not
     * applied.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onEvents(param: JSONArray) {
        try {
            if (genre != 1) return
            if (listLazy.isEmpty()) return
            for (index in 0 until param.length()) {
                val item = param.getJSONObject(index)
                val id = item.getLong("tournament_id")
                val matchItem = listLazy.firstOrNull { it.tournament_id == id } ?: continue
                var changed = false
                if (item.has("home_red")) {
                    matchItem.home_red = item.getInt("home_red")
                    changed = true
                }
                if (item.has("home_yellow")) {
                    matchItem.home_yellow = item.getInt("home_yellow")
                    changed = true
                }
                if (item.has("away_yellow")) {
                    matchItem.away_yellow = item.getInt("away_yellow")
                    changed = true
                }
                if (item.has("away_red")) {
                    matchItem.away_red = item.getInt("away_red")
                    changed = true
                }
                if (item.has("home_corner")) {
                    matchItem.home_corner = item.getInt("home_corner")
                    changed = true
                }
                if (item.has("away_corner")) {
                    matchItem.away_corner = item.getInt("away_corner")
                    changed = true
                }
                if (item.has("home_score_up")) {
                    matchItem.home_score_up = item.getInt("home_score_up")
                    changed = true
                }
                if (item.has("away_score_up")) {
                    matchItem.away_score_up = item.getInt("away_score_up")
                    changed = true
                }
                // A home or away score change also stamps ballEnterTime and schedules a second row
                // refresh 10 seconds later.
                if (item.has("home_score")) {
                    matchItem.home_score = item.getInt("home_score")
                    matchItem.ballEnterTime = System.currentTimeMillis()
                    changed = true
                    scheduleBallUpdate(matchItem)
                }
                if (item.has("away_score")) {
                    matchItem.ballEnterTime = System.currentTimeMillis()
                    matchItem.away_score = item.getInt("away_score")
                    changed = true
                    scheduleBallUpdate(matchItem)
                }
                if (item.has("explain")) {
                    val explain = item.getString("explain")
                    if (!explain.isNullOrEmpty()) {
                        matchItem.explain = explain
                        changed = true
                    }
                }
                if (item.has("state")) {
                    // A change from a state of 0 or above to a negative one clears changed, so
                    // that row gets no single refresh. Only a move to -1 triggers a full re-sort,
                    // which moves the entry into the last group.
                    if (matchItem.state >= 0 && item.getInt("state")  < 0) {
                        matchItem.state = item.getInt("state")
                        // 状态由非负变为负数时不单独刷新该项，变为 -1 时整体重新排序
                        if (matchItem.state == -1) {
                            post { resortAndNotify() }
                        }
                        changed = false
                    }else{
                        // Any other state change from a non-negative value re-sorts the list, for
                        // example 2 to 3 or 0 to 1. A change that starts from a negative state
                        // only stores the new value. An item without a state key is always
                        // refreshed.
                        if (matchItem.state >= 0 && matchItem.state != item.getInt("state")) post { resortAndNotify() }
                        matchItem.state = item.getInt("state")
                    }
                } else changed = true
                // The refresh is posted to the view's queue, so it runs after any re-sort already
                // posted above and finds the entry's new index.
                if (changed) {
                    post { notifyBallStateChanged(matchItem) }
                }
            }
        } catch (_: Exception) {
        }

    }

    /**
     * Basketball counterpart of onEvents. It applies the clock, quarter and overtime scores and
     * the remark, and follows the same state and refresh rules using resortAfterEnd.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onStats(param: JSONArray) {
        if (genre != 2) return

        try {
            if (listLazy.isEmpty()) return
            for (index in 0 until param.length()) {
                val item = param.getJSONObject(index)
                val tournamentId = item.getLong("tournament_id")
                val ball = listLazy.firstOrNull { it.tournament_id == tournamentId } ?: continue

                var changed = false
                if (item.has("surplus_time")) {
                    ball.surplus_time = item.getString("surplus_time")
                    changed = true
                }
                if (item.has("home_score")) {
                    ball.home_score = item.getInt("home_score")
                    changed = true
                }
                if (item.has("away_score")) {
                    ball.away_score = item.getInt("away_score")
                    changed = true
                }
                if (item.has("home_one_score")) {
                    ball.home_one_score = item.getInt("home_one_score")
                    changed = true
                }
                if (item.has("away_one_score")) {
                    ball.away_one_score = item.getInt("away_one_score")
                    changed = true
                }
                if (item.has("home_two_score")) {
                    ball.home_two_score = item.getInt("home_two_score")
                    changed = true
                }
                if (item.has("away_two_score")) {
                    ball.away_two_score = item.getInt("away_two_score")
                    changed = true
                }
                if (item.has("home_three_score")) {
                    ball.home_three_score = item.getInt("home_three_score")
                    changed = true
                }
                if (item.has("home_four_score")) {
                    ball.home_four_score = item.getInt("home_four_score")
                    changed = true
                }
                if (item.has("away_four_score")) {
                    ball.away_four_score = item.getInt("away_four_score")
                    changed = true
                }
                if (item.has("away_three_score")) {
                    ball.away_three_score = item.getInt("away_three_score")
                    changed = true
                }
                if (item.has("home_overtime_one_score")) {
                    ball.home_overtime_one_score = item.getInt("home_overtime_one_score")
                    changed = true
                }
                if (item.has("away_overtime_one_score")) {
                    ball.away_overtime_one_score = item.getInt("away_overtime_one_score")
                    changed = true
                }
                if (item.has("home_overtime_two_score")) {
                    ball.home_overtime_two_score = item.getInt("home_overtime_two_score")
                    changed = true
                }
                if (item.has("away_overtime_two_score")) {
                    ball.away_overtime_two_score = item.getInt("away_overtime_two_score")
                    changed = true
                }
                if (item.has("home_overtime_three_score")) {
                    ball.home_overtime_three_score = item.getInt("home_overtime_three_score")
                    changed = true
                }
                if (item.has("away_overtime_three_score")) {
                    ball.away_overtime_three_score = item.getInt("away_overtime_three_score")
                    changed = true
                }
                if (item.has("remark")) {
                    ball.remark = item.getString("remark")
                    changed = true
                }
                if (item.has("state")) {
                    if (ball.state >= 0 && item.getInt("state")  < 0) {
                        ball.state = item.getInt("state")
                        // 状态由非负变为负数时不单独刷新该项，变为 -1 时整体重新排序
                        if (ball.state == -1) {
                            post { resortAfterEnd() }
                        }
                        changed = false
                    }else{
                        if (ball.state >= 0 && ball.state != item.getInt("state")) post { resortAfterEnd() }
                        ball.state = item.getInt("state")
                    }
                } else changed = true
                if (changed) {
                    post { notifyBallChanged(ball) }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Basketball odds updates. Only items that have an odds key refresh their row, and a JSON
     * error ends the loop.
     */
    override fun onLineups(param: JSONArray) {
        if (genre!=2) return

        try {
            if (listLazy.isEmpty()) return
            for (index in 0 until param.length()) {
                val item = param.getJSONObject(index)
                val tournamentId = item.getLong("tournament_id")
                val ball = listLazy.firstOrNull { it.tournament_id == tournamentId } ?: continue
                if (item.has("odds")) {
                    ball.odds = item.getString("odds")
                    post  {
                        notifyOddsChanged(ball)
                    }
                }
            }

        }catch (_: Exception) {
        }
    }

    /**
     * Football on_time updates. Items without on_time or without a listed match are skipped. This
     * handler has no try block, so JSON errors reach the caller.
     */
    override fun onIncidents(param: JSONArray) {
        if (genre != 1) return
        if (listLazy.isEmpty()) return
        for (index in 0 until param.length()) {
            val item = param.getJSONObject(index)
            val id = item.getLong("tournament_id")
            // 检查是否包含on_time字段
            if (!item.has("on_time")) continue
            val matchItem = listLazy.firstOrNull { it.tournament_id == id } ?: continue
            matchItem.on_time = item.getString("on_time")
            post {
                notifyOnTimeChanged(matchItem)
            }
        }
    }

    /**
     * Login and logout both work from the callback alone, with no extra login check.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onLoginChanged(isLogin: Boolean) {
        // A logout clears the list and resets loaded, so the next load fetches the basketball
        // count again.
        if (!isLogin) {
            loaded = false
            listLazy.clear()
            adapter.notifyDataSetChanged()
        }else{
            // A login reloads the current genre, and that first successful load fetches the
            // basketball count again.
            reloadList()
        }
    }

    /**
     * Re-renders every row without changing the data.
     */
    override fun onStart() {
        try {
            if (listLazy.isNotEmpty()) {
                adapter.notifyItemRangeChanged(0, listLazy.size)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The topic must equal the current genre as a string ("1" or "2"), and the JSON id is matched
     * against tournament_id.
     */
    override fun onMessage(param: JSONObject, topic: String) {
        try {
            if (listLazy.isEmpty()) return
            if (topic!=genre.toString()) return
            val id = param.getLong("id")
            val matchItem = listLazy.firstOrNull { it.tournament_id == id } ?: return
            // is_zb is only raised: an entry already at 1 is never changed, and a message without
            // is_zb is ignored.
            if (matchItem.is_zb == 1) return
            if (!param.has("is_zb")) return
            matchItem.is_zb = param.getInt("is_zb")
            notifyItemChangedAt(listLazy.indexOf(matchItem))
        } catch (_: Exception) {
        }
    }

    /**
     * Follow changes made elsewhere. For the visible sport, type 0 removes the row and type 1
     * reloads the list.
     */
    override fun onAttentionChanged(tournamentId: Long, genre: Int, type: Int) {
        if (this.genre == genre){
            if (type == 0){
                removeBall(tournamentId)
            }else if (type == 1){
                reloadList()
            }
        }else{
            // For the other sport, only its count changes. Type 1 adds one and any other type
            // subtracts one; for example, while football is shown a basketball follow makes
            // basketCount + 1.
            if (this.genre == 1){
                if (type == 1) basketCount++ else basketCount--
            }else{
                if (type == 1) footballCount++ else footballCount--
            }
            updateBadge()
        }
    }

    override fun onStateChanged(state: Int) {}

    /**
     * Adds this screen's click handling to ScoreAdapter and calls back into the owning view.
     */
    class BallAdapter(
        private val matchView: MatchCollectionView,
        list: MutableList<BallEntity>
    ) : ScoreAdapter(matchView.context, list) {

        /**
         * Runs for each bound row and sets both listeners again each time, so they always refer to
         * the current item.
         */
        override fun bindExtra(helper: SparseViewHolder, item: BallEntity?) {
            // 点击关注
            helper.getView(R.id.ivAttention).setOnClickListener {
                onAttentionClick(item, it)
            }

            // 点击列表item
            helper.itemView.setOnClickListener {
                onItemClick(matchView.context, item, it)
            }
        }

        // 关注按钮点击事件
        private fun onAttentionClick(item: BallEntity?, view: View) {
            // Uses the item's type set by reloadList as the genre of the unfollow request. A null
            // item throws here.
            matchView.cancelFollow(item!!.tournament_id, item.type)
        }

        // 列表item点击事件
        private fun onItemClick(context: Context, item: BallEntity?, view: View) {
            try {
                // Opens MatchActivity with type and id passed as strings. A null item gives the
                // string "null" for both, and an error while starting is swallowed.
                context.startActivity<MatchActivity>(
                    "type" to item?.type.toString(),
                    "id" to item?.tournament_id.toString(),
                )
            } catch (_: Exception) {
            }
        }

    }


}
