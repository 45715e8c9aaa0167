/*
 * Builds a home screen of live and replay videos: a two-column grid of recommended items under a
 * header, which holds a banner carousel and a horizontal strip of hot matches. One
 * `RecommendHotLiveData` response fills all three. `bindHotLiveData` clears and refills the three
 * backing lists in place, then notifies each adapter. Data comes from a cached JSON string at
 * startup and from the `new_indexs` request on refresh, resume or tab reselection. Every item tap
 * first destroys the floating video window. It then opens `LiveActivity` or `ReplayActivity`, or,
 * for some banners, an external URL.
 */
package com.ixnelin.moment.module.home

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import i.f.a.decor.IndexCallback
import app.net.ResultCallback
import app.common.ui.BaseLazyFragment
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.HomeBannerAdapter
import app.news.adapter.SparseViewHolder
import app.util2.TimeUtils
import app.util2.PrefsUtils
import app.util2.utils
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.LiveInfoBean
import com.ixnelin.moment.entity.RecommendHotLiveData
import com.ixnelin.moment.entity.live.TVUser
import com.ixnelin.moment.module.live.LiveActivity
import com.ixnelin.moment.net.OkClientHelper
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.RectangleIndicator
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.yhao.floatwindow.FloatWindow
import kotlinx.android.synthetic.main.frag_home.*
import kotlinx.android.synthetic.main.layout_home_head.view.*
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Reacts to tab switching through `onSelect` from `IndexCallback`, so that returning to this tab
 * can trigger a reload.
 */
class HomeFragment : BaseLazyFragment(), IndexCallback {
    /**
     * Both adapters are lateinit and only assigned in `initData`, so `initListener` and
     * `bindHotLiveData` throw if they run before `initData`.
     */
    lateinit var adapter: BaseHeaderQuickAdapter<LiveInfoBean>
    lateinit var snapAdapter: BaseHeaderQuickAdapter<LiveInfoBean>
    /**
     * These three lists are the same instances handed to the adapters and the banner, so they must
     * be cleared and refilled, never reassigned, or the views would stop seeing updates.
     */
    private val listData: MutableList<LiveInfoBean> by lazy {
        ArrayList()
    }
    private val snapData: MutableList<LiveInfoBean> by lazy {
        ArrayList()
    }
    private val bannerData: MutableList<LiveInfoBean> by lazy {
        ArrayList()
    }

    /**
     * Wires the pull-to-refresh, grid tap, hot-match tap and search tap handlers, and needs
     * `adapter` and `snapAdapter` to be initialized already.
     */
    override fun initListener() {
        swipeLayout.setOnRefreshListener { loadData(0) }
        adapter.setOnItemClickListener { view, position ->
            if (FloatWindow.get("float_window_video") != null) {
                FloatWindow.destroy("float_window_video")
            }
            // A `video_type` of 0 opens `LiveActivity` with the tournament id, a `TVUser` holding
            // member id and URL, the state and the type; any other value opens `ReplayActivity`
            // with the item URL and id.
            if (listData[position].video_type == 0) {
                val bundle = TVUser()
                bundle.member_id = listData[position].member_id
                bundle.url = listData[position].url
                AnkoInternals.internalStartActivity(
                    requireActivity(),
                    LiveActivity::class.java,
                    arrayOf(
                        "id" to listData[position].tournament_id,
                        "data" to bundle,
                        "state" to listData[position].state,
                        "type" to listData[position].type
                    )
                )
            } else {
                // Appends the whole current grid list to `shareElements` before opening the replay
                // screen; nothing here clears it first, so repeated taps add the list again.
                shareElements.addAll(listData)
                AnkoInternals.internalStartActivity(
                    requireActivity(),
                    ReplayActivity::class.java,
                    arrayOf(
                        "url" to listData[position].url,
                        "id" to listData[position].id
                    )
                )
            }
        }
        // Hot-match taps always open `LiveActivity`, whatever the item's `video_type`, with the
        // same extras as live grid items.
        snapAdapter.setOnItemClickListener { view, position ->
            if (FloatWindow.get("float_window_video") != null) {
                FloatWindow.destroy("float_window_video")
            }
            val bundle = TVUser()
            bundle.member_id = snapData[position].member_id
            bundle.url = snapData[position].url
            AnkoInternals.internalStartActivity(
                requireActivity(),
                LiveActivity::class.java,
                arrayOf(
                    "id" to snapData[position].tournament_id,
                    "data" to bundle,
                    "state" to snapData[position].state,
                    "type" to snapData[position].type
                )
            )
        }
        cl_matchresearch.setOnClickListener {
            AnkoInternals.internalStartActivity(
                requireActivity(),
                SearchMatchActivity::class.java,
                arrayOf<Pair<String, Any?>>()
            )
        }
    }

    /**
     * The header is inflated with the RecyclerView as parent but not attached, because the header
     * adapter adds it itself; `initData` relies on `headview` being set here first.
     */
    override fun initView() {
        recyclerView.layoutManager = GridLayoutManager(activity, 2)
        headview = LayoutInflater.from(activity).inflate(R.layout.layout_home_head, recyclerView, false)
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_home
    }

    lateinit var headview: View

    /**
     * Starts true so the first `onResume` loads data; `onSelect` then keeps it true only while
     * position 4 is the selected tab.
     */
    private var needRefresh = true

    // Reload when switched back to position 4 after having left it
    override fun onSelect(position: Int) {
        // Trace: on tab 4 the flag is true, switching to tab 1 sets it false, and returning to tab
        // 4 while resumed sees false and reloads, then sets it true again; while away, `onResume`
        // skips reloading.
        if (position == 4) {
            if (!needRefresh && isResumed) {
                loadData(0)
            }
            needRefresh = true
        } else {
            needRefresh = false
        }
    }

    /**
     * Reloads on every resume while this tab is selected, for example after coming back from a
     * live or replay screen.
     */
    override fun onResume() {
        super.onResume()
        if (needRefresh) {
            loadData(0)
        }
    }

    /**
     * Sets up the banner and both adapters, then binds any cached response so content appears
     * before the network request returns.
     */
    override fun initData() {

        (headview.banner as Banner<LiveInfoBean, HomeBannerAdapter<LiveInfoBean>>)
            .addBannerLifecycleObserver(this)
            .setAdapter(object : HomeBannerAdapter<LiveInfoBean>(bannerData) {
                // Loads the banner cover, showing a black rounded shape on failure, and builds the
                // caption text below.
                override fun onBindView(holder: SparseViewHolder?, data: LiveInfoBean?, position: Int, size: Int) {
                    Glide.with(requireContext())
                        .load(data?.cover)
                        .apply(
                            RequestOptions()
                                .error(R.drawable.shape_half_r_6_black)
                        )
                        .into(holder!!.getImageView(R.id.ivContent))
                    // Only live, non-ad banners show "league home vs away", each part falling back
                    // to its `_zh` field when null; for example, a null `league_name` with
                    // `league_name_zh` "Premier" gives "Premier Home vs Away"; all other banners
                    // show `title`.
                    holder.getTextView(R.id.tvInfo).text =
                        if (data != null && data.video_type == 0 && data.ad_type == 0) (data.league_name
                            ?: data.league_name_zh) + " " + (data.home_name_zh
                            ?: data.home_team_zh) + " vs " + (data.away_name_zh
                            ?: data.away_team_zh)
                        else data?.title

                }

            }).setOnBannerListener { data, position ->
                if (FloatWindow.get("float_window_video") != null) {
                    // The banner listener passes an untyped item, so it is cast to `LiveInfoBean`
                    // below, which throws if the banner holds anything else.
                    FloatWindow.destroy("float_window_video")
                }
                data as LiveInfoBean
                // A `jump_type` of 2 opens `url` with an `ACTION_VIEW` intent, and a failure such
                // as no app able to handle it is swallowed; 1 opens `LiveActivity` with only the
                // member id.
                if (data.jump_type == 2) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.url)))
                    } catch (e: Exception) {
                    }
                } else if (data.jump_type == 1) {
                    try {
                        val bundle = TVUser()
                        bundle.member_id = data.member_id
                        AnkoInternals.internalStartActivity(
                            requireActivity(),
                            LiveActivity::class.java, arrayOf("data" to bundle)
                        )
                    } catch (e: Exception) {
                    }
                } else {
                    // For other jump types, only banners with `ad_type` 0 navigate; any other ad
                    // type does nothing on tap.
                    if (data.ad_type == 0) {
                        if (data.video_type == 0) {
                            val bundle = TVUser()
                            bundle.member_id = data.member_id
                            bundle.url = data.url
                            AnkoInternals.internalStartActivity(
                                requireActivity(),
                                LiveActivity::class.java,
                                arrayOf(
                                    "id" to data.tournament_id,
                                    "data" to bundle,
                                    "state" to data.state,
                                    "type" to data.type
                                )
                            )
                        } else {
                            // Unlike grid replays, a banner replay passes `video_url` instead of
                            // `url`, while still appending the grid list to `shareElements`.
                            shareElements.addAll(listData)
                            AnkoInternals.internalStartActivity(
                                requireActivity(),
                                ReplayActivity::class.java,
                                arrayOf(
                                    "url" to data.video_url,
                                    "id" to data.id
                                )
                            )
                        }
                    }
                }
            }.setIndicator(RectangleIndicator(requireContext())).setIndicatorGravity(
                2
            ).setIndicatorSelectedColor(Color.parseColor("#FF7A1D"))
            .setIndicatorMargins(
                IndicatorConfig.Margins(
                    0,
                    0,
                    utils.dpToPx(requireContext(), 20f).toInt(),
                    utils.dpToPx(requireContext(), 10F).toInt()
                )
            )


        // The grid adapter shows `listData` below `headview`; the span lookup further down lets
        // the header use the full width.
        adapter =
            object : BaseHeaderQuickAdapter<LiveInfoBean>(activity, R.layout.item_live_list, listData, headview) {
                @SuppressLint("SetTextI18n")
                override fun convert(holder: SparseViewHolder?, data: LiveInfoBean?) {
                    // Reads the item position from the view's tag, so convert depends on the
                    // adapter having stored an `Int` there.
                    val position = holder!!.itemView.tag as Int
                    val params2 = holder.getView(R.id.relativeContent)
                        .layoutParams as LinearLayout.LayoutParams
                    // Odd tags get an 8dp start margin and a 12dp end margin, and even tags the
                    // reverse, so the gap between the two columns is 16dp and each outer edge is
                    // 12dp.
                    if (position % 2 == 1) {
                        params2.setMarginStart(
                            utils.dpToPx(activity!!, 8f).toInt()
                        )
                        params2.setMarginEnd(
                            utils.dpToPx(activity!!, 12f).toInt()
                        )
                    } else {
                        params2.setMarginEnd(
                            utils.dpToPx(activity!!, 8f).toInt()
                        )
                        params2.setMarginStart(
                            utils.dpToPx(activity!!, 12f).toInt()
                        )
                    }
                    holder.getView(R.id.viewTopLine).visibility = View.GONE
                    holder.getView(R.id.relativeContent).layoutParams = params2

                    Glide.with(context).load(data?.cover).into(holder.getImageView(R.id.ivLiveCover))
                    Glide.with(requireContext())
                        .asBitmap()
                        .load(data?.face)
                        .apply(
                            RequestOptions()
                                .error(R.mipmap.icon_default_avatar)
                        )
                        .transform(CircleCrop()).into(holder.getImageView(R.id.ivAvatar))

                    // Live items prefer `username` and fall back to `nickname` when it is empty or
                    // null; other items prefer `nickname` and fall back to `username` the same
                    // way.
                    holder.getTextView(R.id.tvName).text = (if (data != null && data.video_type == 0)
                        (data.username?.ifEmpty { data.nickname } ?: data.nickname) else
                        (data?.nickname?.ifEmpty { data.username } ?: data?.username))

                    holder.getView(R.id.tvLiveType).visibility = View.GONE
                    // Live items show the abbreviated viewer count, with null passed as "", a
                    // "league home VS away" line and the anchor badge; other items show the title
                    // and hide the count and badge.
                    if (data != null && data.video_type == 0) {
                        holder.getTextView(R.id.tvCount).text =
                            utils.abbreviateCount(data.viewer ?: "")
                        holder.getView(R.id.linearLivingState).visibility = View.GONE
                        holder.getTextView(R.id.tvDesc).text =
                            "${data.league_name_zh} ${data.home_team_zh} VS ${data.away_team_zh}"
                        holder.getTextView(R.id.tvCount).visibility = View.VISIBLE
                        holder.getView(R.id.anchorLiveView).visibility = View.VISIBLE
                    } else {
                        holder.getTextView(R.id.tvDesc).text = data?.title
                        holder.getView(R.id.linearLivingState).visibility = View.GONE
                        holder.getTextView(R.id.tvCount).visibility = View.GONE
                        holder.getView(R.id.anchorLiveView).visibility = View.GONE
                    }
                }
            }
        (recyclerView.layoutManager as GridLayoutManager).spanSizeLookup =
            object : GridLayoutManager.SpanSizeLookup() {
                // The header row spans both columns and every other row takes one, giving a
                // two-column grid under a full-width header.
                override fun getSpanSize(position: Int): Int {
                    val spanCount = if (adapter.isHeader(position)) 2 else 1
                    return spanCount
                }
            }
        recyclerView.adapter = adapter

        // The hot-match strip has no header and sizes each card from the screen width instead of
        // its layout.
        snapAdapter = object : BaseHeaderQuickAdapter<LiveInfoBean>(activity, R.layout.item_snap_leuage, snapData) {
            // For example, a 1080px-wide screen gives a width of 464px (1080 × 0.43 = 464.4,
            // truncated) and a margin of 30px (1080 × 0.028 = 30.24).
            val itemWidth = (requireContext().resources.displayMetrics.widthPixels * 0.43).toInt()
            val itemMargin = (requireContext().resources.displayMetrics.widthPixels * 0.028).toInt()

            override fun convert(holder: SparseViewHolder?, data: LiveInfoBean?) {
                val params = holder!!.itemView.layoutParams as RecyclerView.LayoutParams
                val position = holder.itemView.tag as Int
                // Every card gets a start margin, and only the last card also gets an end margin,
                // so the strip ends with the same gap it starts with.
                if (position == snapData.size - 1) {
                    params.marginEnd = (itemMargin)
                } else {
                    params.marginEnd = (0)
                }
                params.marginStart = (itemMargin)
                params.width = (itemWidth)

                // Live items show the match layout; any other item, including a null one that then
                // fails the `!!` below, shows the replay icon, cover, title and an empty time.
                if (data != null && data.video_type == 0) {
                    holder.getTextView(R.id.tvLeagueName).text = data.league_name_zh
                    // Uses `start_time_int` when `match_time_int` is 0, and puts the formatted
                    // time on one line by replacing newlines with spaces.
                    holder.getTextView(R.id.tvLeagueTime).text = TimeUtils.getScheduleTime(
                        if (data.match_time_int == 0) data.start_time_int else data.match_time_int
                    ).replace("\n", " ")
                    holder.getTextView(R.id.tv_home_name).text = data.home_team_zh
                    holder.getTextView(R.id.tv_away_name).text = data.away_team_zh
                    holder.getTextView(R.id.tv_home_score).text = data.home_score
                    holder.getTextView(R.id.tv_away_score).text = data.away_score
                    // The fallback logo is chosen by the `type` string: "1", "2" and "8"–"11" each
                    // pick their own drawable, and any other value picks the generic league icon;
                    // the away logo below repeats the same mapping.
                    Glide.with(requireContext()).load(data.home_logo).apply(
                        RequestOptions().error(
                            when (data.type) {
                                "1" -> {
                                    R.mipmap.icon_no_img_football
                                }
                                "2" -> {
                                    R.mipmap.icon_no_img_basketball
                                }
                                "8" -> {
                                    R.mipmap.icon_game_lol_logo
                                }
                                "9" -> {
                                    R.mipmap.icon_game_kog_logo
                                }
                                "10" -> {
                                    R.mipmap.icon_game_dota2_logo
                                }
                                "11" -> {
                                    R.mipmap.icon_game_csgo_logo
                                }
                                else -> {
                                    R.mipmap.icon_default_other_league
                                }
                            }
                        )
                    ).into(holder.getImageView(R.id.ivHomeAvatar))
                    Glide.with(requireContext()).load(data.away_logo).apply(
                        RequestOptions().error(
                            when (data.type) {
                                "1" -> {
                                    R.mipmap.icon_no_img_football
                                }
                                "2" -> {
                                    R.mipmap.icon_no_img_basketball
                                }
                                "8" -> {
                                    R.mipmap.icon_game_lol_logo
                                }
                                "9" -> {
                                    R.mipmap.icon_game_kog_logo
                                }
                                "10" -> {
                                    R.mipmap.icon_game_dota2_logo
                                }
                                "11" -> {
                                    R.mipmap.icon_game_csgo_logo
                                }
                                else -> {
                                    R.mipmap.icon_default_other_league
                                }
                            }
                        )
                    ).into(holder.getImageView(R.id.ivAwayAvatar))

                    holder.getView(R.id.ivReplayView).visibility = View.GONE
                } else {
                    // The cover image goes into the away-logo view, which doubles as the thumbnail
                    // for non-live items.
                    holder.getView(R.id.ivReplayView).visibility = View.VISIBLE
                    Glide.with(requireContext()).load(data!!.cover).into(holder.getImageView(R.id.ivAwayAvatar))
                    holder.getTextView(R.id.tvLeagueName).text = data.title
                    holder.getTextView(R.id.tvLeagueTime).text = ""
                }
            }
        }
        headview.snapRecyclerView.adapter = snapAdapter

        // Restores the last cached response from preferences under `home_cached_data`; a missing
        // value skips this, and a parse or bind error is ignored so startup continues.
        try {
            val string2 = PrefsUtils.getString2(context, "home_cached_data", null)
            if (string2 != null) {
                bindHotLiveData(JSON.parseObject(string2, RecommendHotLiveData::class.java))
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Requests `new_indexs` and parses the result as `RecommendHotLiveData`; the `page` argument
     * is not passed on.
     */
    fun loadData(page: Int) {
        OkClientHelper.instance.load(
            activity,
            "new_indexs",
            RecommendHotLiveData::class.java,
            object : ResultCallback {
                // This branch only stops the refresh spinner and shows the empty state if the grid
                // list is still empty; it binds nothing.
                override fun onSuccess(data: Any?) {
                    swipeLayout?.isRefreshing = false
                    if (listData.isEmpty()) {
                        text?.showEmpty()
                    }
                }

                // This branch casts the callback argument to `RecommendHotLiveData` and binds it,
                // so list updates arrive here; any other type throws `ClassCastException`.
                override fun onFailure(errorDescribe: Any?) {
                    text?.showContent()
                    swipeLayout?.isRefreshing = false
                    bindHotLiveData(errorDescribe as RecommendHotLiveData)
                }
            })
    }

    /**
     * A null response or any code other than 200 leaves all lists and visibility unchanged.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun bindHotLiveData(recommendHotLiveData: RecommendHotLiveData?) {
        recommendHotLiveData?.let {
            if (recommendHotLiveData.code == 200) {
                recommendHotLiveData.data?.let {
                    // Each list is cleared before refilling, so a response with null or empty
                    // `recommend` or `hot_matches` empties that section instead of keeping stale
                    // items.
                    listData.clear()
                    if (!it.recommend.isNullOrEmpty())
                        listData.addAll(it.recommend)
                    adapter.notifyDataSetChanged()
                    bannerData.clear()
                    bannerData.addAll(it.banner)
                    headview.banner
                        .adapter
                        .notifyDataSetChanged()
                    snapData.clear()
                    if (!it.hot_matches.isNullOrEmpty()) snapData.addAll(it.hot_matches)
                    snapAdapter.notifyDataSetChanged()
                }
                // This runs even when `data` is null, and then hides or shows the hot section
                // based on whichever matches are still in `snapData`.
                if (snapData.isEmpty()) {
                    headview.snapRecyclerView.visibility = View.GONE
                    headview.ll_hot.visibility = View.GONE
                } else {
                    headview.snapRecyclerView.visibility = View.VISIBLE
                    headview.ll_hot.visibility = View.VISIBLE
                }
            }
        }
    }
}
