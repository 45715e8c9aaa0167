/*
 * Plays a replay video in a StablePlayer and lists the video_type 1 entries from the shared
 * shareElements list below it; tapping an entry plays that entry's URL in the same player. One
 * GSYVideoOptionBuilder holds the headers, options and callback, and is rebuilt onto the player
 * each time the URL changes. initVideo must run before bindListeners because it assigns the
 * lateinit adapter and orientationUtils. The callback enables rotation once a video is prepared
 * and, on a play error with network available, switches the player core from Exo2 to the system
 * player and retries once. finish releases the player and clears the shared list.
 */
package com.ixnelin.moment.module.home

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.common.ui.AppConfig
import app.util2.utils
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.SuperActivity
import com.ixnelin.moment.entity.LiveInfoBean
import com.ixnelin.moment.widget.player.StablePlayer
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import kotlinx.android.synthetic.main.activity_replay.*
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

class ReplayActivity : SuperActivity() {

    /**
     * Created disabled in initVideo and enabled only after onPrepared or when the lock is
     * released; set to null in onDestroy, so the safe calls that use it do nothing after that.
     */
    private var orientationUtils: OrientationUtils? = null
    private var isPlay = false
    private var currentUrl: String? = null
    /**
     * Id of the entry now playing; convert shows the living-state badge only on the item whose id
     * matches it.
     */
    private var liveId = 0

    private lateinit var adapter: BaseHeaderQuickAdapter<LiveInfoBean>

    /**
     * Backs the adapter; it is filled once with copied entries from shareElements, so clearing
     * shareElements later does not empty this list.
     */
    private val liveList: MutableList<LiveInfoBean> by lazy { ArrayList() }

    /**
     * Sent with every request through setMapHeadData on the shared builder.
     */
    private var headers = HashMap<String, String>().apply {
        put("referer", "https://media.example")
        put("allowCrossProtocolRedirects", "true")
    }

    /**
     * A single builder is reused for every video; each build applies these stored options plus the
     * latest URL and callback to stablePlayer.
     */
    private val videoOptionBuilder = com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder()
        .setRotateViewAuto(false)
        .setLockLand(false)
        .setAutoFullWithSize(false)
        .setShowFullAnimation(false) //全屏动画
        .setNeedLockFull(true)
        .setCacheWithPlay(true)
        .setIsTouchWiget(false)
        .setMapHeadData(headers)
        .setSoundTouch(false)
        .setHideKey(true)
        .setStartAfterPrepared(true)
        .setIsTouchWigetFull(false)

    /**
     * Clears the shared list so entries from this launch do not carry over to the next
     * ReplayActivity.
     */
    override fun finish() {
        super.finish()
        stablePlayer.release()
        shareElements.clear()
    }

    /**
     * Fullscreen runs in a separate window player, so callbacks act on that one when it exists and
     * on stablePlayer otherwise.
     */
    private val activePlayer: GSYVideoPlayer
        get() {
            val player = stablePlayer
            return player.fullWindowPlayer ?: player
        }

    /**
     * Portrait is restored first; if backFromWindowFull returns true, a fullscreen window was
     * closed and the activity stays open.
     */
    override fun onBackPressed() {
        orientationUtils?.backToProtVideo()
        if (com.shuyu.gsyvideoplayer.GSYVideoManager.backFromWindowFull(this)) return
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        stablePlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_replay)
        // Closes before the player manager is set or any video is built.
        if (App.cacheEnabled) {
            showToast("语音通话不能观看视频")
            super.finish()
            return
        }
        // Sets Exo2PlayerManager before any playback; the error callback may later switch to SystemPlayerManager.
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
        // Removes any float window registered under this key before playback starts; any exception
        // it throws is ignored.
        try {
            if (com.yhao.floatwindow.FloatWindow.get("float_window_video") != null) com.yhao.floatwindow.FloatWindow.destroy("float_window_video")
        } catch (ignored: Exception) {

        }
        initVideo()
        bindListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        orientationUtils?.releaseListener()
        orientationUtils = null
    }

    private fun initVideo() {
        // Stays disabled until the first onPrepared, so the screen does not rotate before a video
        // can play.
        orientationUtils = OrientationUtils(this@ReplayActivity, stablePlayer).apply { setEnable(false) }
        videoOptionBuilder.setVideoAllCallBack(object : GSYSampleCallBack() {
            override fun onPrepared(s: String?, vararg objects: Any?) {
                findViewById<RelativeLayout>(R.id.rlError)!!.visibility = View.GONE
                orientationUtils?.setEnable(true)
                isPlay = true
                (activePlayer as StablePlayer).reset()
            }

            override fun onEnterFullscreen(s: String?, vararg objects: Any?) {
                super.onEnterFullscreen(s, *objects)
                AppConfig.isAnalyticsEnabled = true
            }

            // Trace: Exo2 fails while online, the core becomes SystemPlayerManager and playback
            // restarts; if that fails too, the guard is false and the error panel stays visible.
            override fun onPlayError(s: String?, vararg objects: Any?) {
                findViewById<RelativeLayout>(R.id.rlError)!!.visibility = View.VISIBLE
                // Retry once with the other player core
                if (utils.isNetworkAvailable(this@ReplayActivity) && PlayerFactory.getPlayManager() !is SystemPlayerManager) {
                    // The guard only lets this switch happen while the current value is not a SystemPlayerManager.
                    PlayerFactory.setPlayManager(SystemPlayerManager::class.java)
                    val view: GSYVideoView? = activePlayer
                    view?.startPlayLogic()
                }
            }

            override fun onQuitFullscreen(s: String?, vararg objects: Any?) {
                orientationUtils?.backToProtVideo()
                AppConfig.isAnalyticsEnabled = false
            }
        }).setLockClickListener { view, lock -> orientationUtils?.setEnable(!lock) }
        // With no "url" extra, nothing plays until an item in the list is tapped.
        currentUrl = intent.getStringExtra("url")
        if (!android.text.TextUtils.isEmpty(currentUrl)) {
            videoOptionBuilder.setUrl(currentUrl).build(stablePlayer)
            stablePlayer.startPlayLogic()
        }
        liveList.addAll(
            shareElements.filter { it.video_type == 1 }
        )
        adapter = object : BaseHeaderQuickAdapter<LiveInfoBean>(
            this@ReplayActivity, R.layout.item_live_list, liveList
        ) {
            override fun convert(helper: SparseViewHolder, item: LiveInfoBean) {
                val position = helper.itemView.tag as Int
                val relativeParams = helper.getView(R.id.relativeContent).layoutParams as LinearLayout.LayoutParams
                // Margins alternate by position parity: position 3 gets 8dp start and 12dp end,
                // position 2 gets 12dp start and 8dp end.
                if (position % 2 == 1) {
                    relativeParams.marginStart = utils.dpToPx(context, 8f).toInt()
                    relativeParams.marginEnd = utils.dpToPx(context, 12f).toInt()
                } else {
                    relativeParams.marginEnd = utils.dpToPx(context, 8f).toInt()
                    relativeParams.marginStart = utils.dpToPx(context, 12f).toInt()
                }
                helper.getView(R.id.viewTopLine).visibility = View.GONE
                helper.getView(R.id.relativeContent).layoutParams = relativeParams
                com.bumptech.glide.Glide.with(context).load(item.cover).into(helper.getImageView(R.id.ivLiveCover))
                com.bumptech.glide.Glide.with(this@ReplayActivity).asBitmap().load(item.face)
                    .apply(RequestOptions().error(R.mipmap.icon_default_avatar)).transform(CircleCrop())
                    .into(helper.getImageView(R.id.ivAvatar))
                // Falls back to username when nickname is null or empty.
                helper.getTextView(R.id.tvName).text = item.nickname.takeIf { !it.isNullOrEmpty() } ?: item.username
                helper.getView(R.id.tvLiveType).visibility = View.GONE
                helper.getTextView(R.id.tvDesc).text = item.title
                helper.getTextView(R.id.tvCount).visibility = View.GONE
                if (liveId == item.id) {
                    helper.getView(R.id.linearLivingState).visibility = View.VISIBLE
                } else {
                    helper.getView(R.id.linearLivingState).visibility = View.GONE
                }
            }
        }
        val recyclerView = findViewById<RecyclerView>(R.id.rvLiveList)
        recyclerView!!.adapter = adapter
        // Defaults to 0 when the intent has no "id" extra.
        liveId = intent.getIntExtra("id", 0)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun bindListeners() {
        // resolveByClick handles the orientation change before the window fullscreen player is
        // opened.
        stablePlayer.fullscreenButton.setOnClickListener { view: View? ->
            orientationUtils?.resolveByClick()
            stablePlayer.startWindowFullscreen(this, true, true)
        }
        // Rebuilds the shared options with the tapped URL and restarts playback, then refreshes
        // every row so the badge moves to the new liveId.
        adapter.setOnItemClickListener { _, position: Int ->
            currentUrl = liveList[position].video_url
            liveId = liveList[position].id
            videoOptionBuilder.setUrl(currentUrl).build(stablePlayer);
            stablePlayer.startPlayLogic()
            adapter.notifyDataSetChanged()
        }
        // Goes through finish, so the player is released and shareElements is cleared.
        findViewById<RelativeLayout>(R.id.rlBack)!!.setOnClickListener { finish() }

    }


}
