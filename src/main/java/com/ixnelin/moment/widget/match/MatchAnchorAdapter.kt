/*
 * Binds each TVUser into an item_new_live_list row for the anchor overlay. Each bind sets the
 * cover, name, viewer count and avatar. The match description comes from the owning
 * LayoutMatchAnchorListView's liveDetails, so rows show whatever details were last stored there.
 * The horizontal margins alternate by position.
 */
package com.ixnelin.moment.widget.match

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util.ChatHelper
import app.util2.utils
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.live.TVUser
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class MatchAnchorAdapter(private val context: Context,
                         private val view: LayoutMatchAnchorListView,
                         list: MutableList<TVUser>?) : BaseHeaderQuickAdapter<TVUser>(context,
    R.layout.item_new_live_list, list) {
    @SuppressLint("SetTextI18n")
    override fun convert(helper: SparseViewHolder, item: TVUser) {
        // Hosts in the cover URL are rewritten first; on load failure the error drawable is shown.
        Glide.with(context).load(ChatHelper.replaceCdnHosts(item.cover)).apply(RequestOptions().error(R.drawable.shape_round_r_5_black)).into(helper.getImageView(R.id.ivLiveCover))
        helper.getTextView(R.id.tvName).text = item.username
        // A null viewer count is passed as an empty string.
        helper.getTextView(R.id.tvCount).text = utils.abbreviateCount(item.viewer ?: "")
        Glide.with(context).asBitmap().load(item.face).apply(RequestOptions().centerCrop()).into(helper.getImageView(R.id.ivAvatar))
        helper.getView(R.id.linearLivingState).visibility = View.VISIBLE

        // The position comes from the item view's tag, and the cast throws if the tag is not an
        // Int.
        val position = helper.itemView.tag as Int
        helper.getView(R.id.anchorLiveView1).visibility = View.GONE
        helper.getView(R.id.tvLiveType).visibility = View.GONE
        // Each team name falls back from the *_name_zh field to the *_team_zh field.
        helper.getTextView(R.id.tvDesc).text =
            "${view.liveDetails?.league_name} ${view.liveDetails?.home_name_zh ?: view.liveDetails?.home_team_zh} vs " +
                    "${view.liveDetails?.away_name_zh ?: view.liveDetails?.away_team_zh}"
        val layoutParams = helper.getView(R.id.relativeContent).layoutParams as LinearLayout.LayoutParams
        // Both margins are set on every bind because holders are recycled. Position 0 gets an 8dp
        // end margin and position 1 an 8dp start margin.
        if (position % 2 == 1) {
            layoutParams.marginEnd = 0
            layoutParams.marginStart = utils.dpToPx(context, 8f).toInt()
        } else {
            layoutParams.marginStart = 0
            layoutParams.marginEnd = utils.dpToPx(context, 8f).toInt()
        }
        // Reassigning the params applies the changed margins to the view.
        helper.getView(R.id.relativeContent).layoutParams = layoutParams
    }
}
