/*
 * Hosts a three-page ViewPager of match views (football, basketball, collection) and routes live
 * socket data, EventBus events and activity results to them through the MatchListener interface.
 * initView builds the page array and reads saved options, initData registers with EventBus,
 * installs the adapter and creates the three socket listeners, and initListener wires the pager,
 * tabs and icons. Each socket callback sends its payload to the matching sport page and also to
 * the collection page. The collection page needs a login: a failed login check or a logout moves
 * the pager back to page 0.
 */
package com.ixnelin.moment.module.match

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.common.ui.BaseLazyFragment
import i.f.a.decor.IndexCallback
import app.event.AttentionEvent
import app.event.CodeEvent
import app.event.EventBase
import app.event.LoginSuccessEvent
import app.event.TickEvent
import app.live.socket.BaseSocketListener
import app.live.ui.feed.BasketballLiveSocket
import app.live.ui.feed.FootballListSocket
import app.live.ui.feed.FootballLiveSocket
import app.live.ui.feed.LiveDataListener
import app.moment.login.checkLogin
import app.util2.PrefsUtils
import app.util2.utils
import app.match.listener.MatchListener
import com.ixnelin.moment.R
import com.ixnelin.moment.module.MainActivity
import com.ixnelin.moment.module.TypeFragment
import com.ixnelin.moment.widget.match.MatchBasketView
import com.ixnelin.moment.widget.match.MatchCollectionView
import com.ixnelin.moment.widget.match.MatchFootView
import kotlinx.android.synthetic.main.frag_match.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.intentFor
import org.json.JSONArray
import org.json.JSONObject

class MatchFragment : BaseLazyFragment(),
    IndexCallback, LiveDataListener {


    /**
     * Set by onSelect when the outer index is 6. It is passed to the football page and gates the
     * date check in onResume.
     */
    private var sixthTabSelected = false

    /**
     * Most handlers check isInitialized before indexing, so a callback that arrives before
     * initView does nothing instead of throwing.
     */
    private lateinit var matchChild: Array<View>
    /**
     * The three socket listeners stay null until initData, so every call on them uses ?. and is
     * skipped before then.
     */
    private var scoreRefresher: BaseSocketListener? = null
    private var liveRefresher: BaseSocketListener? = null
    private var handicapRefresher: BaseSocketListener? = null
    override fun getLayoutId(): Int = R.layout.frag_match

    override fun initView() {
        footTab.isSelected = true
        refreshDateList()
        // Order is fixed: 0 football, 1 basketball, 2 collection. Every index and MatchListener
        // cast in this class relies on it.
        matchChild = arrayOf(
            MatchFootView(requireContext()),
            MatchBasketView(requireContext()),
            MatchCollectionView(requireContext())
        )
        // Saved display options, each with the default used when its key is absent.
        tabIndex = PrefsUtils.getInt2(requireContext(), "match_language", 0)
        showNotStarted = PrefsUtils.getBoolean2(requireContext(), "match_card_enable", true)
        showFinished = PrefsUtils.getBoolean2(requireContext(), "match_corner_enable", true)
        showLive = PrefsUtils.getBoolean2(requireContext(), "match_rank_enable", false)
        showFavorite = PrefsUtils.getBoolean2(requireContext(), "match_alert_attention", false)
        showAll = PrefsUtils.getBoolean2(requireContext(), "match_basket_home_away", true)
    }

    override fun initData() {
        // EventBus throws if the same subscriber registers twice, so registration happens only
        // when not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The adapter hands out the same View instances each time, so the view itself serves as
        // the page key and isViewFromObject is a plain equality check.
        matchPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return matchChild.size
            }

            override fun isViewFromObject(view: View, item: Any): Boolean {
                return view == item
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = matchChild[position]
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                // Only detaches the view. It stays in matchChild, so re-instantiating the page
                // reuses it with its state intact.
                container.removeView(item as View)
            }
        }
        // Each socket gets this fragment as its LiveDataListener, so its data arrives in the on*
        // callbacks below.
        scoreRefresher = FootballLiveSocket(requireContext(), this)
        liveRefresher = BasketballLiveSocket(requireContext(), this)
        handicapRefresher = FootballListSocket(requireContext(), this)
    }

    override fun initListener() {
        matchPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Selecting the collection page runs the login check first. If it returns false,
                // the pager is sent back to page 0.
                if (position == 2) {
                    if (!checkLogin(requireContext(), true)) {
                        // Not logged in: go back to the first page after a short delay
                        lifecycleScope.launch(Dispatchers.IO) {
                            delay(200)
                            launch(Dispatchers.Main) {
                                matchPager.setCurrentItem(0, false)
                            }
                        }
                        return
                    }
                }
                // Both icons are hidden on the collection page and shown on the two sport pages.
                filterIcon.visibility = if (position == 2) View.GONE else View.VISIBLE
                settingIcon.visibility = if (position != 2) View.VISIBLE else View.GONE
                // Only the collection and football pages are told the new position; the basketball
                // page is not.
                if (::matchChild.isInitialized && matchChild.isNotEmpty()) {
                    (matchChild[2] as MatchListener).onStateChanged(position)
                    (matchChild[0] as MatchListener).onStateChanged(position)
                }
                // All tabs are cleared before one is set, so exactly one tab is selected. Any
                // position other than 0 or 1 selects the collection tab.
                footTab.isSelected = false
                basketTab.isSelected = false
                collectionTab.isSelected = false
                when (position) {
                    0 -> footTab.isSelected = true
                    1 -> basketTab.isSelected = true
                    else -> collectionTab.isSelected = true
                }
            }
        })
        // Request code 242 carries the current page as "type", and onActivityResult uses it to
        // decide which page to notify.
        filterIcon.setOnClickListener {
            startActivityForResult(
                requireActivity().intentFor<LeagueFilterAct>(
                    "type" to matchPager.currentItem
                ), 242
            )
        }
        // Request code 243 opens the settings screen. A successful result restarts every page.
        settingIcon.setOnClickListener {
            startActivityForResult(
                requireActivity().intentFor<BallSettingAct>(
                    "type" to matchPager.currentItem
                ), 243
            )
        }
        footTab.setOnClickListener {
            // A tap on the already selected tab is ignored, so it causes no redundant page change.
            if (!it.isSelected) {
                matchPager.setCurrentItem(0, false)
            }
        }
        basketTab.setOnClickListener {
            if (!it.isSelected) {
                matchPager.setCurrentItem(1, false)
            }
        }
        collectionTab.setOnClickListener {
            if (!it.isSelected) {
                matchPager.setCurrentItem(2, false)
            }
        }
        // Asks the hosting MainActivity to switch to its league data section.
        leagueDataText.setOnClickListener {
            (requireActivity() as MainActivity).setDefaultTypeAndShow(TypeFragment.LeagueData)
        }
    }

    /**
     * For example, position 6 sets the flag true and any other position sets it false. Either way
     * the football page is told the new value.
     */
    override fun onSelect(position: Int) {
        this.sixthTabSelected = position == 6
        if (::matchChild.isInitialized && matchChild.isNotEmpty()) {
            (matchChild[0] as MatchListener).onLiveChanged(sixthTabSelected)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginSuccessEvent) {
        // A logout while the collection page is showing moves the pager to page 0 and hides the
        // attention badge.
        if (!event.isLogin) {
            if (matchPager.currentItem == 2) {
                matchPager.currentItem = 0
            }
        }
        if (!event.isLogin) {
            attentionCount.visibility = View.GONE
        }
        // Every page receives the new login state.
        for (child in matchChild) {
            (child as MatchListener).onLoginChanged(event.isLogin)
        }
    }

    /**
     * Football live events go to the football page and the collection page.
     */
    override fun onFootballLive(json: JSONArray) {
        if (::matchChild.isInitialized && matchChild.isNotEmpty()) {
            (matchChild[0] as MatchListener).onEvents(json)
            (matchChild[2] as MatchListener).onEvents(json)
        }
    }

    /**
     * Basketball stats go to the basketball page and the collection page.
     */
    override fun onBasketballLive(json: JSONArray) {
        if (::matchChild.isInitialized && matchChild.isNotEmpty()) {
            (matchChild[1] as MatchListener).onStats(json)
            (matchChild[2] as MatchListener).onStats(json)
        }
    }

    /**
     * Basketball odds are delivered as lineups to the basketball page and the collection page.
     */
    override fun onBasketballOdds(json: JSONArray) {
        if (::matchChild.isInitialized && matchChild.isNotEmpty()) {
            (matchChild[1] as MatchListener).onLineups(json)
            (matchChild[2] as MatchListener).onLineups(json)
        }
    }

    /**
     * Type "1" goes to the football page. Any other string, empty included, goes to the basketball
     * page, and the collection page always receives it.
     */
    override fun onTvData(json: JSONObject, type: String) {
        if (::matchChild.isInitialized && matchChild.isNotEmpty()) {
            if (type == "1") {
                (matchChild[0] as MatchListener).onMessage(json, type)
            } else {
                (matchChild[1] as MatchListener).onMessage(json, type)
            }
            (matchChild[2] as MatchListener).onMessage(json, type)
        }
    }

    /**
     * Timed match updates go to the football page and the collection page as incidents.
     */
    override fun onOnTimeMatches(json: JSONArray) {
        if (::matchChild.isInitialized && matchChild.isNotEmpty()) {
            (matchChild[0] as MatchListener).onIncidents(json)
            (matchChild[2] as MatchListener).onIncidents(json)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun attentionEvent(event: CodeEvent) {
        // For example, code 150 shows "99+", code 5 shows "5", and 0 or a negative code hides the
        // badge.
        attentionCount.visibility = if (event.code > 0) View.VISIBLE else View.GONE
        attentionCount.text =
            if (event.code > 99) "99+" else event.code.toString()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetEvent(event: TickEvent) {
        // On each tick, heartbeats are sent only while the network is available.
        val isConn = utils.isNetworkAvailable(requireContext())
        if (isConn) {
            scoreRefresher?.sendHeartbeat()
            liveRefresher?.sendHeartbeat()
            handicapRefresher?.sendHeartbeat()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results are handled. For 242, a "type" extra of 0 or a missing extra
        // refreshes football. A null data makes the comparison null == 0 false, so the basketball
        // page is chosen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 242) {
                if (::matchChild.isInitialized && matchChild.isNotEmpty()) {
                    if (data?.getIntExtra("type", 0) == 0) {
                        (matchChild[0] as MatchListener).onFinish()
                    } else {
                        (matchChild[1] as MatchListener).onFinish()
                    }
                }
            } else if (requestCode == 243) {
                if (::matchChild.isInitialized && matchChild.isNotEmpty()) {
                    // After the settings screen, every page restarts.
                    for (matchT in matchChild) {
                        (matchT as MatchListener).onStart()
                    }
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAttentionEvent(event: AttentionEvent) {
        if (::matchChild.isInitialized && matchChild.isNotEmpty()) {
            // The source check keeps a change made on a sport page from being echoed back to it.
            // ballType 1 goes to football and 2 to basketball, while the collection page is
            // notified whatever the source.
            if (event.from != "foot" && event.ballType == 1) {
                (matchChild[0] as MatchListener).onAttentionChanged(event.id, event.ballType, event.isAttention)
            }
            if (event.from != "basket" && event.ballType == 2) {
                (matchChild[1] as MatchListener).onAttentionChanged(event.id, event.ballType, event.isAttention)
            }
            (matchChild[2] as MatchListener).onAttentionChanged(event.id, event.ballType, event.isAttention)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun backToForeground(event: EventBase) {
        // Unlike the tick handler, this sends heartbeats without checking the network.
        scoreRefresher?.sendHeartbeat()
        liveRefresher?.sendHeartbeat()
        handicapRefresher?.sendHeartbeat()
    }

    override fun onResume() {
        super.onResume()
        // Runs only when the sixth outer tab is selected and the date list is non-empty. If entry
        // 3's day differs from the day built from the current time, the list is rebuilt and both
        // sport pages refresh.
        if (sixthTabSelected) {
            if (dateList.isNotEmpty()) {
                val now = System.currentTimeMillis()
                val dayOfWeek = buildScoreDate(now, true)
                if (dateList[3].day != dayOfWeek.day) {
                    refreshDateList()
                    if (::matchChild.isInitialized) {
                        (matchChild[0] as MatchListener).onRefresh()
                        (matchChild[1] as MatchListener).onRefresh()
                    }
                }
            }
        }
        // Set true here and false in onPause, so it is true only while the fragment is resumed.
        reserved = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each socket is called with reConnect(false, true) before the fragment stops receiving
        // EventBus events.
        scoreRefresher?.reConnect(false, true)
        liveRefresher?.reConnect(false, true)
        handicapRefresher?.reConnect(false, true)
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        reserved = false
    }
}
