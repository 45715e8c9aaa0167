/*
 * Video player built on `StandardGSYVideoPlayer`. It uses its own layout, chooses the start-button
 * icon by play state and shows a cover image through Glide. `setCover` loads the cover, and
 * `prepareVideo` hides it once preparation starts. View lookups go through the same cache-by-id
 * helper as the other widgets.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ixnelin.moment.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import java.util.LinkedHashMap

/**
 * 播放器
 */

class MediaGsyPlayer : StandardGSYVideoPlayer {

    override fun getLayoutId(): Int {
        return R.layout.media_gsy_player
    }

    /**
     * Only the playing state shows the pause icon. Error and every other state show the play icon.
     * A start button that isn't an ImageView is left unchanged.
     */
    override fun updateStartImage() {
        mStartButton?.run {
            if (this is ImageView) {
                when (mCurrentState) {
                    CURRENT_STATE_PLAYING -> {
                        (this as ImageView).setImageResource(R.drawable.video_click_pause_selector)
                    }
                    CURRENT_STATE_ERROR -> {
                        (this as ImageView).setImageResource(R.drawable.video_click_play_selector)
                    }
                    else -> {
                        (this as ImageView).setImageResource(R.drawable.video_click_play_selector)
                    }
                }
            }
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun prepareVideo() {
        super.prepareVideo()
        // The cover is hidden after the superclass prepares the video. `!!` throws if the layout
        // has no `coverImage`.
        findView<ImageView>(R.id.coverImage)!!.visibility = View.GONE
    }

    fun setCover(path: String) {
        Glide.with(context).load(path).into(findView<ImageView>(R.id.coverImage)!!)
    }

    /**
     * This field is initialized only after the superclass constructor returns, so `findView` must
     * not run from code that constructor calls.
     */
    private val views: MutableMap<Int, View?> = LinkedHashMap()


    /**
     * Caches each lookup by id. Null results are not cached and are searched again.
     */
    fun <T : View?> findView(id: Int): T? {
        val resultView: T?
        if (views[id] == null) {
            resultView = findViewById<T>(id)
            views[id] = resultView
            return resultView
        }
        return views[id] as T
    }
}
