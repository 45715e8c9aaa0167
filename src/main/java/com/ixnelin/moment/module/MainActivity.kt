/*
 * Hosts the app's bottom-tab screen and routes what starts it. initData, initListener and initView
 * set up push, networking, cleanup, presenter loads and the tab listeners; onCreate starts the
 * socket and registers on EventBus, and onDestroy undoes that registration. Tab clicks and
 * switchType go through showFragment. showFragment detaches the current fragment, attaches the
 * chosen lazily created one and tells every fragment which index is now shown. Push payloads from
 * the launch intent, onNewIntent and userToken all pass through handlePushData, which drops a
 * repeat of the last payload. EventBus subscribers react to socket, download, tick, login and sync
 * events, and the update dialog and APK install are driven by onUpdate and RatioEvent.
 */
package com.ixnelin.moment.module

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.chat.util.UpdateListener
import app.common.ui.AppConfig
import app.event.LoginSuccessEvent
import app.event.RatioEvent
import app.event.SocketEvent
import app.event.SyncDayEvent
import app.event.TickEvent
import app.media.MediaLoader
import app.moment.login.checkLogin
import app.net.ApkDownloader
import app.net.BackupConfigLoader
import app.net.UrlChecker
import app.ui.dialog.UpdateDialog
import app.util.attachContext
import app.util.ChatHelper
import app.util2.ActivityTracker
import app.util2.DebugLogger
import app.util2.Md5Utils
import app.util2.PrefsUtils
import app.util2.TimeUtils
import app.util2.utils
import app.util2.writeLogAsync
import cn.jpush.android.api.JPushInterface
import com.alibaba.fastjson.JSON
import com.ixnelin.moment.R
import com.ixnelin.moment.broadcast.NetBroadCast
import com.ixnelin.moment.core.App.Companion.token
import com.ixnelin.moment.core.App.Companion.uid
import com.ixnelin.moment.core.App.Companion.userToken
import com.ixnelin.moment.core.BaseEmptyActivity
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.NotifyVoiceData
import com.ixnelin.moment.entity.UpdateData
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.extension.ChatHistoryOperator
import com.ixnelin.moment.module.chat.ForwardActivity
import com.ixnelin.moment.module.chat.P2PActivity
import com.ixnelin.moment.module.chat.RecentContactFrag
import com.ixnelin.moment.module.chat.TeamChatActivity
import com.ixnelin.moment.module.chat.VoiceCallActivity
import com.ixnelin.moment.module.contact.ContactListFrag
import com.ixnelin.moment.module.contact.NewNotifyActivity
import com.ixnelin.moment.module.home.HomeFragment
import com.ixnelin.moment.module.leagueData.LeagueDataFrag
import com.ixnelin.moment.module.live.LiveFrag
import com.ixnelin.moment.module.match.MatchActivity
import com.ixnelin.moment.module.match.MatchFragment
import com.ixnelin.moment.module.user.login.LoginActivity
import com.ixnelin.moment.module.user.userInfo.UserFrag
import com.ixnelin.moment.module.viewer.ViewerFragment
import com.ixnelin.moment.server.SocketThread
import com.ixnelin.moment.widget.GuideHome1
import com.ixnelin.moment.widget.GuideHomeFriends1
import com.ixnelin.moment.widget.GuideHomeLive
import com.ixnelin.moment.widget.GuideHomeUser
import com.ixnelin.moment.widget.actionTabar.ActionBarView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.tencent.bugly.crashreport.CrashReport
import java.io.File
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

class MainActivity : BaseEmptyActivity(), UpdateListener {

    /**
     * The page the message tab returns to. switchType updates it and tab_01 shows it, so a page
     * chosen there is restored on the next tab_01 click.
     */
    private var currentType = TypeFragment.Recent
    /**
     * The page that tab_05 shows. setDefaultTypeAndShow replaces it.
     */
    private var defaultType = TypeFragment.Match

    /**
     * Each page is built on first access and kept for the activity's life, so switching tabs
     * reuses the same fragment instance.
     */
    private val recentFrag: RecentContactFrag by lazy { RecentContactFrag() }
    private val contactFrag: ContactListFrag by lazy { ContactListFrag() }
    private val liveFrag: LiveFrag by lazy { LiveFrag() }
    private val homeFrag: HomeFragment by lazy { HomeFragment() }
    private val userFrag: UserFrag by lazy { UserFrag() }
    private val matchFrag: MatchFragment by lazy { MatchFragment() }
    private val viewerFrag : ViewerFragment by lazy { ViewerFragment() }
    private val leagueDataFrag : LeagueDataFrag by lazy { LeagueDataFrag() }
    /**
     * Built on first use with this activity passed twice. Because MainActivity is an
     * UpdateListener, it can be passed where one is needed.
     */
    private val presenter: MainPresenter by lazy { MainPresenter(this, this) }

    /** 当前显示的Fragment */
    var currentFragment: Fragment? = null

    /**
     * Registered in initData and unregistered in onDestroy. The null checks keep a single instance
     * registered at a time.
     */
    var netBroadCast: NetBroadCast? = null

    override fun getLayoutId(): Int = R.layout.activity_main

    /**
     * Ordering matters only in a few places: the share and push intents are handled before
     * userToken, and userToken is nulled right after use. Presenter loads that need an account run
     * only when checkLogin passes.
     */
    override fun initData() {
        try {
            // Drops any receiver from an earlier initData call, so the registration below never
            // stacks a second receiver. Failures from unregistering are ignored.
            if (netBroadCast != null) {
                unregisterReceiver(netBroadCast!!)
                netBroadCast = null
            }
        } catch (e: Exception) { }
        ChatHelper.cachedUrls.clear()
        // 清除所有tags
        if(!checkLogin(this)){
            // Push tags are cleared only for a logged-out user. The second argument is passed
            // through unchanged as the call's sequence value.
            JPushInterface.cleanTags(applicationContext, 65433)
        }
        JPushInterface.setBadgeNumber(applicationContext, 0)
        // 获取极光注册Id
        if (TextUtils.isEmpty(token)){
            // Fills the shared token from the push registration id only when it is empty and the
            // id is non-empty, so an existing token is never overwritten.
            var jId = JPushInterface.getRegistrationID(applicationContext)
            DebugLogger.log("Tavrel", "注册id  $jId")
            if (!TextUtils.isEmpty(jId)){ token = jId }
        }
        // Any exception from setting the crash-report user id is swallowed.
        try { CrashReport.setUserId(uid) }catch (e: Exception){ }
        // Share handling goes first and returns early when nobody is logged in.
        handleShareIntent(intent)
        // A null or empty "pushData" extra is skipped. A payload equal to the last handled one is
        // dropped inside handlePushData.
        val pushData = intent.getStringExtra("pushData")
        if (pushData != null) {
            DebugLogger.log("Tavrel", "initData : $pushData")
            if (!TextUtils.isEmpty(pushData)) {
                handlePushData(pushData)
            }
        }
        // Runs on a plain background thread so the database call stays off the main thread. Errors
        // are swallowed inside clearLocalDb.
        if(checkLogin(this)) Thread { clearLocalDb(this) }.start()
        PrefsUtils.migrateSyncData(this)
        // userToken is treated as one more push payload and then nulled, so it is handled at most
        // once. If it equals the intent's pushData, the lastPushData check drops it.
        if (!TextUtils.isEmpty(userToken)){
            handlePushData(userToken)
        }
        userToken = null
        // 记录进入App的时间
        writeLogAsync("进入App uid:$uid ", System.currentTimeMillis())
        // 网络状态监听
        try{
            // Listens for connectivity, Wi-Fi state and Wi-Fi connection changes. Registration
            // failures are ignored, which leaves netBroadCast set but possibly unregistered.
            if (netBroadCast == null) {
                netBroadCast = NetBroadCast()
                val filter = IntentFilter().apply {
                    // 监听网络状态变化消息
                    addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                    // 监听 wifi 状态变化消息
                    addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    // 监听 wifi 连接状态变化消息
                    addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                }
                filter.let {
                    registerReceiver(
                        netBroadCast!!,
                        it
                    )
                }
            }
        } catch (e: Exception) { }
        // 消息自动清理
        try {
            // Monthly chat cleanup runs only for a logged-in user and never for the two uid values
            // listed.
            if ((checkLogin(this)) && uid != "168" && uid != "86518")
                ChatHistoryOperator.autoCleanMonthChat(this)
        } catch (e: Exception) { }
        // 媒体扫描
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            // Runtime permissions apply from API 23 (M) on. Below it the scan always runs; from M
            // on it runs only if READ_EXTERNAL_STORAGE is already granted, and no permission is
            // requested here.
            MediaLoader.INSTANCE.startScan(applicationContext)
        // 检查更新
        presenter.checkUpdate()
        // 加载清理时间
        presenter.loadClearTime()
        // 配置请求
        presenter.loadConfig()
        // 启动相关的配置
        presenter.loadSplashConfig()
        // 加载直播列表
        presenter.loadLiveList()
        // The same six loads are repeated in onLoginEvent when a login succeeds later.
        if (checkLogin(this)){
            // 更新用戶信息
            presenter.loadUserInfo()
            // 获取好友列表
            presenter.loadFriendList()
            // 獲取關注列表
            presenter.loadFollowList()
            // 上报极光Id
            presenter.reportRegId()
            // 获取聊天表情列表
            presenter.loadEmojiList()
            // 获取个人收藏
            presenter.loadCollection()
        }
        // 备份配置请求
        BackupConfigLoader.start2()
        attachContext(this)
    }

    /**
     * Every listener setup is inside one try, so a missing view aborts the rest silently. For
     * example, if guideHome1 is absent, the later guide listeners are never set.
     */
    override fun initListener() {
        try {
            actionTab.setOnTabClickListener(object : ActionBarView.OnTabClickListener {
                // Runs when a tab is selected. When logged in with currentType still Recent, it
                // asks the recent list to scroll to unread messages.
                override fun onTabSelected(view: View?) {
                    // 再次点击消息: 滚动到未读消息
                    if ((checkLogin(this@MainActivity)) && currentType == TypeFragment.Recent){
                        recentFrag.scrollToUnread()
                    }
                }
                // Returning false keeps the tab bar on its previous tab. Each case shows its page
                // itself before returning true.
                override fun canSelectTab(view: View?): Boolean {

                    when (view?.id) {
                        // Message tab: requires login, otherwise it opens LoginActivity and
                        // refuses the tab. The guide overlay appears until its per-uid flag is
                        // stored.
                        R.id.tab_01 -> {
                            return if ((checkLogin(this@MainActivity))) {
                                if (!PrefsUtils.getBoolean2(this@MainActivity, "guideHome1$uid", false)){
                                    findViewById<GuideHome1>(R.id.guideHome1)!!.visibility = View.VISIBLE
                                }
                                showFragment(currentType)
                                true
                            }else{
                                startActivity<LoginActivity>()
                                false
                            }
                        }
                        // Shows defaultType, which is Match unless setDefaultTypeAndShow changed
                        // it.
                        R.id.tab_05 -> {
                            showFragment(defaultType)
                            return true
                        }
                        R.id.tab_03 -> {
                            showFragment(TypeFragment.Live)
                            return true
                        }
                        R.id.tab_00 -> {
                            showFragment(TypeFragment.Home)
                            return true
                        }
                        // User tab: gated on login the same way as tab_01, with its own per-uid
                        // guide flag.
                        R.id.tab_06 -> {
                            return if ((checkLogin(this@MainActivity))) {
                                if (!PrefsUtils.getBoolean2(this@MainActivity, "guideUser1$uid", false)){
                                    findViewById<GuideHomeUser>(R.id.guideUser1)!!.visibility = View.VISIBLE
                                }
                                showFragment(TypeFragment.User)
                                true
                            }else{
                                startActivity<LoginActivity>()
                                false
                            }
                        }
                        else -> return false
                    }
                }
            })
            // 聊天模块引导
            findViewById<GuideHome1>(R.id.guideHome1)!!.setOnClickListener {
                // Each guide overlay hides on click and stores a flag keyed with the current uid,
                // so every account sees each guide once.
                findViewById<GuideHome1>(R.id.guideHome1)!!.visibility = View.GONE
                PrefsUtils.putBoolean(this, "guideHome1$uid", true)
            }
            findViewById<GuideHomeFriends1>(R.id.guideFriends1)!!.setOnClickListener {
                findViewById<GuideHomeFriends1>(R.id.guideFriends1)!!.visibility = View.GONE
                PrefsUtils.putBoolean(this, "guideFriends1$uid", true)
            }
            findViewById<GuideHomeLive>(R.id.guideLive1)!!.setOnClickListener {
                findViewById<GuideHomeLive>(R.id.guideLive1)!!.visibility = View.GONE
                PrefsUtils.putBoolean(this, "guideLive1$uid", true)
            }
            // Dismissing the user guide also tells userFrag to show its top icon.
            findViewById<GuideHomeUser>(R.id.guideUser1)!!.setOnClickListener {
                findViewById<GuideHomeUser>(R.id.guideUser1)!!.visibility = View.GONE
                PrefsUtils.putBoolean(this, "guideUser1$uid", true)
                // 显示: 顶部我的按钮
                userFrag.showTopIcon()
            }
        } catch (e: Exception) {  }
    }

    override fun initView() {
        // In night mode the chat tab is hidden and recentFrag is not added. Otherwise Recent is
        // added and then immediately detached by the Home call, so Home is what shows in both
        // cases.
        actionTab.setChatTabHidden(AppConfig.isNightMode())
        if (!AppConfig.isNightMode()) showFragment(TypeFragment.Recent)
        // currentType is left untouched here, so the first tab_01 click shows Recent.
        showFragment(TypeFragment.Home)
        // 初始化视频管理类
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
    }

    /**
     * super.onCreate runs first. The socket start and the instance assignment come after it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 启动Socket长连接
        SocketThread.getInstance().startConnection()
        // 设置底部导航颜色
        window.setNavigationBarColor(Color.parseColor("#1F2226"))
        // 注册
        instance = this
        // Pairs with the unregister in onDestroy. The @Subscribe methods below receive events only
        // while registered.
        EventBus.getDefault().register(this)
    }

    /**
     * Only onCreate sets instance and only this method clears it, so it is null once the activity
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 解注册
        try {
            if (netBroadCast != null) unregisterReceiver(netBroadCast!!)
            netBroadCast = null
        } catch (e: Exception) { }
        // 解注册
        instance = null
        EventBus.getDefault().unregister(this)
    }

    /**
     * Back first lets a full-screen video window close. Otherwise it sends the user to the home
     * screen, so this activity is not finished by Back.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean  {
        // 视频全屏窗口返回
        if (keyCode == KeyEvent.KEYCODE_BACK && GSYVideoManager.backFromWindowFull(this)) return true
        // 如果是返回键,直接返回到桌面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // Launching the launcher with ACTION_MAIN and CATEGORY_HOME moves the task to the
                // background.
                val intent = Intent(Intent.ACTION_MAIN)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addCategory(Intent.CATEGORY_HOME)
                startActivity(intent)
                return true
            }catch (e: Exception){

            }
        }
        // Reached for other keys, or when starting the home intent threw.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Calls markPendingAsSent on the DbDao singleton. Any exception is swallowed, so a database
     * failure never kills the background thread started in initData.
     */
    private fun clearLocalDb(activity: MainActivity){
        try {
            val db = DbDao.getInstance(activity.applicationContext)
            db.markPendingAsSent()
        }catch (e: Exception){ }
    }

    /**
     * 切换底部按钮
     * @param type
     */
    fun switchType(type: TypeFragment) {
        // The page is shown before currentType is recorded. showFragment itself never reads
        // currentType.
        showFragment(type)
        currentType = type
        // The friends guide is shown only on switching to Chat while logged in, and only until its
        // per-uid flag is stored.
        if (type == TypeFragment.Chat && checkLogin(this) && !PrefsUtils.getBoolean2(this, "guideFriends1$uid", false))
            findViewById<GuideHomeFriends1>(R.id.guideFriends1)!!.visibility = View.VISIBLE
    }

    /**
     * 设置徽章数量
     */
    fun updateTabBadge(id: Int, count: Int) {
        try {
            // The tab bar method takes the count first and the id second, the reverse of this
            // method's parameters.
            actionTab.setTabButtonFlag(count, id)
        }catch (e: Exception){ }
    }

    /**
     * 服务器推送事件
     * @param event 推送事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addFriendEvent(event: SocketEvent) {
        // Only the "init" socket event is acted on, and only when logged in. Any other type is
        // ignored.
        when {
            "init" == event.type -> {
                if (checkLogin(this)){
                    // 更新好友群组列表
                    presenter.loadGroups(true)
                    // 更新用戶信息
                    presenter.loadUserInfo()
                }
            }
        }
    }

    /**
     * 安装包下载事件
     * @param event 下载事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun downApkEvent(event: RatioEvent) {
        when (event.id) {
            // id 2 means the download finished. event.name is the file path and event.tag is
            // passed as the expected MD5. A null name becomes File(""), which installApk then
            // checks like any other file.
            2 -> { installApk(File(event.name ?: ""), event.tag) }
            1 -> {
                // 下载进度
                updateDialog?.let { if (it.isShowing) {
                    // Progress only reaches a dialog that is showing. At ratio 1 or more,
                    // resetSelection is called before the final progress update.
                    if (event.ratio >= 1) { it.resetSelection()  }
                    it.updateProgress(event.ratio) }
                }
            }
            else -> { updateDialog?.let { if (it.isShowing && it.updateType != 1) it.dismiss() } }
        }
    }

    /**
     * 网络监测
     * @param event
     */
    private var netAvailable = true
    /**
     * netAvailable starts true and is updated on every TickEvent. The socket reconnects only on a
     * false-to-true change while the app is in the foreground.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetEvent(event: TickEvent) {
        // Example: a tick with no network sets false. The next tick with network, in the
        // foreground, calls startConnection(true) and sets true. Later ticks with network do not
        // reconnect, but each one still writes the log line.
        netAvailable = if (utils.isNetworkAvailable(this)) {
            // 记录网络状态发生变化时间
            writeLogAsync("MainPage: 网络状态发生变化->网络可用 ", System.currentTimeMillis())
            // 从无网络到有网络
            if (!netAvailable && ActivityTracker.appInForeground){
                // 如果程序在前台，重新连接Socket
                SocketThread.getInstance().startConnection(true)
            }
            true
        } else {
            false
        }
    }

    /**
     * 登录状态事件
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginSuccessEvent) {
        // Success repeats the logged-in loads from initData. Logout clears presenter data, zeroes
        // both counters and returns to Home.
        if (event.isLogin) {
            // 更新用戶信息
            presenter.loadUserInfo()
            // 获取好友列表
            presenter.loadFriendList()
            // 獲取關注列表
            presenter.loadFollowList()
            // 上报极光Id
            presenter.reportRegId()
            // 获取聊天表情列表
            presenter.loadEmojiList()
            // 获取个人收藏
            presenter.loadCollection()
        } else {
            // currentType is not reset on logout, so after a new login the message tab returns to
            // whatever page it held before.
            presenter.clear()
            // 清空所有显示内容
            counter.value = 0
            badgeCount.value = 0
            // 切换到首页
            showFragment(TypeFragment.Home)
            // Selecting index 0 and clearing badge flags keeps the tab bar in step with the Home
            // page shown above.
            actionTab.setCurrentSelect(0)
            actionTab.resetButtonFlags()
        }
    }

    /**
     * 根据选项显示对应的Fragment
     * @param type
     */
    @Synchronized
    fun showFragment(type: TypeFragment) {
        // Synchronized on this activity, so two callers cannot interleave transactions. Detach
        // keeps the old fragment in the manager but drops its view, and attach rebuilds the chosen
        // one.
        val transaction = supportFragmentManager.beginTransaction()
        // On the first call there is nothing to detach.
        if (currentFragment != null) transaction.detach(currentFragment!!)
        // 获取要显示的Fragment
        val fragment =
            when (type) {
                TypeFragment.Recent -> recentFrag
                TypeFragment.Chat -> contactFrag
                TypeFragment.Live -> liveFrag
                TypeFragment.Home -> homeFrag
                TypeFragment.User -> userFrag
                TypeFragment.Match -> matchFrag
                TypeFragment.Viewer -> viewerFrag
                TypeFragment.LeagueData -> leagueDataFrag
            }
        // currentFragment is updated before the transaction commits, so the next call detaches
        // this fragment even if committing fails.
        currentFragment = fragment
        if (fragment != null) {
            try {
                // A fragment is added to flContainer only once. Later switches just attach it, and
                // an exception from add is ignored.
                if (!fragment.isAdded) {
                    transaction.add(R.id.flContainer, currentFragment!!)
                }
            }catch (e: Exception){ }
        }
        // updateFragmentStates is called before commit, so the fragments are notified while the
        // new one may not yet be attached.
        transaction.attach(currentFragment!!)
        // 当Fragment再次显示时触发callback
        updateFragmentStates(currentFragment!!)
        transaction.commit()
        // Runs the committed transaction at once, so the new page is in place when showFragment
        // returns.
        supportFragmentManager.executePendingTransactions()
    }

    /**
     * 更新fragment onSelectListener
     * @param fragment
     */
    private fun updateFragmentStates(fragment: Fragment) {
        try {
            // Maps the shown fragment to an index. For example, showing userFrag gives 3, and an
            // unknown fragment gives -1.
            val index = when (fragment) {
                recentFrag -> 0
                contactFrag -> 1
                liveFrag    -> 2
                userFrag    -> 3
                homeFrag    -> 4
                matchFrag   -> 6
                viewerFrag  -> 7
                leagueDataFrag -> 8
                else        -> -1
            }
            // Every listed fragment gets the same index, and referencing each lazy field here
            // creates any fragment not yet built.
            recentFrag.onSelect(index)
            contactFrag.onSelect(index)
            liveFrag.onSelect(index)
            homeFrag.onSelect(index)
            userFrag.onSelect(index)
            matchFrag.onSelect(index)
            viewerFrag.onSelect(index)
        } catch (e: Exception) {  }
    }

    /**
     * 默认按钮图标: 自定义底部导航栏
     */
    fun setDefaultTypeAndShow(type: TypeFragment) {
        // The stored type is what tab_05 shows next. The page is shown at once.
        defaultType = type
        showFragment(type)
    }
    /**
     * 处理推送数据
     */
    @Synchronized
    private fun handlePushData(pushData: String?) {
        // 记录上一次的pushData, 相同的数据不重复处理
        if (lastPushData == pushData || pushData.isNullOrEmpty())
            return
        // Recorded before parsing, so a payload that fails to parse is not retried when the same
        // string arrives again.
        lastPushData = pushData
        try {
            // Any parse or launch error is caught at the end of the method and the payload is
            // dropped silently. The JSON keys present choose one of three branches.
            val jsObj = JSONObject(pushData)
            // 赛事通知: 打开赛事页面
            if (jsObj.has("tournament_id") && jsObj.has("tournament_type")) {
                // Tournament push: any open MatchActivity is finished first, then a new one starts
                // with the type and id as strings.
                val id = jsObj.getString("tournament_id")
                val type = jsObj.getString("tournament_type")
                // 直接停掉页面
                ActivityTracker.getInstance().finishActivity(MatchActivity::class.simpleName)
                startActivity(Intent(this, MatchActivity::class.java)
                    .putExtra("type", type)
                    .putExtra("id", id)
                    .addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                    ))
            } else if (jsObj.has("uid_token")) {
                // 语音通话推送
                val data = JSON.parseObject(pushData, NotifyVoiceData::class.java)
                // 只处理30秒内的通话邀请
                if (data.time + 30 > System.currentTimeMillis() / 1000) {
                    // data.time is in seconds and compared with now in seconds. With time 1000 and
                    // now 1012, 1030 > 1012, so the call opens with "time" 18. At now 1030 it is
                    // skipped.
                    val type = if (data.channel.contains("group")) "group" else "friend"
                    // A channel containing "group" gives type "group" and an id with "group-"
                    // removed. Otherwise "presence-" is removed and the type is "friend". The user
                    // list is passed as text like "[a,b]".
                    startActivity(
                        Intent(
                            this@MainActivity,
                            VoiceCallActivity::class.java
                        )
                            .putExtra("id", if (data.channel.contains("group")) data.channel.replace("group-", "") else data.channel.replace("presence-", ""))
                            .putExtra("type", type)
                            .putExtra("callStatus", 1)
                            .putExtra("idList", data.usersList.joinToString(",", "[", "]"))
                            .putExtra("token", data.uid_token)
                            .putExtra("time",  (data.time + 30) - (System.currentTimeMillis() / 1000))
                            .addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK or
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP))
                }
            } else {
                // An empty object carries nothing to open, so it ends here.
                if (TextUtils.isEmpty(pushData) || pushData == "{}")
                    return
                val data = JSON.parseObject(pushData, MsgBean::class.java)
                // Friend request push: resets the stored per-uid request count, closes any open
                // NewNotifyActivity, broadcasts clearApplyCount and reopens the page.
                if (!TextUtils.isEmpty(data.type) && data.type == "apply_friend") {
                    // 有新的好友申请，需要将原来的清零
                    PrefsUtils.putInt(
                        this@MainActivity,
                        "applyFriendCount$uid",
                        0
                    )
                    NewNotifyActivity.getActivity()?.finish()
                    EventBus.getDefault().post(SocketEvent("clearApplyCount", null))
                    // The delayed start runs in lifecycleScope, so it is cancelled if this
                    // activity is destroyed within the 200 ms.
                    lifecycleScope.launch {
                        delay(200)
                        startActivity<NewNotifyActivity>()
                    }
                    return
                }
                // Messages without a "to" field open nothing.
                val to = data.to
                if (to != null) {
                    // 当前已打开同一会话或已处理过同一条通知时不再打开
                    var isIntent = false
                    // 关闭之前打开的单聊
                    if (data.type == "friend") {
                        // Skipped when this conversation is already open or the stored
                        // "intent_enter_time" equals this message's timestamp. The timestamp
                        // catches the same notification sent with a different payload string.
                        if ((P2PActivity.instance != null && P2PActivity.currentUid == data.from) || PrefsUtils.getInt2(
                                this@MainActivity,
                                "intent_enter_time",
                                0
                            ) == data.timestamp) {
                            isIntent = true
                        }
                        // The timestamp is stored and both chat screens are closed before the
                        // delayed launch, so only one chat is open afterwards.
                        if (!isIntent) {
                            PrefsUtils.putInt(
                                this@MainActivity,
                                "intent_enter_time",
                                data.timestamp
                            )
                            P2PActivity.instance?.finish()
                            TeamChatActivity.instance?.finish()
                            // currentUid is set before the delay, so the open-chat check already
                            // matches this sender once the new P2PActivity exists.
                            P2PActivity.currentUid = data.from
                            lifecycleScope.launch {
                                delay(200)
                                startActivity<P2PActivity>(
                                    "uid" to data.from,
                                    "name" to data.from_name
                                )
                            }
                        }
                    } else {
                        // 关闭之前打开的群聊
                        if ((TeamChatActivity.instance != null && TeamChatActivity.currentGid == data.to) || PrefsUtils.getInt2(
                                this@MainActivity,
                                "intent_enter_time",
                                0)
                            == data.timestamp){
                            // Same duplicate rule for group chats, matched on the group id held in
                            // data.to.
                            isIntent = true
                        }
                        if (!isIntent) {
                            PrefsUtils.putInt(
                                this@MainActivity,
                                "intent_enter_time",
                                data.timestamp
                            )
                            P2PActivity.instance?.finish()
                            TeamChatActivity.instance?.finish()
                            // currentGid is set before the launch for the same reason as
                            // currentUid in the friend branch.
                            TeamChatActivity.currentGid = data.to
                            lifecycleScope.launch {
                                delay(200)
                                startActivity<TeamChatActivity>(
                                    "gid" to data.to,
                                    "name" to data.to_name
                                )
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /* ------------------------------------- 新消息Intent切换部分 --------------------------------------- */

    private var lastPushData: String? = null
    /** 处理消息分享拉起App页面情况 */
    private fun handleShareIntent(intent: Intent?){
        // Sharing needs an account. Logged-out users get no forward screen.
        if (!checkLogin(this)) return
        try {
            // A path and type together take priority. shareText is used only when either of them
            // is empty.
            val stringPath = intent?.getStringExtra("sharePath")
            val stringType = intent?.getStringExtra("type")
            val shareText = intent?.getStringExtra("shareText")
            if (!TextUtils.isEmpty(stringPath) && !TextUtils.isEmpty(stringType)) {
                stringPath?.let { it ->
                    stringType?.let { typ ->
                        var msgRemark = ""
                        // File.length() is in bytes and returns 0 for a missing file, so a missing
                        // path passes this limit. Files at or above 26214400 bytes get a toast
                        // instead.
                        if (File(it).length() < 26214400) {
                            val bean = MsgBean()
                            bean.content = it
                            bean.msgStatus = 2
                            bean.orientation = 1
                            // Example: "image/png" gives "img" with an image-size remark,
                            // "video/mp4" gives "video" with an empty remark, and
                            // "application/pdf" gives "file" with a file-info remark.
                            bean.content_type = if (typ.contains("image")) "img" else if (typ.contains("video")) "video" else "file"
                            if (typ.contains("image")) {
                                msgRemark = utils.getImageSizeJson(it)
                            } else if (!typ.contains("video")) {
                                msgRemark = utils.getFileInfoJson(it)
                            }
                            bean.remark = msgRemark
                            startActivity<ForwardActivity>("data" to bean)
                        }else{
                            showToast("文件大小超出限制")
                        }
                    }
                }
            }else if (!shareText.isNullOrEmpty()){
                // Plain text is forwarded as a "txt" message with no remark.
                val bean = MsgBean()
                bean.content = shareText
                bean.content_type = "txt"
                startActivity<ForwardActivity>("data" to bean)
            }
        }catch (e: Exception){

        }
    }

    /**
     * The stored "push_version" value picks between two flows. Both handle pushData and sharing,
     * then make this the activity's intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val pData = intent?.getStringExtra("pushData")
        // With version 0, notifications are cleared after the intent is processed.
        if (PrefsUtils.getInt2(applicationContext, "push_version", 0) == 0) {
            if (!TextUtils.isEmpty(pData)) handlePushData(pData)
            handleShareIntent(intent)
            setIntent(intent)
            try {
                // 清除所有通知
                JPushInterface.clearAllNotifications(applicationContext)
            }catch (e: Exception){ }
        } else {
            if (!TextUtils.isEmpty(pData)) handlePushData(pData)
            // Otherwise every extra is removed after the push is handled, so the following
            // handleShareIntent and later getIntent() reads see none of them.
            intent?.let {
                try {
                    val bundle = it.extras
                    bundle?.let {
                        bundle.keySet()?.let { keys ->
                            for (key in keys.toList()){
                                intent?.removeExtra(key)
                            }
                        }
                    }
                }catch (e: Exception){

                }
            }
            handleShareIntent(intent)
            setIntent(intent)
        }
    }

    /* ------------------------------------- 强制更新部分 --------------------------------------- */

    private var updateDialog : UpdateDialog? = null

    /**
     * A null update is ignored. Each call builds a new dialog and replaces updateDialog, which
     * downApkEvent then drives.
     */
    override fun onUpdate(data: UpdateData?) {
        if(data == null) return
        updateDialog = UpdateDialog(this)
        updateDialog?.setUpdateInfo(
            data.data.state,
            data.data.content,
            data.data.ver,
            data.data.force_ver
        )
        // Clicking starts the download only with a non-empty URL, and the md5_sign is carried
        // through to the install check.
        updateDialog?.setClickListener {
            // 下载更新Apk
            if (!TextUtils.isEmpty(data.data.url)) {
                downloadApk(data.data.url, data.data.ver, data.data.md5_sign)
            }else{
                showToast("下载失败")
            }
        }
        updateDialog?.show()
    }

    /**
     * A URL that fails UrlChecker closes the dialog and nothing is downloaded.
     */
    private fun downloadApk(downloadUrl: String, versionName: String, md5Sign: String?) {
        if (!UrlChecker.isWebUrl(downloadUrl)) {
            updateDialog?.let { if (it.isShowing)it.dismiss() }
            return
        }
        // Example: version "2.1.0" gives "gqj_2_1_0_<formatted date>.apk" under the app's external
        // "apk" directory.
        val file = File(getExternalFilesDir("apk"), "gqj_" + versionName.replace(".", "_") + "_" + TimeUtils.formatCompactDate(System.currentTimeMillis()) + ".apk")
        // A file with the same name already present is installed without downloading again.
        // Otherwise ApkDownloader reports back through RatioEvent.
        if (file.exists() && file.isFile) {
            updateDialog?.let { if (it.isShowing)it.resetSelection() }
            installApk(file, md5Sign)
            return
        }else{
            showToast("正在下载")
            ApkDownloader.downloadApk(applicationContext, downloadUrl, versionName, md5Sign)
        }
    }

    /**
     * Installs only when md5Sign is non-empty and equals the file's computed MD5. Any mismatch
     * deletes the file, so the next attempt downloads it again.
     */
    private fun installApk(file: File, md5Sign: String?) {
        try {
            if (!TextUtils.isEmpty(md5Sign) && md5Sign == Md5Utils.md5Of(file)){
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Without permission to install unknown apps, the settings page opens and
                        // the method returns. The install has to be triggered again afterwards.
                        if (!packageManager.canRequestPackageInstalls()) {
                            val packageUri = Uri.parse("package:$packageName")
                            val manageUnknownAppSources = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri)
                            startActivity(manageUnknownAppSources)
                            return
                        }
                        // The authority string has to match a FileProvider declared in the
                        // manifest, or getUriForFile throws. That exception is swallowed by the
                        // outer catch.
                        val uri = FileProvider.getUriForFile(this, "com.ixnelin.moment.fileprovider", file)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.setDataAndType(uri, "application/vnd.android.package-archive")
                        startActivity(intent)
                        return
                    }
                    // API 24 to 25 also need a content URI with a read grant, because file URIs
                    // can't be shared with other apps from N on.
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    val contentUri = FileProvider.getUriForFile(this, "com.ixnelin.moment.fileprovider", file)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
                } else {
                    // Below N, a plain file URI is accepted by the installer.
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                }
                startActivity(intent)
            }else{
                showToast("安装失败, 请重新下载")
                // The toast is shown before the file is deleted, and delete's result is not
                // checked.
                file.delete()
            }
        }catch (e: Exception){

        }
    }

    companion object {

        /**
         * The setter is private, so only onCreate and onDestroy change it. Other code may read it
         * while the activity exists.
         */
        var instance: MainActivity? = null
            private set
    }

    /* ------------------------------------- 保存消息界面恢复时用 --------------------------------------- */

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        // super is not called and the bundle is emptied, so no fragment or view state is carried
        // into a recreated activity.
        writeLogAsync("App in background:" + this.localClassName, System.currentTimeMillis())
        outState.clear()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Runs only if a saved bundle was delivered. The recent list is asked to sync, and any
        // error is ignored.
        super.onRestoreInstanceState(savedInstanceState)
        writeLogAsync("MainActivity onRestoreInstanceState ", System.currentTimeMillis())
        try {
            recentFrag.syncIfReady()
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Chat status reloads on every resume. Expired chats are cleared only for a logged-in
        // user.
        presenter.loadChatStatus()
        if (checkLogin(this)) ChatHistoryOperator.clearExpiredChat(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncMsg(event: SyncDayEvent) {
        // Forwards the day and content of each sync event to the presenter, on the main thread.
        presenter.syncChatHistory(event.day, event.content)
    }
}
