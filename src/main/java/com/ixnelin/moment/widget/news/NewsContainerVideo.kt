/*
 * Shows one news category's videos in a ViewPager2, with like and comment counters for the page on
 * screen. The data is held in one list that VideoAdapter also reads. The first consult_list page
 * is fetched when onSelect reports this container's position. Selecting the last item while
 * loadState is READY fetches the next page. Likes go through postLike, and EventBus events update
 * play, like and comment counts while the view is attached. The shared GSY player is paused and
 * released whenever its play tag is "NewsContainerVideo".
 */
package com.ixnelin.moment.widget.news

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2

import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.adapter.BaseQuickAdapter
import com.ixnelin.moment.entity.LikeBean
import com.ixnelin.moment.entity.LikeData
import com.ixnelin.moment.entity.NewsBean
import com.ixnelin.moment.entity.NewsEntity
import com.ixnelin.moment.module.news.CommentListActivity
import com.ixnelin.moment.net.OkClientHelper

import app.news.adapter.BaseHeaderQuickAdapter
import app.event.Heartbeat
import app.event.NameEvent
import app.event.StringFlag
import app.event.ValueEvent
import app.util.showSnackbar
import app.moment.login.checkLogin
import app.net.toMessage
import app.net.ResultCallback
import i.f.a.decor.IndexCallback
import com.shuyu.gsyvideoplayer.GSYVideoManager
import org.jetbrains.anko.internals.AnkoInternals

import kotlinx.android.synthetic.main.layout_news_cate_video_container.view.*

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * cateId is sent as the id query parameter of consult_list, and position is compared with the
 * index passed to onSelect.
 */
class NewsContainerVideo(
    context: Context,
    set: AttributeSet? = null,
    val cateId: String? = null,
    val position: Int = 0
) : ConstraintLayout(context, set), IndexCallback {

    constructor(context: Context) : this(context, null, null, 0)

    constructor(context: Context, set: AttributeSet?) : this(context, set, null, 0)

    private var selected = false
    /**
     * Makes sure onSelect fetches the first page only once over the life of the view.
     */
    private var loaded = false
    /**
     * Pages are numbered from 1, and page 1 replaces the list while later pages are appended to
     * it.
     */
    private var page = 1

    /**
     * This same list instance is handed to VideoAdapter, so list indexes and ViewPager2 item
     * positions always match.
     */
    private val list by lazy { mutableListOf<NewsBean>() }
    private val adapter: BaseHeaderQuickAdapter<NewsBean>

    /**
     * LOADING while a request is in flight, READY when the last response held a full page, and
     * EMPTY when no further page is expected.
     */
    private var loadState: BaseQuickAdapter.ELoadState? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_news_cate_video_container, this)
        adapter = VideoAdapter(context, list)
        viewPager.adapter = adapter
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // stop the video this container is playing before showing another page
                if (GSYVideoManager.instance().playTag == "NewsContainerVideo" && GSYVideoManager.instance().isPlaying) {
                    GSYVideoManager.onPause()
                    GSYVideoManager.releaseAllVideos()
                }

                // With 20 items loaded and READY, selecting position 19 bumps page to 2 and
                // appends the next batch.
                if (loadState == BaseQuickAdapter.ELoadState.READY && list.size - 1 == position) {
                    page++
                    refreshList()
                }

                // Keeps the like and comment views in step with the page now shown.
                bindBean(list[position])
            }
        })
        likeLayout.setOnClickListener {
            if (context.checkLogin(true)) {
                // Likes always apply to the item on screen at the moment of the tap.
                val item = list[viewPager.currentItem]
                val id = item.id
                postLike(id)
            }
        }
        commentLayout.setOnClickListener {
            val item = list[viewPager.currentItem]
            val id = item.id
            val comments = item.comments
            val memberId = item.memberid?.member_id
            // Passes the item id, its comment count and its author's member id to the comment
            // list, then turns off the transition animation.
            AnkoInternals.internalStartActivity(context, CommentListActivity::class.java, arrayOf<Pair<String, Any?>>("id" to id, "comments" to comments, "memberId" to memberId))
            (context as Activity).overridePendingTransition(0, 0)
        }
        if (selected) {
            refreshList()
        }
        loadState = BaseQuickAdapter.ELoadState.EMPTY
    }

    /**
     * Posts list_id and member_id, keeping the progress view up until a callback runs. The parsed
     * LikeData arrives in onFailure, and a code of 200 updates the stored like state there.
     */
    fun postLike(id: String?) {
        multipleLayout.showProgress()
        OkClientHelper.post(
            context as Activity,
            "consult_likes",
            FormBody.Builder().add("list_id", "$id").add("member_id", App.uid ?: "").build(),
            LikeData::class.java,
            object : ResultCallback {
                override fun onSuccess(result: Any?) {
                    showSnackbar(this@NewsContainerVideo, result.toMessage())
                    multipleLayout.showContent()
                }
                override fun onFailure(result: Any?) {
                    multipleLayout.showContent()
                    val entity = result as LikeData
                    if (entity.code == 200) {
                        // The item is looked up by id rather than by current index, because the
                        // user may have swiped away while the request was running.
                        val model = list.find { id == it.id }
                        if (model != null) {
                            // When liked, is_like "4" becomes "5", and a value that is not a
                            // number becomes "1". When unliked, it drops by one but never below 0.
                            if (entity.data?.likes == "1") {
                                if (model.likes == null) {
                                    model.likes = LikeBean()
                                }
                                model.likes!!.likes = "1"
                                val like = try {
                                    (model.is_like?.toInt() ?: 0) + 1
                                } catch (e: Exception) {
                                    1
                                }
                                model.is_like = like.toString()
                            } else {
                                model.likes?.likes = "0"
                                var like = try {
                                    (model.is_like?.toInt() ?: 0) - 1
                                } catch (e: Exception) {
                                    0
                                }
                                if (like < 0) {
                                    like = 0
                                }
                                model.is_like = like.toString()
                            }
                        }
                        val item = list[viewPager.currentItem]
                        // Views are only redrawn if the item that was liked is still the one on
                        // screen.
                        if (item.id == id) {
                            likeLayout.isSelected = entity.data?.likes == "1"
                            likeCount.text = list[viewPager.currentItem].is_like?.let { like ->
                                if (like.isNotEmpty()) like else "0"
                            } ?: "0"
                        }
                    } else {
                        showSnackbar(this@NewsContainerVideo, entity.msg)
                    }
                }
            })
    }

    /**
     * A null or empty like or comment count is shown as "0".
     */
    fun bindBean(model: NewsBean?) {
        likeLayout.isSelected = model?.likes?.likes == "1"
        likeCount.text = model?.is_like?.let { like ->
            if (like.isNotEmpty()) like else "0"
        } ?: "0"
        commentCount.text = model?.comments?.let { comment ->
            if (comment.isNotEmpty()) comment else "0"
        } ?: "0"
    }

    /**
     * Marks the request as LOADING so onPageSelected cannot start a second fetch for the same
     * page.
     */
    private fun refreshList() {
        loadState = BaseQuickAdapter.ELoadState.LOADING
        OkClientHelper.get(
            context as Activity,
            "consult_list?page=${page}&id=${cateId}&member_id=${App.uid ?: ""}",
            NewsEntity::class.java,
            object : ResultCallback {
                override fun onSuccess(result: Any?) {
                    loadState = BaseQuickAdapter.ELoadState.EMPTY
                }

                @SuppressLint("NotifyDataSetChanged")
                override fun onFailure(result: Any?) {
                    val bean = result as NewsEntity
                    if (bean.code == 200 && bean.data != null && bean.data!!.data != null) {
                        // Page 1 resets the list and binds the first item. Later pages are
                        // inserted one item at a time.
                        if (page == 1) {
                            list.clear()
                            list.addAll(bean.data!!.data!!)
                            adapter.notifyDataSetChanged()
                            if (list.isNotEmpty()) {
                                bindBean(list[0])
                            }
                        } else {
                            bean.data!!.data!!.forEach {
                                list.add(it)
                                adapter.notifyItemInserted(list.size)
                            }
                        }
                    }
                    // a full page of 20 items means more pages may follow
                    loadState =
                        if (bean.data?.data != null && bean.data!!.data!!.size == 20) BaseQuickAdapter.ELoadState.READY else BaseQuickAdapter.ELoadState.EMPTY
                    // The empty state shows only when nothing has been loaded at all, and not just
                    // when the last page added nothing.
                    if (list.isEmpty()) {
                        multipleLayout.showEmpty()
                    } else {
                        multipleLayout.showContent()
                    }
                }
            })
    }

    /**
     * Called with the index of the visible category. If it is 2 and position is 2, the first page
     * loads once and Heartbeat(true) is posted. Any other index marks this container as unselected
     * and stops its video if it is playing.
     */
    override fun onSelect(index: Int) {
        if (position == index) {
            if (!loaded) {
                refreshList()
                loaded = true
            }
            EventBus.getDefault().post(Heartbeat(true))
        }
        selected = position == index
        if (!selected && GSYVideoManager.instance().playTag == "NewsContainerVideo" && GSYVideoManager.instance().isPlaying) {
            GSYVideoManager.onPause()
            GSYVideoManager.releaseAllVideos()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration lasts only while the view is attached, so the subscriber methods below
        // never run on a detached view. The unregister call must stay paired with it.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoPlayCount(event: ValueEvent) {
        list.find {
            it.id == event.value
        }?.let {
            try {
                it.paly = ((it.paly?.toInt() ?: 0) + 1).toString()
                adapter.notifyItemChanged(list.indexOf(it))
            } catch (e: Exception) {

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onZanCount(event: StringFlag) {
        list.find {
            it.id == event.text
        }?.let {
            try {
                it.is_like = ((it.is_like?.toInt() ?: 0) + if (event.enabled) 1 else -1).toString()
                it.likes?.likes = if (event.enabled) "1" else "0"
                if (event.enabled && it.likes == null) {
                    it.likes = LikeBean().apply { likes = "1" }
                }
                adapter.notifyItemChanged(list.indexOf(it))
            } catch (e: Exception) {

            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun videoEvent(event: NameEvent){
        list.find {
            it.id == event.name
        }?.let {
            try {
                it.comments = ((it.comments?.toInt() ?: 0) + 1).toString()
            }catch (e: java.lang.Exception){}
            if (viewPager.currentItem == list.indexOf(it)){
                commentCount.text = it.comments
            }
        }
    }
}
