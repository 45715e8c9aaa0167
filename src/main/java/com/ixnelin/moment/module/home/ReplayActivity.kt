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
import app.news.isAnalyticsEnabled
import app.util2.utils
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.SuperActivity
import com.ixnelin.moment.entity.LiveInfoBean
import com.ixnelin.moment.widget.player.StablePlayer
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import i.b.a.n.l.d.l_2
import i.b.a.r.h_2
import i.l.a.m.b
import i.l.a.o.d
import i.l.a.o.e_2
import kotlinx.android.synthetic.main.activity_replay.*
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

class ReplayActivity : SuperActivity() {

    private var orientationUtils: OrientationUtils? = null
    private var isPlay = false
    private var currentUrl: String? = null
    private var liveId = 0

    private lateinit var adapter: BaseHeaderQuickAdapter<LiveInfoBean>

    private val liveList: MutableList<LiveInfoBean> by lazy { ArrayList() }

    /**
     * Sent with every URL built from videoOptionBuilder, including later item taps.
     */
    private var headers = HashMap<String, String>().apply {
        put("referer", "https://media.example")
        put("allowCrossProtocolRedirects", "true")
    }

    private val videoOptionBuilder = i.l.a.k.a()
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
     * Releases the player and empties the shared list for every reader, not just this screen.
     */
    override fun finish() {
        super.finish()
        stablePlayer.release()
        shareElements.clear()
    }

    private val activePlayer: GSYVideoPlayer
        get() {
            val player = stablePlayer
            // Uses the fullscreen player while one exists, otherwise the inline one.
            return player.fullWindowPlayer ?: player
        }

    override fun onBackPressed() {
        orientationUtils?.backToProtVideo()
        // When this call returns true the press is consumed and the activity stays open.
        if (i.l.a.c.q(this)) return
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        stablePlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_replay)
        // Uses super.finish() rather than this class's finish(), so this early exit neither
        // releases the player nor clears shareElements.
        if (App.isCacheEnabled) {
            showToast("语音通话不能观看视频")
            super.finish()
            return
        }
        // Sets Exo2PlayerManager before any playback; the error callback may later switch to d.
        e_2.b(Exo2PlayerManager::class.java)
        // Failures are ignored so the screen still opens.
        try {
            if (i.m.a.e_2.f("float_window_video") != null) i.m.a.e_2.d("float_window_video")
        } catch (ignored: Exception) {

        }
        initVideo()
        bindListeners()
    }

    override fun onDestroy() {
        // Nulled so later safe calls on it do nothing.
        super.onDestroy()
        orientationUtils?.releaseListener()
        orientationUtils = null
    }

    private fun initVideo() {
        // Rotation stays off until the playback callback enables it; the lock listener turns it
        // off while locked.
        orientationUtils = OrientationUtils(this@ReplayActivity, stablePlayer).apply { setEnable(false) }
        videoOptionBuilder.setVideoAllCallBack(object : b() {
            override fun L(s: String?, vararg objects: Any?) {
                orientationUtils?.setEnable(true)
                isPlay = true
                (activePlayer as StablePlayer).reset()
            }

            override fun M(s: String?, vararg objects: Any?) {
                super.M(s, *objects)
                isAnalyticsEnabled = true
            }

            override fun v(s: String?, vararg objects: Any?) {
                findViewById<RelativeLayout>(R.id.rlError).visibility = View.VISIBLE
                // Retry once with the other player core
                if (utils.isNetworkAvailable(this@ReplayActivity) && e_2.a() !is d) {
                    // The guard only lets this switch happen while the current value is not a d.
                    e_2.b(d::class.java)
                    val view: GSYVideoView? = activePlayer
                    view?.startPlayLogic()
                }
            }

            override fun y(s: String?, vararg objects: Any?) {
                orientationUtils?.backToProtVideo()
                isAnalyticsEnabled = false
            }
        }).setLockClickListener { view, lock -> orientationUtils?.setEnable(!lock) }
        currentUrl = intent.getStringExtra("url")
        // With no URL, nothing plays until an item is tapped.
        if (!android.text.TextUtils.isEmpty(currentUrl)) {
            videoOptionBuilder.setUrl(currentUrl).build(stablePlayer)
            stablePlayer.startPlayLogic()
        }
        // Copies only video_type 1 entries, so clearing shareElements in finish() leaves this
        // adapter's data intact.
        liveList.addAll(
            shareElements.filter { it.video_type == 1 }
        )
        adapter = object : BaseHeaderQuickAdapter<LiveInfoBean>(
            this@ReplayActivity, R.layout.item_live_list, liveList
        ) {
            override fun convert(helper: SparseViewHolder, item: LiveInfoBean) {
                // Odd positions get 8dp start and 12dp end margins, even ones the reverse;
                // position 3 gives start 8dp, end 12dp.
                val position = helper.itemView.tag as Int
                val relativeParams = helper.getView(R.id.relativeContent).layoutParams as LinearLayout.LayoutParams
                if (position % 2 == 1) {
                    relativeParams.marginStart = utils.dpToPx(context, 8f).toInt()
                    relativeParams.marginEnd = utils.dpToPx(context, 12f).toInt()
                } else {
                    relativeParams.marginEnd = utils.dpToPx(context, 8f).toInt()
                    relativeParams.marginStart = utils.dpToPx(context, 12f).toInt()
                }
                helper.getView(R.id.viewTopLine).visibility = View.GONE
                helper.getView(R.id.relativeContent).layoutParams = relativeParams
                i.b.a.c.u(context).v(item.cover).c1(helper.getImageView(R.id.ivLiveCover))
                i.b.a.c.x(this@ReplayActivity).k().j1(item.face)
                    .a(h_2().h(R.mipmap.icon_default_avatar)).L0(l_2())
                    .c1(helper.getImageView(R.id.ivAvatar))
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
        recyclerView.adapter = adapter
        // Rows compare item.id against this value when bound to show the playing marker, so until
        // an item is tapped the marker follows the launch id (0 if absent).
        liveId = intent.getIntExtra("id", 0)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun bindListeners() {
        stablePlayer.fullscreenButton.setOnClickListener { view: View? ->
            orientationUtils?.resolveByClick()
            stablePlayer.startWindowFullscreen(this, true, true)
        }
        adapter.setOnItemClickListener { _, position: Int ->
            currentUrl = liveList[position].video_url
            liveId = liveList[position].id
            videoOptionBuilder.setUrl(currentUrl).build(stablePlayer);
            stablePlayer.startPlayLogic()
            // Both the old and the new marked rows change, so the whole list is rebound.
            adapter.notifyDataSetChanged()
        }
        findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener { finish() }

    }


}
