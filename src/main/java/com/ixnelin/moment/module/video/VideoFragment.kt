/*
 * Shows a paged list of videos under category tabs, with each row bound to an inline cover-video
 * player. initData builds the adapter over _data and calls request(0), which loads the categories,
 * adds the tabs, picks the first type and then calls request(1) for the list. Tab selection,
 * pull-to-refresh and load-more each set page before calling request(1); page 1 replaces the rows
 * and later pages append them. The shared GSYVideoManager player is paused when the tab changes or
 * the list refreshes (if neither FloatWindow lookup finds a window), released when the playing row
 * scrolls away, and released again on destroy.
 */
package com.ixnelin.moment.module.video

import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseFragment
import com.ixnelin.moment.core.adapter.BaseAdapterHelper
import com.ixnelin.moment.core.adapter.BaseQuickAdapter
import com.ixnelin.moment.core.adapter.QuickAdapter
import com.ixnelin.moment.entity.RePlayVideoData
import com.ixnelin.moment.entity.RePlayVideoEntity
import com.ixnelin.moment.entity.VideoCategory
import com.ixnelin.moment.entity.VideoCategoryData
import com.ixnelin.moment.impl.HomeTabChangeListener
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.net.OkResponse
import com.ixnelin.moment.widget.SampleCoverVideo
import com.google.android.material.tabs.TabLayout
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.yhao.floatwindow.FloatWindow
import kotlinx.android.synthetic.main.frag_video.*

class VideoFragment : BaseFragment(), HomeTabChangeListener {
    private val titles: ArrayList<VideoCategory> by lazy { ArrayList<VideoCategory>() }
    private lateinit var adapter: QuickAdapter<RePlayVideoData>
    private val _data: ArrayList<RePlayVideoData> by lazy { ArrayList<RePlayVideoData>() }
    // Holds whether the position passed to the previous currentTab call was 3; it decides whether
    // leaving the tab pauses playback.
    private var isCurrentPage = false

    private var currentType: String? = null
    // One-based list page: reset to 1 by refresh and tab change, and raised by load-more.
    private var page = 1

    private lateinit var gsyBuilder: GSYVideoOptionBuilder
    // Request headers given to every player built in convert through setMapHeadData.
    private var header = HashMap<String, String>().apply {
        put("ee", "33")
        put("allowCrossProtocolRedirects", "true")
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_video
    }

    // The pause check reads the old isCurrentPage before it is overwritten, so playback pauses
    // only when leaving this tab. For example, going from position 3 to 0 pauses and then sets the
    // flag to false. Any exception is swallowed, but the flag is still updated.
    override fun currentTab(position: Int) {
        try {
            if (isCurrentPage) {
                if (_data.isNotEmpty()) {
                    if (FloatWindow.get("float_window_video") == null && FloatWindow.get() == null) {
                        GSYVideoManager.onPause()
                    }
                }
            }
        } catch (e: Exception) {
        }
        this.isCurrentPage = position == 3
    }

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(activity)
    }

    override fun initData() {
        gsyBuilder = GSYVideoOptionBuilder()
        // The adapter reads _data itself, so request(1) changes _data and then calls
        // notifyDataSetChanged.
        adapter = object : QuickAdapter<RePlayVideoData>(
            activity,
            R.layout.item_video,
            _data
        ) {
            override fun convert(helper: BaseAdapterHelper, item: RePlayVideoData) {
                val video = helper.getView(R.id.gsyVideo) as SampleCoverVideo
                helper.getTextView(R.id.tvAuthor).text = item.author
                helper.getTextView(R.id.tvPlayCount).text = "${item.views}次播放"
                // The row's tag is read as its position and becomes the play position that the
                // scroll listener compares with the visible range.
                val position = helper.itemView.tag as Int
                video.loadCoverImage(item.img_url, 0)

                // A single builder is reconfigured on every bind and applied to this row's view by
                // build(video); the play tag set here is what the scroll listener checks for.
                gsyBuilder.setIsTouchWiget(false)
                    .setUrl(item.video_url)
                    .setVideoTitle(item.title)
                    .setCacheWithPlay(true)
                    .setRotateViewAuto(true)
                    .setLockLand(true)
                    .setPlayTag("VideoFragment")
                    .setMapHeadData(header)
                    .setShowFullAnimation(true)
                    .setNeedLockFull(true)
                    .setPlayPosition(position)
                    .setVideoAllCallBack(object : GSYSampleCallBack() {
                        override fun onStartPrepared(url: String?, vararg objects: Any?) {
                            // Reports a view each time a row's playback starts preparing.
                            updateCount(item.id)
                        }
                    })
                    .build(video)
                video.fullscreenButton.setOnClickListener {
                    video.startWindowFullscreen(context, false, false)
                }
            }
        }
        recyclerView.adapter = adapter
        request(0)
        adapter.attachToRecyclerView(
            recyclerView,
            recyclerView.layoutManager,
            LayoutInflater.from(activity)
                .inflate(R.layout.view_loadmore, recyclerView, false)
        )
        // Starts in EMPTY so no load-more fires before the first page; request(1) sets READY only
        // when the server reports another page.
        adapter.updateLoadState(BaseQuickAdapter.ELoadState.EMPTY)
    }

    // Adds one tab per loaded category, in the order they arrived.
    private fun renderTabLayout() {
        for (i in titles) {
            tabLayout.addTab(tabLayout.newTab().setText(i.type_name))
        }
    }


    override fun initEvent() {
        // Release the playing video once its item scrolls out of view
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var firstVisibleItem = 0
            var lastVisibleItem = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                firstVisibleItem =
                    (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                lastVisibleItem =
                    (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

                // A non-negative play position means a row holds the player. Example: row 2 is
                // playing while rows 5 to 8 are visible, so the player is released and row 2 is
                // rebound; in fullscreen it keeps playing.
                if (GSYVideoManager.instance().playPosition >= 0) {
                    val position = GSYVideoManager.instance().playPosition
                    if (GSYVideoManager.instance().playTag == "VideoFragment") {
                        if (position < firstVisibleItem || position > lastVisibleItem) {
                            if (!GSYVideoManager.isFullState(activity)) {
                                GSYVideoManager.releaseAllVideos()
                                adapter.notifyItemChanged(position)
                            }
                        }
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}
        })

        swipeRefresh.setOnRefreshListener {
            if (FloatWindow.get("float_window_video") == null && FloatWindow.get() == null) {
                GSYVideoManager.onPause()
            }
            // If the categories never loaded, retry them; otherwise reload page 1 of the current
            // type.
            if (titles.isEmpty()) {
                request(0)
            } else {
                page = 1
                request(1)
            }
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (FloatWindow.get("float_window_video") == null && FloatWindow.get() == null) {
                    GSYVideoManager.onPause()
                }
                // A null tab falls back to the first category.
                currentType = titles[tab?.position ?: 0].type
                page = 1
                transLayout.showProgress()
                request(1)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })

        adapter.setLoadMoreListener(object : BaseQuickAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                // The page is raised before the fetch, and because it is no longer 1 the response
                // appends to the list.
                page += 1
                request(1)
            }
        })
    }

    // Sends the view count and ignores both the result and any failure.
    fun updateCount(id: String) {
        OkClientHelper.get(
            activity,
            "video_views?id=$id",
            Any::class.java,
            object : OkResponse {
                override fun success(result: Any?) {

                }

                override fun onFailure(any: Any?) {

                }
            })
    }

    // Flag 0 loads categories and flag 1 loads a list page of currentType; any other value does
    // nothing.
    override fun request(flag: Int) {
        when (flag) {
            0 -> {
                OkClientHelper.get(
                    activity,
                    "video_type",
                    VideoCategoryData::class.java,
                    object : OkResponse {
                        override fun success(result: Any?) {
                            val data = result as VideoCategoryData
                            if (data.code == 200 && data.data.isNotEmpty()) {
                                // Categories are appended, never cleared, and only a non-empty 200
                                // response goes on to load the list.
                                titles.addAll(data.data)
                                renderTabLayout()
                                currentType = titles[0].type
                                request(1)
                            } else {
                                swipeRefresh.isRefreshing = false
                            }
                        }

                        override fun onFailure(any: Any?) {
                            swipeRefresh.isRefreshing = false
                        }
                    })
            }
            1 -> {
                // Captures the page this request was for. If refresh or a tab change sets page
                // back to 1 while page 3 is still loading, the page 3 response no longer matches
                // and is dropped.
                val requestPage = page
                OkClientHelper.get(
                    activity,
                    "video_list?type=$currentType&page=$page",
                    RePlayVideoEntity::class.java,
                    object : OkResponse {
                        override fun success(result: Any?) {
                            if (requestPage != page) return
                            transLayout.showContent()
                            swipeRefresh.isRefreshing = false
                            val data = result as RePlayVideoEntity
                            if (data.code == 200) {
                                // Page 1 replaces the rows; later pages keep them and append.
                                if (page == 1) {
                                    _data.clear()
                                }
                                if (data.data.list != null) {
                                    _data.addAll(data.data.list)
                                }
                                adapter.notifyDataSetChanged()
                                // next == 1 means more pages exist, so READY allows the next
                                // load-more; anything else stops it.
                                if (data.data.next == 1) {
                                    adapter.updateLoadState(BaseQuickAdapter.ELoadState.READY)
                                } else {
                                    adapter.updateLoadState(BaseQuickAdapter.ELoadState.EMPTY)
                                }
                            }
                            // The empty view depends on _data and not on the response code, so a
                            // non-200 reply leaves earlier rows on screen.
                            if (_data.isEmpty()) {
                                transLayout.showEmpty()
                            } else {
                                transLayout.showContent()
                            }
                        }

                        // A failure only clears the progress and refresh indicators; the rows,
                        // page and load state are left as they were.
                        override fun onFailure(any: Any?) {
                            transLayout.showContent()
                            swipeRefresh.isRefreshing = false
                        }
                    })
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Unlike the tab and refresh paths, this pause does not check for a floating window.
        GSYVideoManager.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the shared player when the fragment is destroyed, including any row still playing.
        GSYVideoManager.releaseAllVideos()
    }
}
