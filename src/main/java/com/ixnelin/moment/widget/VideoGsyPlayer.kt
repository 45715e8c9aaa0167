/*
 * Wraps the GSY standard player with its own layout, which holds a cover image, a small play/pause
 * control kept in step with the main start button, and an error panel. The cover is hidden once
 * preparation begins and shown again when playback auto-completes. When playback fails under any
 * player manager other than SystemPlayerManager, it switches PlayerFactory to that manager, hides
 * the error panel and starts again. A PlayListener is told once playback starts after preparation,
 * and the Wi-Fi confirmation step is suppressed.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.ixnelin.moment.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory

class VideoGsyPlayer : StandardGSYVideoPlayer {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getLayoutId(): Int {
        return R.layout.video_gsy_player
    }

    interface PlayListener {
        fun play()
    }

    private var playListener: PlayListener? = null

    fun setPlayListener(playListener: PlayListener) {
        this.playListener = playListener
    }

    override fun prepareVideo() {
        super.prepareVideo()
        // The cover loaded by setCover stays over the video only until here; resolveUIState shows
        // it again at auto-complete.
        findViewById<ImageView>(R.id.ivCover)!!.visibility = GONE
    }

    override fun init(context: Context?) {
        super.init(context)
        // Only the playing and paused states react, so a tap while preparing or after an error
        // does nothing.
        findViewById<View>(R.id.ivSmallPlayStatus)!!.setOnClickListener {
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                onVideoPause()
            } else if (mCurrentState == CURRENT_STATE_PAUSE) {
                onVideoResume()
            }
        }
    }

    override fun onError(what: Int, extra: Int) {
        super.onError(what, extra)
        findViewById<LinearLayout>(R.id.llError)!!.visibility = VISIBLE
        // Retry once with player manager SystemPlayerManager unless it is already in use
        if (PlayerFactory.getPlayManager() is SystemPlayerManager) return
        // The manager is set on the static PlayerFactory, not on this view, and nothing here
        // resets it; a second error returns at the check above and leaves llError visible.
        PlayerFactory.setPlayManager(SystemPlayerManager::class.java)
        findViewById<LinearLayout>(R.id.llError)!!.visibility = GONE
        startPlayLogic()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseNetWorkState()
    }

    /**
     * Together with isShowNetConfirm returning false, no network confirmation is shown before
     * playing.
     */
    override fun showWifiDialog() {}

    override fun isShowNetConfirm(): Boolean {
        return false
    }

    override fun startAfterPrepared() {
        super.startAfterPrepared()
        // Runs after super, so the listener hears about playback only once preparation has
        // finished; with no listener set, nothing is called.
        playListener?.play()
    }

    override fun resolveUIState(state: Int) {
        super.resolveUIState(state)
        if (state == CURRENT_STATE_AUTO_COMPLETE) {
            findViewById<ImageView>(R.id.ivCover)!!.visibility = View.VISIBLE
        }
    }

    override fun updateStartImage() {
        // If the layout's start button is not an ImageView, neither icon is updated.
        if (mStartButton is ImageView) {
            val imageView = mStartButton as ImageView
            // Both controls show pause only while playing; every other state, error included,
            // shows the play icons.
            when (mCurrentState) {
                CURRENT_STATE_PLAYING -> {
                    findViewById<ImageView>(R.id.ivSmallPlayIcon)!!.setImageResource(R.mipmap.icon_video_small_pause)
                    imageView.setImageResource(R.drawable.video_click_pause_selector)
                }

                CURRENT_STATE_ERROR -> {
                    imageView.setImageResource(R.drawable.video_click_play_selector)
                    findViewById<ImageView>(R.id.ivSmallPlayIcon)!!.setImageResource(R.mipmap.icon_video_small_play)
                }

                else -> {
                    findViewById<ImageView>(R.id.ivSmallPlayIcon)!!.setImageResource(R.mipmap.icon_video_small_play)
                    imageView.setImageResource(R.drawable.video_click_play_selector)
                }
            }
        }
    }

    fun setCover(url: String?) {
        // A cover loaded after prepareVideo stays hidden until the video auto-completes.
        Glide.with(context).load(url).into(findViewById<ImageView>(R.id.ivCover)!!)
    }
}
