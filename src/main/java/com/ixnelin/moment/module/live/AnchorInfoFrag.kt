/*
 * Shows an anchor's profile header above a list of that anchor's scheduled matches. initView
 * inflates the header, and initData builds the adapter around _list with that header and then
 * renders it. setAnchorDetails stores new details and re-renders once the header exists.
 * renderHeader fills popularity, fans, action row, avatar and username from anchorDetails, then
 * clears _list and calls loadSchedule, whose callback appends matches and toggles the header's
 * empty view.
 */
package com.ixnelin.moment.module.live

import android.annotation.SuppressLint
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import i.f.a.decor.ChangeListener
import app.analyst.PageStateCallback
import app.net.ResultCallback
import app.common.ui.AppConfig
import app.common.ui.BaseLazyFragment
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util.ChatHelper
import app.util2.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.entity.live.LiveDetailsData
import com.ixnelin.moment.entity.score.BallEntity
import com.ixnelin.moment.entity.score.BallScoreData
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.CustomRoundImageView
import kotlin.random.Random

class AnchorInfoFrag : BaseLazyFragment(), ChangeListener {

    /**
     * Null until setAnchorDetails is called; renderHeader does nothing while it is null, and
     * loadSchedule reads member_id from it.
     */
    private var anchorDetails: LiveDetailsData.LiveDetailsBean? = null
    private lateinit var headView: View
    /**
     * Backing list handed to the adapter; each change to it is followed by notifyDataSetChanged.
     */
    private val _list: ArrayList<BallEntity> by lazy { ArrayList() }
    private lateinit var adapter: BaseHeaderQuickAdapter<BallEntity>

    override fun initView() {
        // Inflating against the RecyclerView with attachToRoot false gives the header layout
        // params from that parent without attaching it; the adapter receives it as its header
        // view.
        headView = LayoutInflater.from(requireContext()).inflate(
            R.layout.layout_live_anchor_head,
            requireView().findViewById<RecyclerView>(R.id.recyclerViewAnchor),
            false
        )
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // Rows are bound from each BallEntity: team names default to empty text, and the info line
        // joins date, start time and league name, with each hyphen in the date turned into a
        // slash.
        adapter = object : BaseHeaderQuickAdapter<BallEntity>(
            requireContext(),
            R.layout.item_anchor_book,
            _list,
            headView
        ) {

            override fun convert(helper: SparseViewHolder?, item: BallEntity?) {
                helper?.getTextView(R.id.tvHomeName)?.apply {
                    text = item?.home_team_zh ?: ""
                }
                helper?.getTextView(R.id.tvAwayName)?.apply {
                    text = item?.away_team_zh ?: ""
                }
                helper?.getTextView(R.id.tvInfo)?.apply {
                    text = "${item?.date?.replace("-", "/")}  ${item?.start_time}  ${item?.league_name_zh}"
                }
                helper?.getImageView(R.id.ivHomeLogo)?.apply {
                    // If the logo fails to load, a tournament_type of "1" shows the football icon,
                    // and any other value, null included, shows the basketball icon.
                    Glide.with(requireContext())
                        .load(item?.home_logo)
                        .error(if (item?.tournament_type == "1") R.mipmap.icon_football else R.mipmap.icon_basketball)
                        .into(this)
                }
                helper?.getImageView(R.id.ivAwayLogo)?.apply {
                    Glide.with(requireContext())
                        .load(item?.away_logo)
                        .error(if (item?.tournament_type == "1") R.mipmap.icon_football else R.mipmap.icon_basketball)
                        .into(this)
                }
            }
        }

        val recyclerView: RecyclerView = requireView().findViewById(R.id.recyclerViewAnchor)!!
        recyclerView.adapter = adapter

        // Renders details that arrived through setAnchorDetails before the header existed.
        renderHeader()
    }

    override fun initListener() {
        // The click handler casts the host activity to PageStateCallback, so the host must
        // implement it.
        headView.findViewById<LinearLayout>(R.id.llAction)!!.setOnClickListener {
            ((requireActivity()) as PageStateCallback).onEmpty()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_anchor_info
    }

    @SuppressLint("SetTextI18n")
    fun setAnchorDetails(details: LiveDetailsData.LiveDetailsBean?) {
        anchorDetails = details
        if (this::headView.isInitialized) {
            renderHeader()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun renderHeader() {
        val details = anchorDetails ?: return
        headView.findViewById<TextView>(R.id.tvPopularity)!!.apply {
            // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24, so
            // older versions use the one-argument form on the same formatted string.
            text = if (isAtLeastN()) {
                // An empty viewer value becomes a random whole number from 0 to 9999, since
                // nextDouble is below 1 and the product is truncated; otherwise
                // Utils.abbreviateCount formats the count.
                Html.fromHtml(
                    String.format(
                        getString(R.string.string_live_anchor_info),
                        if (TextUtils.isEmpty(details.viewer)) (Random.nextDouble() * 10000).toInt() else Utils.abbreviateCount(details.viewer),
                        getString(R.string.string_anchor_pop_count)
                    ), Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                Html.fromHtml(
                    String.format(
                        getString(R.string.string_live_anchor_info),
                        if (TextUtils.isEmpty(details.viewer)) (Random.nextDouble() * 10000).toInt() else Utils.abbreviateCount(details.viewer),
                        getString(R.string.string_anchor_pop_count)
                    )
                )
            }
        }
        headView.findViewById<TextView>(R.id.tvFans)!!.apply {
            text = if (isAtLeastN()) {
                // The fan count is always random: nextInt(8000) yields 0 to 7999, so adding 1000
                // gives 1000 to 8999.
                Html.fromHtml(
                    String.format(
                        getString(R.string.string_live_anchor_info),
                        (Random.nextInt(8000) + 1000).toString(),
                        getString(R.string.string_anchor_fans)
                    ), Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                Html.fromHtml(
                    String.format(
                        getString(R.string.string_live_anchor_info),
                        (Random.nextInt(8000) + 1000).toString(),
                        getString(R.string.string_anchor_fans)
                    )
                )
            }
        }
        headView.findViewById<LinearLayout>(R.id.llAction)!!.apply {
            // The action row is shown only when the anchor's uid differs from App.uid and night
            // mode is off.
            visibility = if (details.uid != App.uid && !AppConfig.isNightMode()) View.VISIBLE else View.GONE
        }
        // face is used when non-null, otherwise avatar; the URL passes through
        // ChatHelper.replaceCdnHosts, and a failed load shows the default avatar.
        Glide.with(requireContext()).asBitmap()
            .load(ChatHelper.replaceCdnHosts(details.face ?: details.avatar))
            .apply(RequestOptions().error(R.mipmap.icon_default_avatar))
            .into(headView.findViewById<CustomRoundImageView>(R.id.ivAvatar)!!)
        val username = details.username
        if (!TextUtils.isEmpty(username) && username.length == 11) {
            // The username must be 11 characters: a 1, then a digit from 3 to 9, then nine digits.
            // For 13900001234, substring(0, 3) is 139 and substring(7) is 1234, giving
            // 139****1234.
            if (Regex("[1][3456789]\\d{9}").matches(username)) {
                // hides the middle four digits of a phone-number username
                headView.findViewById<TextView>(R.id.tvUsername)!!.text =
                    username.substring(0, 3) + "****" + username.substring(7)
            } else {
                headView.findViewById<TextView>(R.id.tvUsername)!!.text = details.username
            }
        } else {
            headView.findViewById<TextView>(R.id.tvUsername)!!.text = details.username
        }

        // Rows of the previous anchor are cleared before the new request, since loadSchedule only
        // appends.
        _list.clear()
        adapter.notifyDataSetChanged()
        loadSchedule(0)
    }

    /**
     * Requests the schedule by the anchor's member_id. onSuccess only refreshes the empty view.
     * onFailure casts the object to BallScoreData, appends its data when non-null and then
     * refreshes the empty view.
     */
    fun loadSchedule(page: Int) {
        OkClientHelper.request(
            requireActivity(),
            "anchor_schedule?member_id=" + anchorDetails?.member_id,
            BallScoreData::class.java,
            object : ResultCallback {
                override fun onSuccess(`object`: Any?) {
                    updateEmptyState()
                }

                @SuppressLint("NotifyDataSetChanged")
                override fun onFailure(`object`: Any?) {
                    `object` as BallScoreData
                    `object`.data?.apply {
                        _list.addAll(this)
                        adapter.notifyDataSetChanged()
                    }
                    updateEmptyState()
                }

            }
        )

    }

    /**
     * The empty view lives in the header, so it shows above an empty list and hides once any match
     * is present.
     */
    private fun updateEmptyState() {
        headView.findViewById<LinearLayout>(R.id.llEmpty)!!.apply {
            visibility = if (_list.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Both ChangeListener callbacks take no action in this fragment.
     */
    override fun onIndexSelect(position: Int) {
    }

    override fun onStateChanged(state: Boolean, prevPos: Int) {
    }

}
