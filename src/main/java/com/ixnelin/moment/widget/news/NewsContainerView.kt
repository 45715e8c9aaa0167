/*
 * Shows one news category as a swipe-to-refresh list with a banner carousel header, filled from
 * two endpoints keyed by cateId. News items and banners live in two lists that this view changes
 * and the adapters read, so each change is followed by an adapter notify. Construction loads data
 * only when position is 0; other instances wait for onSelect with a matching index, and the loaded
 * flag keeps that first fetch to one time. Later loads come from pull-to-refresh (back to page 1)
 * or load-more (next page). While attached to a window, the view listens on EventBus for comment
 * events and bumps the matching item's comment count.
 */
package com.ixnelin.moment.widget.news

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.adapter.BaseQuickAdapter
import com.ixnelin.moment.entity.BannerBean
import com.ixnelin.moment.entity.BannerData
import com.ixnelin.moment.entity.NewsBean
import com.ixnelin.moment.entity.NewsEntity
import com.ixnelin.moment.extension.formatCount
import com.ixnelin.moment.module.news.NewsDetailsActivity
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator

import i.f.a.decor.IndexCallback
import app.event.Heartbeat
import app.event.TextEvent
import app.net.ResultCallback
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.BaseNewsBannerAdapter
import app.news.adapter.SparseViewHolder
import app.util2.TimeUtils
import app.util2.Utils

import org.greenrobot.eventbus.ThreadMode

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity

/**
 * The context is cast to both Activity and LifecycleOwner, so any other context throws
 * ClassCastException; cateId goes into both request URLs and position is compared against
 * onSelect's argument.
 */
class NewsContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    val cateId: String? = null,
    val position: Int = 0
) : ConstraintLayout(context, attrs), IndexCallback {

    /**
     * Set by onSelect to whether the last selected index matched position; it is still false when
     * the init block reads it.
     */
    private var selected = false
    private val newsAdapter: NewsAdapter
    /**
     * Shared by reference with NewsAdapter, so it is mutated in place and never reassigned.
     */
    private val _list: MutableList<NewsBean> by lazy {
        ArrayList()
    }
    private val _bannerList: MutableList<BannerBean> by lazy {
        ArrayList()
    }

    /**
     * One-based page sent to consult_list; a successful response while this is 1 replaces the
     * list, any higher value appends.
     */
    private var page = 1

    /**
     * Stays true once the first news and banner fetch has started, so onSelect does not refetch on
     * later selections.
     */
    private var loaded = false

    private val headerView: View

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_news_cate_container, this)
        val rvList = findViewById<RecyclerView>(R.id.rvNewsList)!!
        rvList.apply {
            layoutManager = LinearLayoutManager(context)
        }
        // Inflated against rvList for layout params but not attached; the adapter hosts it as the
        // list header, which carries the banner.
        headerView = LayoutInflater.from(context).inflate(R.layout.layout_news_head, rvList, false)
        newsAdapter = NewsAdapter(context, _list, headerView)
        rvList.adapter = newsAdapter
        // view_loadmore is handed over as the footer the adapter drives through its load states.
        newsAdapter.attachToRecyclerView(
            rvList, rvList.layoutManager, LayoutInflater
                .from(context).inflate(R.layout.view_loadmore, rvList, false)
        )
        // Starts in EMPTY so no load-more fires until a response reports more pages.
        newsAdapter.updateLoadState(BaseQuickAdapter.ELoadState.EMPTY)
        // Gallery style with zero page margin and 0.90 scale; the adapter reads _bannerList, and
        // Margins(left, top, right, bottom) puts the indicator 15dp from the right and 5dp from
        // the bottom.
        headerView.findViewById<Banner<BannerBean,BannerAdapter2>>(R.id.pbContent)!!
            .setBannerGalleryMZ(0, .90f)
            .addBannerLifecycleObserver((context as LifecycleOwner))
            .isAutoLoop(true).setAdapter(BannerAdapter2(context, _bannerList))
            .setOnBannerListener { data, position -> // 执行跳转页面事件操作
                context.startActivity<NewsDetailsActivity>("id" to (data as BannerBean).id) }
            .setIndicator(CircleIndicator(context))
            .setIndicatorGravity(2)
            .setIndicatorMargins(IndicatorConfig.Margins(0, 0, Utils.dpToPx(context, 15f).toInt(), Utils.dpToPx(context, 5f).toInt()))
            .setIndicatorSelectedColor(ContextCompat.getColor(context, R.color.color_ffcd00))
            .setIndicatorNormalColor(Color.parseColor("#4dffffff"));
        // The callback's position is used directly as an index into _list.
        newsAdapter.setOnItemClickListener { _, position ->
            context.startActivity<NewsDetailsActivity>(
                    "id" to _list[position].id)
        }
        // Resetting page to 1 makes the next news success replace the list and also drops any
        // load-more response still in flight.
        findViewById<SwipeRefreshLayout>(R.id.fsNewsContainer)!!.setOnRefreshListener {
            page = 1
            loadData(0)
            loadData(1)
        }
        // Incremented before the request, so with page 2 shown the request asks for page=3.
        newsAdapter.setLoadMoreListener {
            page++;
            loadData(0)
        }
        // Only position 0 gets here during construction.
        if (selected || position == 0) {
            loaded = true
            loadData(0)
            loadData(1)
        }
    }

    /**
     * The empty state appears only when there are no news items and no banners, and only news
     * responses call this.
     */
    fun updateEmptyView() {
        if (_bannerList.isEmpty() && _list.isEmpty()) {
            findViewById<MultipleLayout>(R.id.vgNewsContainer)!!.showEmpty()
        } else {
            findViewById<MultipleLayout>(R.id.vgNewsContainer)!!.showContent()
        }

    }

    /**
     * Type 0 fetches the current news page and type 1 fetches the banners; any other value does
     * nothing.
     */
    fun loadData(type: Int) {
        when (type) {
            0 -> {
                // Snapshot of the page this request was made for, checked again when the response
                // arrives.
                val requestPage = page
                // member_id is sent empty when App.uid is null.
                OkClientHelper.request(
                    context as Activity, "consult_list?page=${page}&id=${cateId}&member_id=${App.uid ?: ""}",
                    NewsEntity::class.java,
                    object : ResultCallback {
                        override fun onFailure(t: Any?) {
                            findViewById<SwipeRefreshLayout>(R.id.fsNewsContainer)!!.isRefreshing = false
                            newsAdapter.updateLoadState(BaseQuickAdapter.ELoadState.GONE)
                        }

                        @SuppressLint("NotifyDataSetChanged")
                        override fun onSuccess(t: Any?) {
                            // Drops a stale response, e.g. a page 3 result arriving after a
                            // refresh has reset page to 1, so the two pages never mix.
                            if (requestPage != page) return
                            findViewById<SwipeRefreshLayout>(R.id.fsNewsContainer)!!.isRefreshing = false
                            val data = t as NewsEntity
                            // Non-200 leaves the list unchanged but still runs the load-state and
                            // empty-view updates below.
                            if (data.code == 200) {
                                data.data?.data?.apply {
                                    if (page == 1) {
                                        _list.clear()
                                        _list.addAll(this)
                                        newsAdapter.notifyDataSetChanged()
                                    } else {
                                        // Each append notifies position _list.size, which lines up
                                        // with the one-slot header offset that onCommentEvent also
                                        // adds.
                                        forEach {
                                            _list.add(it)
                                            newsAdapter.notifyItemInserted(_list.size)
                                        }
                                    }
                                }
                            }
                            // current_page 2 with last_page 5 gives READY for more; equal values,
                            // or both null when data.data is absent, give EMPTY.
                            if (data.data?.current_page != data.data?.last_page) {
                                newsAdapter.updateLoadState(BaseQuickAdapter.ELoadState.READY)
                            } else {
                                newsAdapter.updateLoadState(BaseQuickAdapter.ELoadState.EMPTY)
                            }
                            updateEmptyView()
                        }
                    }
                )
            }

            1 -> {
                OkClientHelper.request(
                    context as Activity,
                    "consult_banner?id=${cateId}",
                    BannerData::class.java,
                    object : ResultCallback {
                        // A failed banner request hides the whole banner container and keeps the
                        // old list.
                        override fun onFailure(t: Any?) {
                            headerView.findViewById<RelativeLayout>(R.id.vgBanner)!!.visibility =
                                View.GONE

                        }

                        override fun onSuccess(t: Any?) {
                            val data = t as BannerData
                            // Cleared before the code check, so a non-200 response empties the
                            // carousel and hides its container.
                            _bannerList.clear()
                            if (data.code == 200) {
                                data.data?.apply {
                                    _bannerList.addAll(this)
                                }
                            }
                            // The carousel adapter reads _bannerList, so notifying it is enough to
                            // show the new banners.
                            headerView.findViewById<Banner<BannerBean,BannerAdapter2>>(R.id.pbContent)!!
                                .adapter.notifyDataSetChanged()
                            headerView.findViewById<RelativeLayout>(R.id.vgBanner)!!
                                .visibility = if (_bannerList.isEmpty()) View.GONE else View.VISIBLE
                        }
                    }
                )
            }
        }
    }

    /**
     * On a match, both loads run the first time, and Heartbeat(false) is posted on every match.
     */
    override fun onSelect(parent: Int) {
        if (position == parent) {
            if (!loaded) {
                loaded = true
                loadData(0)
                loadData(1)
            }
            EventBus.getDefault().post(Heartbeat(false))
        }
        selected = position == parent
    }

    /**
     * Registration is paired with onDetachedFromWindow, so comment events arrive only while the
     * view is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }

    /**
     * event.text carries a news id, and the matching item's comment count goes up by one, e.g. "7"
     * to "8" or null to "1".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentEvent(event: TextEvent) {
        var bean = _list.find {
            it.id == event.text
        }
        bean?.apply {
            this.comments = try {
                ((this.comments?.toInt() ?: 0) + 1).toString()
            } catch (e: Exception) {
                // A count that does not parse as an Int is left unchanged.
                bean.comments
            }
            // Adds one to the list index for the header row at adapter position 0.
            newsAdapter.notifyItemChanged(_list.indexOf(bean)+1)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Binds each banner's image through Glide, with the default banner icon as placeholder and
     * error image, and sets its title.
     */
    class BannerAdapter2(
        private val imageContext: Context,
        list: List<BannerBean>
    ) :
        BaseNewsBannerAdapter<BannerBean>(list) {
        override fun onBindView(
            holder: SparseViewHolder?,
            data: BannerBean?,
            position: Int,
            size: Int
        ) {
            Glide.with(imageContext).load(data?.img).apply(
                RequestOptions().placeholder(R.mipmap.icon_news_banner_default)
                    .error(R.mipmap.icon_news_banner_default)
            ).into(holder!!.getImageView(R.id.ivContent));
            holder.getTextView(R.id.tvBannerTitle).text = data?.title
        }

    }

    /**
     * Binds news rows from item_mews below the shared header view passed to the base adapter.
     */
    class NewsAdapter(
        private val imageContext: Context,
        list: List<NewsBean>?,
        headView: View
    ) :
        BaseHeaderQuickAdapter<NewsBean>(
             imageContext, R.layout.item_mews, list, headView
        ) {
        @SuppressLint("SetTextI18n")
        override fun convert(holder: SparseViewHolder?, data: NewsBean?) {
            holder?.getTextView(R.id.tvNewName)?.text = data?.title
            holder?.getTextView(R.id.tvNewsAnchor)?.text = data?.memberid?.username
            holder?.getImageView(R.id.ivNewCover)?.apply {
                Glide.with(imageContext).load(data?.img).apply(
                    RequestOptions().placeholder(R.mipmap.icon_news_default)
                        .error(R.mipmap.icon_news_default)
                ).into(this)
            }
            // The count goes through formatCount and falls back to "0" when null, followed by the
            // word for comments.
            holder?.getTextView(R.id.tvNewsComment)?.text = "${data?.comments?.let(::formatCount) ?: "0"}评论"
            // A missing created_at is formatted as 0.
            holder?.getTextView(R.id.tvNewsPushTime)?.text = TimeUtils.formatRelativeTime(data?.created_at ?: 0)
        }
    }
}
