package com.ixnelin.moment.module.chat

import android.view.View
import app.util.ChatHelper
import app.net.UrlChecker
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.widget.VideoGsyPlayer
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder

/**
 * Full-screen player for one video: a chat or tag message, a quoted video, a favourite, a local
 * file. Started with the extra "video" (a URL or a local path); the video player of
 * NewsVideoPlayerAct plays it.
 */
class ShowVideoActivity : BaseAct() {

    override fun getLayoutId(): Int = R.layout.activity_show_video

    override fun initData() {
        val video = intent.getStringExtra("video")
        if (video.isNullOrEmpty()) {
            finish()
            return
        }
        val player = findViewById<VideoGsyPlayer>(R.id.videoPlayer)!!
        player.backButton.visibility = View.GONE
        player.titleTextView.visibility = View.GONE
        player.fullscreenButton.visibility = View.GONE
        // A local file is played as it is; a remote one through the app's CDN hosts.
        val url = if (UrlChecker.isHttpUrl(video)) ChatHelper.replaceCdnHosts(video) else video
        GSYVideoOptionBuilder().setIsTouchWiget(false).setCacheWithPlay(UrlChecker.isHttpUrl(video))
            .setRotateViewAuto(false).setUrl(url).build(player)
        player.startPlayLogic()
    }

    override fun initListener() {
        findViewById<View>(R.id.ivClose)!!.setOnClickListener { finish() }
    }

    override fun onPause() {
        super.onPause()
        GSYVideoManager.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.act_exit_alpha)
    }
}
