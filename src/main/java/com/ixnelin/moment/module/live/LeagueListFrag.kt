/*
 * Shows a two-column grid of TVUser streams for one live match and lets the user switch which
 * stream is playing. refreshData replaces the shared list and stores the match details. The
 * adapter's convert then draws each stream's cover, name, viewer count, avatar and playing badge,
 * plus the teams and league taken from those stored details. A tap tells the hosting LiveActivity
 * to switch streams and moves the single playing flag to the tapped item. The adapter is lateinit
 * and created in initData, so initListener and refreshData depend on initData having run first.
 */
package com.ixnelin.moment.module.live

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import i.f.a.decor.ChangeListener
import app.util2.utils
import app.common.ui.BaseFragment
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util.ChatHelper
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.live.LiveDetailsData
import com.ixnelin.moment.entity.live.TVUser
import com.ixnelin.moment.widget.MultipleLayout

class LeagueListFrag : BaseFragment(), ChangeListener {
    /**
     * Backing list handed to the adapter. refreshData and onItemClick change it in place, so the
     * adapter sees their changes once it is notified.
     */
    private val mData by lazy { ArrayList<TVUser>() }
    /**
     * Match details shared by every item's description and league labels. Null until refreshData
     * supplies them.
     */
    private var liveInfo: LiveDetailsData.LiveDetailsBean? = null
    private lateinit var adapter: BaseHeaderQuickAdapter<TVUser>

    override fun getLayoutId(): Int = R.layout.frag_league_list

    override fun initData() {
        adapter = object : BaseHeaderQuickAdapter<TVUser>(activity, R.layout.item_new_live_list, mData) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: SparseViewHolder, item: TVUser) {
                // The cover URL goes through ChatHelper.replaceCdnHosts before Glide loads it. The
                // rounded black shape shows while the image loads.
                Glide.with(requireContext()).load(ChatHelper.replaceCdnHosts(item.cover)).apply(RequestOptions().placeholder(R.drawable.shape_round_r_5_black)).into(helper.getImageView(R.id.ivLiveCover))
                helper.getTextView(R.id.tvName).text = item.username
                helper.getTextView(R.id.tvCount).text = utils.abbreviateCount(item.viewer ?: "")
                Glide.with(requireContext()).asBitmap().load(item.face).apply(RequestOptions().circleCrop()).into(helper.getImageView(R.id.ivAvatar))
                helper.getView(R.id.linearLivingState).visibility = if (item.isPlaying) View.VISIBLE else View.GONE
                // The cast assumes an Int position has been stored in the item view's tag.
                val position = helper.itemView.tag as Int
                helper.getView(R.id.anchorLiveView1).visibility = View.VISIBLE
                val layoutParams = helper.getView(R.id.relativeContent).layoutParams as LinearLayout.LayoutParams
                // In a two-span grid, odd positions sit in the right column. For example, position
                // 3 gets an 8dp start margin and position 2 gets an 8dp end margin, which leaves a
                // gap between the columns.
                if (position % 2 == 1) {
                    layoutParams.marginEnd = 0
                    layoutParams.marginStart = utils.dpToPx(activity!!, 8F).toInt()
                } else {
                    layoutParams.marginStart = 0
                    layoutParams.marginEnd = utils.dpToPx(activity!!, 8F).toInt()
                }
                helper.getView(R.id.relativeContent).layoutParams = layoutParams
                // With no match details, binding stops here, so the description and league labels
                // keep the text the recycled view already had.
                val liveInfo = this@LeagueListFrag.liveInfo ?: return
                helper.getTextView(R.id.tvDesc).text = liveInfo.home_team_zh + "  VS  " + liveInfo.away_team_zh
                helper.getTextView(R.id.tvLiveType).text = liveInfo.league_name_zh
            }
        }
        rootView!!.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
        // Shows the empty state if no data has arrived by the time the adapter is attached.
        if (mData.isEmpty()) {
            rootView!!.findViewById<MultipleLayout>(R.id.transLayout)!!.showEmpty()
        }
    }

    override fun onIndexSelect(index: Int) {}

    override fun initListener() {
        adapter.setOnItemClickListener { view, position -> onItemClick(view, position) }
    }

    private fun onItemClick(view: View, position: Int) {
        // Tapping the stream that is already playing does nothing.
        if (mData[position].isPlaying) {
            return
        }
        (activity as LiveActivity).switchTvUser(mData[position])
        // Clears every flag so that only one item stays marked as playing. Tapping position 2, for
        // example, sets all flags false and then sets position 2 true, and the full refresh
        // updates every badge.
        for (tvUser in mData) {
            tvUser.isPlaying = false
        }
        mData[position].isPlaying = true
        adapter.notifyDataSetChanged()
    }

    override fun onStateChanged(visible: Boolean, position: Int) {}

    override fun initView() {
        rootView!!.findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = GridLayoutManager(activity, 2)
    }

    fun refreshData(data: List<TVUser>?, liveInfo: LiveDetailsData.LiveDetailsBean) {
        try {
            this.liveInfo = liveInfo
            mData.clear()
            // With null data the list is only cleared, and notifyDataSetChanged runs only when new
            // items are added.
            if (data != null) {
                mData.addAll(data)
                adapter.notifyDataSetChanged()
            }
            // If the view has not been created yet, the switch between the empty and content
            // states is skipped.
            rootView?.let { view ->
                if (mData.isEmpty()) {
                    view.findViewById<MultipleLayout>(R.id.transLayout)!!.showEmpty()
                } else {
                    view.findViewById<MultipleLayout>(R.id.transLayout)!!.showContent()
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
