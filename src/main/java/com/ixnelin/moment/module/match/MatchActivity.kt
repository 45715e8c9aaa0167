package com.ixnelin.moment.module.match

import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.common.ui.AppConfig
import com.ixnelin.moment.event.ApplyFriendEvent
import app.event.AttentionEvent
import app.event.JsonEvent
import app.event.LoginSuccessEvent
import app.event.MsgPositionEvent
import app.event.CountedEvent
import app.event.SocketEvent
import app.event.TickEvent
import app.util.ChatHelper
import app.live.ui.LineUpFragment
import app.analyst.AnalystFragment
import app.analyst.OddsFragment
import app.analyst.PageStateCallback
import app.analyst.TabCallback
import app.live.socket.MatchSocketListener
import app.moment.login.checkLogin
import com.ixnelin.moment.net.OkResponse
import i.f.a.decor.keyboard.KeyboardWatcher
import app.util2.JsonPrefs
import app.util2.MatchTextUtils
import app.util2.Utils
import app.util2.TimeUtils
import cn.jpush.android.api.JPushInterface
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.live.LiveDetailsData
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.module.live.AnchorInfoFrag
import com.ixnelin.moment.module.live.ChatFrag
import com.ixnelin.moment.module.live.MatchBasketStatusFrag
import com.ixnelin.moment.module.live.MatchFootStatusFrag
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import com.ixnelin.moment.widget.PagerSlidingTabStripExtends
import com.ixnelin.moment.widget.match.LayoutMatchAnchorListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class MatchActivity : BaseAct(), PageStateCallback {

    private lateinit var softKeyboardManager: KeyboardWatcher
    private var pageIndex = 0

    private var liveDetail: LiveDetailsData.LiveDetailsBean? = null
    private var currentUser: ExtUserBean? = null

    private var tabTitles: Array<String>? = null

    private var wsRoomId: String? = null
    private var matchId: String? = null
    private var matchType: String? = "1"
    private var chatUid: String? = null
    private val anchorInfoFragment = AnchorInfoFrag()
    private lateinit var matchFragment: Fragment
    private val chatFragment = ChatFrag()
    private val newsFragment = OddsFragment()
    private val analysisFragment = AnalystFragment()
    private val lineUpLazy by lazy { LineUpFragment() }
    /**
     * List order is tab order. getPageTitle indexes tabTitles by the same position, so tabTitles
     * must have at least as many entries as this list.
     */
    private val pageFragments = arrayListOf<Fragment>(
        lineUpLazy
    )

    private var networkConnected = true
    /**
     * Chat is always the last page, so its index follows from the list built in initData: lineup,
     * status, anchor info, odds and analysis (left out when odds are hidden), then chat. That
     * gives 5, or 3 when odds are hidden.
     */
    private fun getChatTabIndex(): Int {
        // 移除综合和赔率后，聊天的位置会前移
        return if (AppConfig.isNightMode()) 3 else 5
    }


    override fun initData() {
        EventBus.getDefault().register(this)
        matchType = intent.getStringExtra("type")
        matchId = intent.getStringExtra("id")
        // Only "2" picks basketball. Any other value, including a missing extra, picks football.
        matchFragment = if (matchType == "2") MatchBasketStatusFrag() else MatchFootStatusFrag()
        pageFragments.add(matchFragment)
        pageFragments.add(anchorInfoFragment)
        if (!AppConfig.isNightMode()) {
            if (!AppConfig.isNightMode()) {
                pageFragments.add(newsFragment)
                pageFragments.add(analysisFragment)
            }
        }
        pageFragments.add(chatFragment)
        currentUser = JsonPrefs.getObject(this, "userCache", ExtUserBean::class.java)
        (matchFragment as TabCallback).onTournamentChanged(matchId ?: "")
        roomSocket =
            MatchSocketListener(this@MatchActivity, matchType, matchId, true)
        // Odds and analysis load even when odds are hidden and these pages are not in the pager.
        newsFragment.updateArguments(matchType, matchId)
        analysisFragment.setTournament(matchType ?: "", matchId, false)

        tabTitles = getMatchTabTitles(this)
        findViewById<ViewPager>(R.id.viewPager)!!.adapter = TabPagerAdapter(supportFragmentManager)
        findViewById<PagerSlidingTabStripExtends>(R.id.tabs)!!.setViewPager(findViewById<ViewPager>(R.id.viewPager))
        loadAnchorData(0)
    }

    override fun initListener() {
        // 解决Tab被点击的控制逻辑
        findViewById<PagerSlidingTabStripExtends>(R.id.tabs)!!.setTabInterceptor { index ->
            index != getChatTabIndex() || checkLogin(true)
        }

        findViewById<LinearLayout>(R.id.moreAnchorRL)!!.setOnClickListener {
            findViewById<LayoutMatchAnchorListView>(R.id.matchAnchorListView)!!.visibility = View.VISIBLE
        }
        findViewById<RelativeLayout>(R.id.anchorRL)!!.setOnClickListener {
            if (findViewById<LayoutMatchAnchorListView>(R.id.matchAnchorListView)!!.visibility == View.VISIBLE) {
                findViewById<LayoutMatchAnchorListView>(R.id.matchAnchorListView)!!.visibility =
                    View.GONE
            } else {
                finish()
            }
        }

        findViewById<ViewPager>(R.id.viewPager)!!.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(i: Int) {
                // Passes the position offset by one unless chat is hidden.
                analysisFragment.onIndexSelect(if (AppConfig.isNightMode()) i else i - 1)
                if (this@MatchActivity.checkLogin()) {
                    // Chat gets -1 when it is the selected tab and 0 otherwise; this only happens
                    // for a logged-in user.
                    chatFragment.onIndexSelect(if (i == getChatTabIndex()) -1 else 0)
                }
                if (i == getChatTabIndex()) {
                    if (this@MatchActivity.checkLogin(true)) {
                        val messageTable =
                            DbDao.getInstance(this@MatchActivity.applicationContext)
                                .getRecentChatByListId("friend" + chatUid)
                        // If there is no stored chat record, the badge is left as it is.
                        // refreshUnreadBadge sets it to 0 in that case.
                        if (messageTable != null) {
                            if (messageTable.bean != null &&
                                messageTable.bean.unread_count > 0
                            ) {
                                findViewById<PagerSlidingTabStripExtends>(R.id.tabs)!!.setTabBadge(
                                    getChatTabIndex(),
                                    messageTable.bean.unread_count
                                )
                            } else {
                                findViewById<PagerSlidingTabStripExtends>(R.id.tabs)!!.setTabBadge(
                                    getChatTabIndex(),
                                    0
                                )
                            }
                        }
                    } else {
                        onRefresh()
                    }
                } else {
                    // pageIndex is only updated for pages other than chat. onRefresh therefore
                    // sends a logged-out user back to the last non-chat tab.
                    pageIndex = i
                }
            }
        })
        findViewById<ImageView>(R.id.followImage)!!.setOnClickListener {
            if (checkLogin(true)) {
                requestFollow()
            }
        }
        // Keyboard changes are forwarded only while chat is the current page, always with height
        // 0.
        softKeyboardManager.addListener(object : KeyboardWatcher.KeyboardListener {
            override fun onKeyboardShown(keyboardHeight: Int, isFullScreen: Boolean) {
                if (findViewById<ViewPager>(R.id.viewPager)!!.currentItem == getChatTabIndex()) {
                    chatFragment.onStateChanged(true, 0);
                }
            }

            override fun onKeyboardHidden() {
                if (findViewById<ViewPager>(R.id.viewPager)!!.currentItem == getChatTabIndex()) {
                    chatFragment.onStateChanged(false, 0);
                }
            }
        })
    }

    /**
     * A new adapter is built whenever the page list changes, and the current page is reset to 0.
     */
    private fun setupViewPager() {
        findViewById<ViewPager>(R.id.viewPager)!!.adapter = TabPagerAdapter(supportFragmentManager)
        findViewById<PagerSlidingTabStripExtends>(R.id.tabs)!!.setViewPager(findViewById<ViewPager>(R.id.viewPager))
        findViewById<ViewPager>(R.id.viewPager)!!.setCurrentItem(0, false)
    }

    /**
     * "1" in is_authorized selects uid_authorized. Any exception falls back to uid.
     */
    private fun getAuthorizedUid(bean: LiveDetailsData.LiveDetailsBean): String {
        return try {
            if ("1" == bean.is_authorized) bean.uid_authorized else bean.uid
        } catch (e: Exception) {
            bean.uid
        }
    }

    /**
     * Same rule as getAuthorizedUid, applied to the friend flag.
     */
    private fun getFriendStatus(bean: LiveDetailsData.LiveDetailsBean): Int {
        return try {
            if ("1" == bean.is_authorized) bean.is_friend_authorized else bean.is_friend
        } catch (e: Exception) {
            bean.is_friend
        }
    }

    /**
     * Type 0 is the full load with the progress overlay and every header view. Type 1 is the light
     * refresh after login: follow state, chat partner, and removing chat if the anchor is the
     * user. Any other value does nothing.
     */
    private fun loadAnchorData(type: Int) {
        when (type) {
            0 -> {
                findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
                OkClientHelper.get(
                    this,
                    "get_public_anchor?type=$matchType&tournament_id=$matchId",
                    LiveDetailsData::class.java,
                    object : OkResponse {
                        override fun onFailure(response: Any?) {
                            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        }

                        override fun success(response: Any?) {
                            val data = response as LiveDetailsData
                            if (data.code == 200) {
                                if (data.data != null) {
                                    // A non-empty nickname replaces username.
                                    if (!data.data.data.nickname.isNullOrEmpty()) {
                                        data.data.data.username = data.data.data.nickname
                                    }
                                    liveDetail = data.data.data
                                    chatUid = getAuthorizedUid(data.data.data)
                                    findViewById<ImageView>(R.id.followImage)!!.isSelected =
                                        data.data.data.is_follow == 1
                                    findViewById<TextView>(R.id.tvLeagueName)!!.text = data.data.data.league_name
                                    findViewById<TextView>(R.id.tvMatchTime)!!.text =
                                        TimeUtils.formatTime(data.data.data.match_time_int)
                                    findViewById<TextView>(R.id.tvHomeName)!!.text =
                                        data.data.data.home_team_zh ?: data.data.data.home_name_zh
                                    findViewById<TextView>(R.id.tvAwayName)!!.text =
                                        data.data.data.away_team_zh ?: data.data.data.away_name_zh
                                    Glide.with(this@MatchActivity).load(data.data.data.home_logo)
                                        .apply(
                                            RequestOptions().error(
                                                if (matchType == "1") R.mipmap.icon_football else R.mipmap.icon_basketball
                                            )
                                        )
                                        .into(findViewById<ImageView>(R.id.ivHomeLogo)!!)
                                    Glide.with(this@MatchActivity).load(data.data.data.away_logo)
                                        .apply(
                                            RequestOptions().error(
                                                if (matchType != "1") R.mipmap.icon_basketball else R.mipmap.icon_football
                                            )
                                        )
                                        .into(findViewById<ImageView>(R.id.ivAwayLogo)!!)

                                    // State -1 hides the more-anchors entry.
                                    if (data.data.data.state == -1) {
                                        findViewById<LinearLayout>(R.id.moreAnchorRL)!!.visibility =
                                            View.GONE
                                    }
                                    try {
                                        // 篮球比赛时间由秒数转为 分:秒
                                        if (matchType == "2") {
                                            if (data.data.data.on_time.toIntOrNull() != null) {
                                                data.data.data.on_time =
                                                    (data.data.data.on_time.toInt() / 60).toString() + ":" + (data.data.data.on_time.toInt() % 60)
                                            }
                                        }
                                    } catch (e: Exception) {
                                    }
                                    // Must run after liveDetail is set and on_time converted,
                                    // since it reads both.
                                    refreshScoreViews()
                                    findViewById<LayoutMatchAnchorListView>(R.id.matchAnchorListView)!!.appendData(
                                        data.data.more,
                                        data.data.data,
                                        matchType
                                    )
                                    findViewById<LayoutMatchAnchorListView>(R.id.matchAnchorListView)!!.setLiveState(
                                        data.data.data.state
                                    )
                                    // The anchor is the logged-in user, so the chat tab is
                                    // removed. setupViewPager also resets the pager to page 0.
                                    if (data.data.data.uid == currentUser?.uid) {
                                        pageFragments.remove(chatFragment)
                                        setupViewPager()
                                    } else {
                                        // Chat is appended, so it lands at the index
                                        // getChatTabIndex expects.
                                        if (!pageFragments.contains(chatFragment) && !AppConfig.isNightMode()) {
                                            pageFragments.add(chatFragment)
                                            setupViewPager()
                                        }
                                        // The unread badge is only read for friend status 1;
                                        // otherwise it is cleared.
                                        if (getFriendStatus(data.data.data) == 1) {
                                            refreshUnreadBadge(getAuthorizedUid(data.data.data))
                                        } else {
                                            findViewById<PagerSlidingTabStripExtends>(R.id.tabs)!!.setTabBadge(
                                                getChatTabIndex(),
                                                0
                                            )
                                        }
                                    }
                                    wsRoomId = data.data.data.ws_room_id

                                    anchorInfoFragment.setAnchorDetails(data.data.data)
                                    analysisFragment.setWebUrl(data.data.data.analysis_url)
                                    getLineUpFragment().setUrl(
                                        data.data.data.lineup_url
                                    )
                                    chatFragment.setChatTarget(
                                        getAuthorizedUid(data.data.data),
                                        getFriendStatus(data.data.data),
                                        data.data.data.face
                                    )

                                    if (matchFragment is MatchBasketStatusFrag) {
                                        (matchFragment as MatchBasketStatusFrag).loadTeamLogos(
                                            data.data.data.home_logo,
                                            data.data.data.away_logo
                                        )
                                    }
                                }
                            } else {
                                showToast(data.msg)
                            }
                            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        }
                    })
            }
            1 -> {
                OkClientHelper.get(
                    this,
                    "get_public_anchor?type=$matchType&tournament_id=$matchId",
                    LiveDetailsData::class.java,
                    object : OkResponse {
                        override fun onFailure(response: Any?) {}
                        override fun success(response: Any?) {
                            val data = response as LiveDetailsData
                            if (data.code == 200 && data.data?.data != null) {
                                // Failures and non-200 codes are ignored here, with no overlay and
                                // no toast.
                                try {
                                    findViewById<ImageView>(R.id.followImage)!!.setSelected(
                                        data.data.data.is_follow == 1
                                    )
                                } catch (ignored: Exception) {
                                }
                                chatFragment.setChatTarget(
                                    getAuthorizedUid(
                                        data.data.data
                                    ), getFriendStatus(data.data.data), data.data.data.face
                                )
                                if (data.data.data.uid == currentUser?.uid) {
                                    if (pageFragments.contains(chatFragment)) {
                                        pageFragments.remove(chatFragment)
                                        setupViewPager()
                                    }
                                }
                            }
                        }
                    })
            }
        }
    }

    /**
     * State 0 shows an empty time, "未", dimmed colours and "VS". For football, states 1 and 3 show
     * on_time with a minute mark, e.g. "35'". For basketball, states 1..7 show the state text
     * followed by on_time and a minute mark.
     */
    private fun refreshScoreViews() {
        liveDetail?.let {
            findViewById<TextView>(R.id.time_tv)!!.text = if (it.state == 0) "" else when {
                (matchType == "1") -> {
                    (if (it.state == 1 || it.state == 3) it.on_time + "'" else MatchTextUtils.getStatusLabel(
                        it.state
                    ))
                }
                else -> {
                    //其他赛事
                    if (it.state in 1..7) MatchTextUtils.getPeriodLabel(it.state) + it.on_time + "'" else MatchTextUtils.getPeriodLabel(
                        it.state
                    )
                }
            }
            findViewById<TextView>(R.id.tvLivingStatue)!!.text =
                if (it.state == 0) {
                    "未"
                } else {
                    it.home_score.toString() + ":" + it.away_score
                }

            findViewById<TextView>(R.id.tvLivingStatue)!!.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (it.state == 0) R.color.color_alpha_99_white else R.color.colorWhite
                )
            )
            findViewById<TextView>(R.id.tvHalfCourt)!!.visibility =
                if ((matchType == "2") && it.state == -1) View.GONE else View.VISIBLE
            // Football past state 0 shows the half-time score, e.g. "1:0". Everything else shows
            // "VS".
            findViewById<TextView>(R.id.tvHalfCourt)!!.text =
                if (matchType == "1" && it.state != 0) (it.home_score_up.toString() + ":" + it.away_score_up) else "VS"
            findViewById<TextView>(R.id.tvHalfCourt)!!.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (it.state == 0) R.color.color_alpha_99_white else R.color.colorWhite
                )
            )
        }
    }

    /**
     * A missing record or a zero count clears the badge. Exceptions are swallowed.
     */
    private fun refreshUnreadBadge(uid: String?) {
        try {
            val messageTable =
                DbDao.getInstance(applicationContext).getRecentChatByListId("friend" + uid)
            if (messageTable != null) {
                if (messageTable.bean != null && messageTable.bean.unread_count > 0) {
                    findViewById<PagerSlidingTabStripExtends>(R.id.tabs)!!.setTabBadge(
                        getChatTabIndex(),
                        messageTable.bean.unread_count
                    )
                } else {
                    findViewById<PagerSlidingTabStripExtends>(R.id.tabs)!!.setTabBadge(getChatTabIndex(), 0)
                }
            } else {
                findViewById<PagerSlidingTabStripExtends>(R.id.tabs)!!.setTabBadge(getChatTabIndex(), 0)
            }
        } catch (ignored: Exception) {
        }
    }

    private fun requestFollow() {
        if (showOdds) {
            showToast("无效操作")
            return
        }
        // Requests are refused while the "p_<type>_<id>" tag is still listed by
        // ChatHelper.cachedUrls.
        if ((ChatHelper.cachedUrls.contains("p_$matchType" + "_" + matchId))) {
            //频繁操作提示
            showToast("操作太频繁,请稍后重试")
            return
        }
        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
        OkClientHelper.post(
            this,
            "set_match_follow",
            FormBody.Builder()
                .add("tournament_id", matchId.toString())
                .add("genre", matchType.toString())
                .add("is_follow", if (findViewById<ImageView>(R.id.followImage)!!.isSelected) "0" else "1")
                .build(),
            BaseResData::class.java,
            object : OkResponse {
                // UI work is posted to Main through lifecycleScope, so it is dropped once the
                // activity is destroyed.
                override fun onFailure(response: Any?) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                    }
                }

                override fun success(response: Any?) {
                    val data = response as BaseResData
                    if (data.code == 200) {
                        // The image still holds the state from before the request here. Not
                        // selected means this was a follow: the push tag is added. Otherwise this
                        // was an unfollow and the push tag is deleted.
                        if (!findViewById<ImageView>(R.id.followImage)!!.isSelected) {
                            JPushInterface.addTags(
                                AppConfig.appContext,
                                65327,
                                setOf("p_" + matchType + "_" + matchId)
                            )
                        } else {
                            JPushInterface.deleteTags(
                                AppConfig.appContext,
                                4082,
                                setOf("p_" + matchType + "_" + matchId)
                            )
                        }
                    }
                    // The toggle happens only after the tag step above, which relies on the old
                    // state. The event then carries the new state, 1 for followed. matchId must be
                    // numeric or toLong throws.
                    lifecycleScope.launch(Dispatchers.Main) {
                        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        if (data.code == 200) {
                            findViewById<ImageView>(R.id.followImage)!!.setSelected(
                                !findViewById<ImageView>(R.id.followImage)!!.isSelected()

                            )
                            EventBus.getDefault().post(
                                AttentionEvent(
                                    matchId?.toLong() ?: 0L, matchType?.toInt() ?: 1,
                                    if (findViewById<ImageView>(R.id.followImage)!!.isSelected) 1 else 0
                                )
                            )

                        } else {
                            showToast(data.msg)
                        }
                    }
                }
            })
    }

    /**
     * pageIndex is bounds-checked against the current page count, because chat may have been
     * removed. A null adapter is swallowed.
     */
    override fun onRefresh() {
        try {
            if (pageIndex < findViewById<ViewPager>(R.id.viewPager)!!.adapter!!.count) {
                findViewById<ViewPager>(R.id.viewPager)!!.setCurrentItem(pageIndex, false)
            }
        } catch (ignored: Exception) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun msgEvent(msgEvent: MsgPositionEvent) {
        val msg: MsgBean = msgEvent.msg
        // Only friend messages from the current chat partner count, and one also addressed to
        // chatUid is dropped after the avatar is set. Off the chat tab the stored count goes to
        // the badge. On it the stored count is reset to 0, since the messages are on screen.
        if ("friend" == msg.type) {
            if (msg.from == chatUid) {
                //对方发给自己的消息
                msg.avatar = msg.from_avatar
                if (msg.to == chatUid) {
                    return
                }
                if (msgEvent.msg.content_type == "file"
                    || msgEvent.msg.content_type == "txt"
                    || msgEvent.msg.content_type == "notice"
                    || msgEvent.msg.content_type == "img"
                ) {
                    if (findViewById<ViewPager>(R.id.viewPager)!!.currentItem != getChatTabIndex()) {
                        val messageTable =
                            DbDao.getInstance(applicationContext).getRecentChatByListId("friend" + chatUid)
                        if (messageTable != null && messageTable.bean != null) {
                            onProgress(messageTable.bean.unread_count)
                        }
                    } else {
                        val messageTable =
                            DbDao.getInstance(applicationContext).getRecentChatByListId("friend" + chatUid)
                        if (messageTable != null && messageTable.bean != null && messageTable.bean.unread_count > 0) {
                            messageTable.bean.unread_count = 0
                            DbDao.getInstance(applicationContext).updateRecentChat(messageTable)
                        }
                    }
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addFriendEvent(event: ApplyFriendEvent) {
        try {
            var number: Int? = null
            val messageTable = DbDao.getInstance(applicationContext).getRecentChatByListId("friend" + chatUid)
            if (messageTable != null && messageTable.bean != null) {
                number = messageTable.bean.unread_count
            }
            if (findViewById<ViewPager>(R.id.viewPager)!!.currentItem != getChatTabIndex() && number != null) {
                onProgress(number)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * EventBus matches subscribers by parameter type, so this second addFriendEvent handles
     * SocketEvent. A revoke only updates the badge while the count is above 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addFriendEvent(event: SocketEvent) {
        try {
            if (event.type == "revoke") {
                if (event.bean?.uid == chatUid) {
                    val messageTable = DbDao.getInstance(applicationContext).getRecentChatByListId("friend" + chatUid)
                    var number: Int? = null
                    if (messageTable != null && messageTable.bean != null) {
                        number = messageTable.bean.unread_count
                    }
                    if (findViewById<ViewPager>(R.id.viewPager)!!.currentItem != getChatTabIndex() && number != null && number > 0) {
                        onProgress(number)
                    }
                }

            }
        } catch (ignored: Exception) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun offLineLoadEvent(event: CountedEvent) {
        try {
            if (event.type == "friend" && event.id == chatUid) {
                val messageTable = DbDao.getInstance(applicationContext).getRecentChatByListId("friend" + chatUid)
                // Starts at 0, so a missing record clears the badge.
                var number = 0
                if (messageTable != null && messageTable.bean != null) {
                    number = messageTable.bean.unread_count
                }
                if (findViewById<ViewPager>(R.id.viewPager)!!.currentItem != getChatTabIndex()) {
                    onProgress(number)
                }
            }
        } catch (ignored: Exception) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun infoEvent(jsonEvent: JsonEvent) {
        // Only updates for this match, and only when marked valid, are applied.
        if (jsonEvent.tag != matchId) {
            return
        }
        if (!jsonEvent.valid) {
            return
        }
        val content: JSONObject = jsonEvent.json
        // refreshScoreViews runs only if at least one known key was present. getInt throws
        // JSONException when a value cannot be read as an int, and nothing here catches it.
        var isValid = false
        if (content.has("state")) {
            // State is applied before the scores in the same message. So at state 2 the half-time
            // score copies the score held before this message's home_score and away_score are
            // applied.
            liveDetail?.state = content.getInt("state")
            isValid = true
            findViewById<LayoutMatchAnchorListView>(R.id.matchAnchorListView)!!.setLiveState(
                liveDetail?.state ?: 0
            )
            if (liveDetail != null && (liveDetail!!.state == 2)) {
                liveDetail?.home_score_up = (liveDetail?.home_score ?: 0)
                liveDetail?.away_score_up = (liveDetail?.away_score ?: 0)
            }
        }
        if (content.has("home_score")) {
            liveDetail?.home_score = (content.getInt("home_score"))
            isValid = true
        }
        if (content.has("away_score")) {
            liveDetail?.away_score = (content.getInt("away_score"))
            isValid = true
        }
        if (content.has("on_time")) {
            liveDetail?.on_time = ((content.getString("on_time")))
            isValid = true
        }
        // surplus_time is read after on_time and overwrites it when both are present. Unlike the
        // first load, the value is stored as received, with no seconds to m:s conversion.
        if (content.has("surplus_time")) {
            liveDetail?.on_time = ((content.getString("surplus_time")))
            isValid = true
        }
        if (content.has("home_score_up")) {
            liveDetail?.home_score_up = (content.getInt("home_score_up"))
            isValid = true
        }
        if (content.has("away_score_up")) {
            liveDetail?.away_score_up = (content.getInt("away_score_up"))
            isValid = true
        }
        if (isValid) {
            refreshScoreViews()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(loginEvent: LoginSuccessEvent) {
        // Reloads the cached user before the light refresh, so the self-anchor check uses the new
        // uid.
        if (loginEvent.isLogin) {
            currentUser = JsonPrefs.getObject(this, "userCache", ExtUserBean::class.java)
            loadAnchorData(1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Counts of 0 or below clear the badge.
     */
    override fun onProgress(progress: Int) {
        findViewById<PagerSlidingTabStripExtends>(R.id.tabs)!!.setTabBadge(
            getChatTabIndex(), if (progress <= 0) 0 else progress
        )
    }

    override fun initView() {
        softKeyboardManager = KeyboardWatcher(window.decorView, false)
    }

    /**
     * Jumps to chat only once checkLogin(true) passes.
     */
    override fun onEmpty() {
        if (!checkLogin(true)) {
            return
        }
        findViewById<ViewPager>(R.id.viewPager)!!.setCurrentItem((getChatTabIndex()), false)
    }

    /**
     * The socket is closed in finish(), which the header back click and the default back key both
     * reach.
     */
    override fun finish() {
        super.finish()
        roomSocket?.reConnect(false, false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_match
    }

    /**
     * Back first hides an open anchor list, the same as the header click, and only finishes when
     * the list is not shown.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        /**监听返回键，点击返回键时需要先判断是否有存在线列表， 如果存在则隐藏列表，否则直接finish*/
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById<LayoutMatchAnchorListView>(R.id.matchAnchorListView)!!.visibility == View.VISIBLE) {
                findViewById<LayoutMatchAnchorListView>(R.id.matchAnchorListView)!!.visibility =
                    View.GONE
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetEvent(tickEvent: TickEvent) {
        // Reconnects only on the change from offline to online. Every tick refreshes the flag.
        networkConnected = if (Utils.isNetworkAvailable(this)) {
            if (!networkConnected) {
                roomSocket?.reConnect(true, true)
            }
            true
        } else {
            false
        }
    }


    private fun getLineUpFragment(): LineUpFragment {
        return lineUpLazy
    }

    private var roomSocket: MatchSocketListener? = null

    inner class TabPagerAdapter : FragmentPagerAdapter {

        /**
         * Only the visible page is resumed; the others stay started.
         */
        constructor(fm: FragmentManager) : super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)

        override fun getCount(): Int {
            return pageFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return tabTitles?.get(position) ?: ""
        }

        override fun getItem(position: Int): Fragment {
            return pageFragments[position]
        }

        /**
         * The id is the hash of the fragment's class name, so it stays tied to the same fragment
         * when positions shift after chat is added or removed and the adapter is rebuilt. Every
         * page must therefore be a distinct class, or two pages would share an id.
         */
        override fun getItemId(position: Int): Long {
            return pageFragments[position].javaClass.simpleName.hashCode().toLong()
        }

        /**
         * Returning POSITION_NONE makes the pager re-check every page on a data change instead of
         * keeping old positions.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }
}
