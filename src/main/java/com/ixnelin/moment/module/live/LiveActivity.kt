package com.ixnelin.moment.module.live

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.analyst.LiveDetailPresenter
import app.analyst.LiveDetailsCallback
import app.analyst.PageStateCallback
import app.common.ui.AppConfig
import app.event.JsonEvent
import app.event.LoginSuccessEvent
import app.event.MsgPositionEvent
import app.event.TickEvent
import app.live.socket.MatchSocketListener
import app.moment.login.checkLogin
import app.util2.PrefsUtils
import app.util2.utils
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.live.LiveDetailsData
import com.ixnelin.moment.entity.live.TVUser
import com.ixnelin.moment.module.chat.showFloatVideo
import com.ixnelin.moment.server.RoomServer
import com.ixnelin.moment.utils.cast_screen.TvCastScreen
import com.ixnelin.moment.widget.LivePlayer
import com.ixnelin.moment.widget.PagerSlidingTabStripExtends
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import i.f.a.decor.ChangeListener
import i.f.a.decor.keyboard.KeyboardWatcher
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Live stream page of one anchor: the player on top, then the tabs of TITLES: the room chat
 * (ChatRoomFrag), the anchor (AnchorInfoFrag), the other streams of the same match (LeagueListFrag,
 * which switches the stream through switchTvUser) and the private chat with the anchor (ChatFrag,
 * login required, left out in night mode and for the anchor's own stream).
 * Started with the extras "id" (tournament id), "type", "state" and "data" (the TVUser with at
 * least member_id); without "id" the anchor's current live is loaded.
 */
class LiveActivity : BaseAct(), PageStateCallback, LiveOperatorListener, LiveDetailsCallback {

    private lateinit var softKeyboardManager: KeyboardWatcher
    private val presenter by lazy { LiveDetailPresenter(this, this) }

    private var matchId: String? = null
    private var matchType: String? = null
    private var tvUser: TVUser? = null
    private var liveDetail: LiveDetailsData.LiveDetailsBean? = null
    private var roomId: String? = null
    private var chatUid: String? = null
    private var playUrl: String? = null
    /** Last page other than chat; onRefresh goes back to it. */
    private var pageIndex = 0
    private var networkConnected = true
    private var roomSocket: MatchSocketListener? = null
    private var castScreen: TvCastScreen? = null

    /** Sent as headers with the stream, as the floating player does. */
    private val requestHeaders = hashMapOf("referer" to "https://live.player.example")

    private val chatRoomFragment = ChatRoomFrag()
    private val anchorInfoFragment = AnchorInfoFrag()
    private val leagueListFragment = LeagueListFrag()
    private val chatFragment = ChatFrag()
    /** Tab order is TITLES order; chat, when present, is last. */
    private val pageFragments = arrayListOf<Fragment>(chatRoomFragment, anchorInfoFragment, leagueListFragment)

    private fun getChatTabIndex(): Int = pageFragments.indexOf(chatFragment)

    private val viewPager by lazy { findViewById<ViewPager>(R.id.viewPager)!! }
    private val tabs by lazy { findViewById<PagerSlidingTabStripExtends>(R.id.tabs)!! }
    private val livePlayer by lazy { findViewById<LivePlayer>(R.id.livePlayer)!! }

    override fun getLayoutId(): Int = R.layout.activity_live

    override fun initView() {
        softKeyboardManager = KeyboardWatcher(window.decorView, false)
    }

    override fun initData() {
        // A running voice call keeps the stream from playing, as on the replay page.
        if (App.cacheEnabled) {
            showToast("语音通话不能观看视频")
            finish()
            return
        }
        EventBus.getDefault().register(this)
        matchId = intent.extras?.get("id")?.toString()
        matchType = intent.extras?.get("type")?.toString()
        tvUser = intent.getParcelableExtra("data")
        if (!AppConfig.isNightMode()) pageFragments.add(chatFragment)
        setupViewPager()
        openMatchSocket()
        val memberId = tvUser?.member_id
        // Without a match the anchor's current live is asked for (both ids null).
        presenter.loadLiveDetail(if (matchId == null) null else memberId, matchId, memberId)
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tvBack)!!.setOnClickListener { finish() }
        tabs.setTabInterceptor { index ->
            index != getChatTabIndex() || checkLogin(true)
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(i: Int) {
                pageFragments.forEach { if (it !== chatFragment) (it as? ChangeListener)?.onIndexSelect(i) }
                if (getChatTabIndex() < 0) {
                    pageIndex = i
                    return
                }
                if (this@LiveActivity.checkLogin()) {
                    // -1 tells the chat that it is the page on show.
                    chatFragment.onIndexSelect(if (i == getChatTabIndex()) -1 else 0)
                }
                if (i == getChatTabIndex()) {
                    if (this@LiveActivity.checkLogin(true)) refreshUnreadBadge() else onRefresh()
                } else {
                    pageIndex = i
                }
            }
        })
        softKeyboardManager.addListener(object : KeyboardWatcher.KeyboardListener {
            override fun onKeyboardShown(height: Int, withAnimation: Boolean) {
                notifyKeyboard(true, height)
            }

            override fun onKeyboardHidden() {
                notifyKeyboard(false, 0)
            }
        })
        livePlayer.setOnDevicesListener(object : LivePlayer.OnDevicesListener {
            override fun onScan() {
                if (castScreen == null) castScreen = TvCastScreen(this@LiveActivity)
                castScreen?.searchTV(playUrl)
            }

            override fun onQuit() {
                castScreen?.stopTV()
            }

            override fun onChange() {
                castScreen?.searchTV(playUrl)
            }
        })
    }

    /** The page on show hears of the soft keyboard. */
    private fun notifyKeyboard(shown: Boolean, height: Int) {
        val page = pageFragments.getOrNull(viewPager.currentItem)
        if (page === chatFragment) chatFragment.onStateChanged(shown, height)
        else (page as? ChangeListener)?.onStateChanged(shown, height)
    }

    private fun setupViewPager() {
        viewPager.adapter = TabPagerAdapter(supportFragmentManager)
        tabs.setViewPager(viewPager)
    }

    /** Score and text-live updates of the match; this screen takes the untagged events. */
    private fun openMatchSocket() {
        if (roomSocket == null && matchId != null) {
            roomSocket = MatchSocketListener(this, matchType, matchId, false)
        }
    }

    /** Another stream of the same match, picked in LeagueListFrag. */
    fun switchTvUser(user: TVUser) {
        tvUser = user
        presenter.loadMatchDetailWithCallback(
            user.member_id, matchId, user.member_id,
            liveDetail?.home_team_zh ?: liveDetail?.home_name_zh,
            liveDetail?.away_team_zh ?: liveDetail?.away_name_zh
        )
    }

    override fun onDetailsLoaded(details: LiveDetailsData) {
        bindDetails(details)
    }

    override fun onDetailsLoadedWithTeams(details: LiveDetailsData, teamA: String?, teamB: String?) {
        details.data?.data?.let {
            if (it.home_team_zh == null) it.home_team_zh = teamA
            if (it.away_team_zh == null) it.away_team_zh = teamB
        }
        bindDetails(details)
    }

    override fun onDetailsUpdated(details: LiveDetailsData) {
        if (details.code == 200) bindDetails(details) else showToast(details.msg)
    }

    override fun onError(message: String) {
        showToast(message)
    }

    private fun bindDetails(details: LiveDetailsData) {
        val bean = details.data?.data ?: details.data?.detail ?: return
        // A non-empty nickname replaces username, as on the match page.
        if (!bean.nickname.isNullOrEmpty()) bean.username = bean.nickname
        liveDetail = bean
        if (matchId == null && !bean.tournament_id.isNullOrEmpty()) {
            matchId = bean.tournament_id
            matchType = bean.type
            openMatchSocket()
        }
        if (tvUser == null) tvUser = TVUser()
        tvUser?.member_id = tvUser?.member_id ?: bean.member_id ?: bean.uid
        val home = bean.home_team_zh ?: bean.home_name_zh
        val away = bean.away_team_zh ?: bean.away_name_zh
        findViewById<TextView>(R.id.tvTitle)!!.text =
            if (home != null || away != null) "$home VS $away" else bean.username

        play(listOf(bean.screen_url_for_android, bean.screen_url_m3u8, bean.screen_url, bean.url, tvUser?.url)
            .firstOrNull { !it.isNullOrEmpty() })

        // Room chat: one room subscription at a time on the shared room socket.
        val newRoom = bean.ws_room_id ?: bean.room_id
        if (newRoom != roomId) {
            RoomServer.get().leaveRoom(roomId)
            roomId = newRoom
            RoomServer.get().joinRoom(roomId)
            RoomServer.get().startConnection()
        }
        chatRoomFragment.bindMatch(roomId, bean.uid ?: "", bean.room_id, bean.roomid, bean)
        anchorInfoFragment.setAnchorDetails(bean)
        val current = tvUser?.member_id
        val more = details.data?.more
        more?.forEach { it.isPlaying = it.member_id == current }
        leagueListFragment.refreshData(more, bean)

        // The anchor's own stream has no private chat.
        if (bean.uid == App.uid) {
            if (pageFragments.remove(chatFragment)) setupViewPager()
        } else if (getChatTabIndex() >= 0) {
            chatUid = getAuthorizedUid(bean)
            chatFragment.setChatTarget(chatUid ?: "", getFriendStatus(bean), bean.face)
            if (getFriendStatus(bean) == 1) refreshUnreadBadge() else onProgress(0)
        }
    }

    /** "1" in is_authorized selects uid_authorized, as on the match page. */
    private fun getAuthorizedUid(bean: LiveDetailsData.LiveDetailsBean): String? =
        if ("1" == bean.is_authorized) bean.uid_authorized else bean.uid

    private fun getFriendStatus(bean: LiveDetailsData.LiveDetailsBean): Int =
        if ("1" == bean.is_authorized) bean.is_friend_authorized else bean.is_friend

    private fun play(url: String?) {
        if (url.isNullOrEmpty() || url == playUrl) return
        playUrl = url
        // The floating window plays tvUser.url when the page is left.
        tvUser?.url = url
        GSYVideoOptionBuilder().setMapHeadData(requestHeaders).setUrl(url).setCacheWithPlay(false).build(livePlayer)
        livePlayer.startPlayLogic()
    }

    private fun refreshUnreadBadge() {
        try {
            val recent = DbDao.getOrCreate(applicationContext).getRecentChatByListId("friend$chatUid")
            onProgress(recent?.bean?.unread_count ?: 0)
        } catch (ignored: Exception) {
        }
    }

    /** Back to the last page before chat, e.g. when a logged-out user or a non-friend leaves it. */
    override fun onRefresh() {
        try {
            if (pageIndex < viewPager.adapter!!.count) {
                viewPager.setCurrentItem(pageIndex, false)
            }
        } catch (ignored: Exception) {
        }
    }

    /** Unread count on the chat tab; 0 or below clears it. */
    override fun onProgress(progress: Int) {
        val index = getChatTabIndex()
        if (index >= 0) {
            tabs.setTabBadge(index, if (progress <= 0) 0 else progress)
        }
    }

    /** The anchor page's message button opens the private chat. */
    override fun onEmpty() {
        if (getChatTabIndex() < 0 || !checkLogin(true)) return
        viewPager.setCurrentItem(getChatTabIndex(), false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun msgEvent(event: MsgPositionEvent) {
        // A message from the anchor while another page is on show raises the chat badge.
        if ("friend" == event.msg.type && event.msg.from == chatUid &&
            viewPager.currentItem != getChatTabIndex()
        ) {
            refreshUnreadBadge()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun infoEvent(jsonEvent: JsonEvent) {
        if (jsonEvent.tag != matchId || jsonEvent.valid) return
        val content = jsonEvent.json
        val home = if (content.has("home_score")) content.optInt("home_score") else null
        val away = if (content.has("away_score")) content.optInt("away_score") else null
        if (home != null) liveDetail?.home_score = home
        if (away != null) liveDetail?.away_score = away
        if (home != null || away != null) chatRoomFragment.updateScores(home, away)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(loginEvent: LoginSuccessEvent) {
        // Friend state and the own-stream check depend on who is logged in.
        if (loginEvent.isLogin) {
            if (matchId == null) presenter.loadAnchorLiveDetail(tvUser?.member_id)
            else presenter.loadMatchLiveDetail(matchId, tvUser?.member_id, tvUser?.member_id)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetEvent(tickEvent: TickEvent) {
        // Reconnects the match socket only on the change from offline to online.
        networkConnected = if (utils.isNetworkAvailable(this)) {
            if (!networkConnected) roomSocket?.reConnect(true, true)
            true
        } else {
            false
        }
    }

    override fun onPause() {
        super.onPause()
        livePlayer.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        livePlayer.onVideoResume()
    }

    override fun onBackPressed() {
        if (GSYVideoManager.backFromWindowFull(this)) return
        super.onBackPressed()
    }

    /** Leaving a playing stream keeps it on in the floating window unless that is switched off. */
    override fun finish() {
        super.finish()
        roomSocket?.reConnect(false, true)
        try {
            if (!playUrl.isNullOrEmpty() && PrefsUtils.getBoolean2(this, "floatingEnable", true)) {
                showFloatVideo(tvUser, matchId, matchType)
            }
        } catch (ignored: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        livePlayer.release()
        castScreen?.noSearchTV()
        RoomServer.get().leaveRoom(roomId)
        RoomServer.get().closeIfUnused()
    }

    inner class TabPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int = pageFragments.size

        override fun getPageTitle(position: Int): CharSequence = TITLES.getOrElse(position) { "" }

        override fun getItem(position: Int): Fragment = pageFragments[position]

        /** Keyed by class, so a page keeps its fragment when chat is dropped and the list shifts. */
        override fun getItemId(position: Int): Long =
            pageFragments[position].javaClass.simpleName.hashCode().toLong()

        override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE
    }
}
