/*
 * Shows news videos one per ViewPager page, with the like and comment counts of the page in view.
 * The list is copied from MemoryCacheData when the screen starts, and the "index" extra picks the
 * first page. DetailPresenter fetches each page's details and answers through onNewsLoaded, onLike
 * and onError. On each NewsBean, likesStatus 0 means details not yet requested, 1 requested and 2
 * loaded. Comment counts rise on NameEvent posts from EventBus, and GSYVideoManager pauses,
 * resumes and releases playback across page changes and the lifecycle.
 */
package com.ixnelin.moment.module.news

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.event.NameEvent
import app.event.StringFlag
import app.moment.login.checkLogin
import app.consult.presenter.DetailPresenter
import app.consult.view.LikeNewsListener
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.LikeBean
import com.ixnelin.moment.entity.NewsBean
import com.ixnelin.moment.utils.MemoryCacheData
import com.ixnelin.moment.widget.VideoGsyPlayer
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import kotlinx.android.synthetic.main.activity_news_player.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class NewsVideoPlayerAct : BaseAct(), LikeNewsListener {

    // Set while the comment screen is opened so playback is not paused in onPause
    var fromComments = false

    private val newsList by lazy { ArrayList<NewsBean>() }
    private val presenter by lazy { DetailPresenter(this, this) }
    /**
     * Passed to every player as request headers through setMapHeadData.
     */
    private val headers = hashMapOf("allowCrossProtocolRedirects" to "true", "referer" to "https://oss-android.example")
    /**
     * One builder is shared by all pages: instantiateItem sets the page's URL on it and then
     * builds it into that page's player, so the other options apply to every video.
     */
    private val videoOptions = GSYVideoOptionBuilder()
        .setIsTouchWiget(false)
        .setCacheWithPlay(true)
        .setRotateViewAuto(false)
        .setLockLand(true)
        .setMapHeadData(headers)
        .setShowFullAnimation(true)
        .setNeedLockFull(true)
    /**
     * Collects every player the adapter creates so that onDestroy can release them all;
     * destroyItem only removes the view and does not take the player out of this list.
     */
    private val playerList by lazy { ArrayList<VideoGsyPlayer>() }
    private lateinit var adapter: VideoPagerAdapter

    override fun getLayoutId() = R.layout.activity_news_player

    override fun initView() {
    }

    /**
     * Registers for EventBus here; onDestroy unregisters.
     */
    override fun initData() {
        EventBus.getDefault().register(this)

        MemoryCacheData.getInstance().getNews()?.let { newsList.addAll(it) }
        val index = intent.getIntExtra("index", 0)
        adapter = VideoPagerAdapter()
        vpVideoList.adapter = adapter
        // Switches without animation so the first page shown is the requested one.
        vpVideoList.setCurrentItem(index, false)

        // An empty cache or an out-of-range index throws here and is swallowed, leaving the pager
        // empty and no details requested.
        try {
            showNewsInfo(newsList[index])
            // Marks the first page as requested before loading so a later onPageSelected for it
            // does not request it again.
            newsList[index].likesStatus = 1
            presenter.loadDetail(newsList[index].id)
        } catch (e: Exception) {
        }
    }

    override fun initListener() {
        ivBack.setOnClickListener { finish() }
        llLike.setOnClickListener {
            if (checkLogin()) {
                // The progress view stays up until onLike or onError calls showContent.
                msLayout.showProgress()
                presenter.likeList(newsList[vpVideoList.currentItem].id)
            }
        }
        llComment.setOnClickListener {
            fromComments = true
            val news = newsList[vpVideoList.currentItem]
            startActivity<CommentListActivity>(
                "id" to news.id,
                "comments" to news.comments,
                "memberId" to news.memberid?.member_id?.toString()
            )
            overridePendingTransition(0, 0)
        }

        vpVideoList.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Pauses whatever video is playing before showing the new page's counts; details are
            // fetched only for pages still at likesStatus 0.
            override fun onPageSelected(position: Int) {
                try {
                    GSYVideoManager.onPause()
                } catch (e: Exception) {
                }

                showNewsInfo(newsList[position])
                if (newsList[position].likesStatus == 0) {
                    newsList[position].likesStatus = 1
                    presenter.loadDetail(newsList[position].id)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()
        playerList.forEach {
            it.release()
        }
        MemoryCacheData.getInstance().clearNews()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        // Playback keeps running while the comment screen covers this one; onResume clears the
        // flag again.
        if (!fromComments) GSYVideoManager.onPause()
    }

    override fun onResume() {
        fromComments = false
        super.onResume()
        GSYVideoManager.onResume(false)
    }

    override fun finish() {
        // Pauses before super.finish and releases after it, and any player exception is ignored so
        // that finishing still goes ahead.
        try {
            GSYVideoManager.onPause()
        } catch (e: Exception) {
        }
        super.finish()
        try {
            GSYVideoManager.releaseAllVideos()
        } catch (e: Exception) {
        }
    }

    override fun onLike(bean: LikeBean?) {
        msLayout.showContent()
        llLike.isSelected = bean?.likes == "1"
        // Adjusts the shown count locally rather than refetching: "5" becomes "6" on a like, and
        // "0" on an unlike becomes -1, clamped to "0". Text that is not a number is left as it is.
        tvLikeCount.text = try {
            if (bean?.likes == "1") (tvLikeCount.text.toString().toInt() + 1).toString() else (tvLikeCount.text.toString().toInt() - 1).coerceAtLeast(0).toString()
        } catch (e: Exception) {
            tvLikeCount.text
        }

        // Tells other subscribers the new like state for this list_id.
        EventBus.getDefault().post(StringFlag(bean?.list_id, bean?.likes == "1"))
    }

    override fun onError(s: String?) {
        msLayout.showContent()
        showToast(s)
    }

    /**
     * Matches the reply to a cached item by id, marks it loaded and copies its likes; the labels
     * refresh only if that item's page is the one in view.
     */
    override fun onNewsLoaded(bean: NewsBean?) {
        val targetNews = newsList.firstOrNull {
            it.id == bean?.id
        }
        if (targetNews != null) {
            targetNews.likesStatus = 2
            targetNews.likes = bean?.likes
            if (vpVideoList.currentItem == newsList.indexOf(targetNews)) showNewsInfo(targetNews)
        }
    }

    /**
     * The selected state comes from likes.likes and the count from is_like; a null or empty count
     * or comment value shows as "0".
     */
    private fun showNewsInfo(bean: NewsBean?) {
        llLike.isSelected = bean?.likes?.likes == "1"
        tvLikeCount.text = if (bean?.is_like.isNullOrEmpty()) "0" else bean?.is_like
        tvCommentsCount.text = if (bean?.comments.isNullOrEmpty()) "0" else bean?.comments
    }

    /**
     * Runs on the main thread, so it can update tvCommentsCount directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun videoEvent(event: NameEvent) {
        val targetNews = newsList.firstOrNull {
            it.id == event.name
        }
        if (targetNews != null) {
            // A null count becomes "1" and "7" becomes "8"; a count that is not a number stays
            // unchanged.
            targetNews.comments = try {
                ((targetNews.comments?.toInt() ?: 0) + 1).toString()
            } catch (e: Exception) {
                targetNews.comments
            }
            if (vpVideoList.currentItem == newsList.indexOf(targetNews)) tvCommentsCount.text = targetNews.comments
        }
    }

    inner class VideoPagerAdapter : PagerAdapter() {

        override fun getCount() = newsList.size

        override fun isViewFromObject(view: View, `object`: Any) = view == `object`

        /**
         * Returning POSITION_NONE makes the pager rebuild every page whenever the data set
         * changes.
         */
        override fun getItemPosition(`object`: Any) = POSITION_NONE

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        /**
         * Inflates a new page for each call and hides the player's back, title and fullscreen
         * buttons.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val contentView = LayoutInflater.from(this@NewsVideoPlayerAct).inflate(R.layout.item_short_video, null)
            val playerView = contentView.findViewById<VideoGsyPlayer>(R.id.shortVideo)
            contentView.findViewById<TextView>(R.id.tvVideoTitle)!!.text = newsList[position].title
            container.addView(contentView)

            playerView!!.backButton.visibility = View.GONE
            playerView!!.titleTextView.visibility = View.GONE
            playerView!!.fullscreenButton.visibility = View.GONE
            playerView!!.setCover(newsList[position].img)
            videoOptions.setUrl(newsList[position].video_url).build(playerView)

            playerView!!.setPlayListener(object : VideoGsyPlayer.PlayListener {
                override fun play() {
                    // Reports a play of this page's item to the presenter each time the player
                    // starts.
                    presenter.playConsult(newsList[position].id)
                }
            })
            val linearContent = playerView!!.findViewById<View>(R.id.linearContent)
            linearContent!!.setOnClickListener {
                fromComments = true
                val news = newsList[position]
                this@NewsVideoPlayerAct.startActivity<CommentListActivity>(
                    "id" to news.id,
                    "comments" to news.comments,
                    "memberId" to news.memberid?.member_id
                )
                overridePendingTransition(0, 0)
            }
            playerList.add(playerView)

            return contentView
        }

    }


}
