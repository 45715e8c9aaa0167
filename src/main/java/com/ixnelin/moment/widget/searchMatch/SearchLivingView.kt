/*
 * Shows live-stream search results in a two-column grid with a full-width footer, and opens
 * LiveActivity for a tapped stream. setData refills the list given to LivingAdapter, notifies it,
 * and toggles trans between empty and content. LivingAdapter's convert sets per-column margins and
 * loads the cover and a circle-cropped avatar. It also fills the name, an abbreviated viewer count
 * and a league-and-teams line from each SearchLiveBean.
 */
package com.ixnelin.moment.widget.searchMatch

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util2.Utils
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.SearchLiveBean
import com.ixnelin.moment.entity.live.TVUser
import com.ixnelin.moment.module.live.LiveActivity
import com.ixnelin.moment.widget.BaseLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.layout_more_live.view.*
import org.jetbrains.anko.internals.AnkoInternals
import java.util.ArrayList

class SearchLivingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseLayout(context, attrs, defStyleAttr) {
    
    private val _data by lazy { ArrayList<SearchLiveBean>() }
    private var adapter: BaseHeaderQuickAdapter<SearchLiveBean>
    private var footView: View

    init {
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        footView = LayoutInflater.from(context).inflate(R.layout.layout_foot_search_match, recyclerView, false)
        adapter = LivingAdapter(context, this, _data, footView)
        recyclerView.adapter = adapter
        // the footer spans both columns
        (recyclerView.layoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Every non-footer position takes one of the two spans, so items pair up two per
                // row.
                return if (adapter.isFooter(position)) 2 else 1
            }
        }
        // Builds a TVUser carrying only the stream url and member id, and passes tournament id,
        // state and type as extras alongside it.
        adapter.setOnItemClickListener { view, position ->
            val item = _data[position]
            val user = TVUser()
            user.url = item.url
            user.member_id = item.member_id
            AnkoInternals.internalStartActivity(
                context, LiveActivity::class.java,
                arrayOf("id" to item.tournament_id, "state" to item.state, "type" to item.type, "data" to user)
            )
        }
    }

    fun setData(list: List<SearchLiveBean>?) {
        _data.clear()
        // Null input clears the grid and shows the empty state.
        list?.let { _data.addAll(list) }
        adapter.notifyDataSetChanged()
        if (_data.isEmpty()) {
            trans.showEmpty()
        } else {
            trans.showContent()
        }
    }

    class LivingAdapter(
        private val context: Context, private val livingView: SearchLivingView, list: ArrayList<SearchLiveBean>,
        footView: View
    ) : BaseHeaderQuickAdapter<SearchLiveBean>(
        context, R.layout.item_live_list, list, null, footView
    ) {
        @SuppressLint("SetTextI18n")
        override fun convert(helper: SparseViewHolder, item: SearchLiveBean) {
            // convert receives no position, so it is read from the item view's tag, which must
            // hold an Int.
            val currentPosition = helper.itemView.tag as Int
            val param = helper.getView(R.id.relativeContent).layoutParams as LinearLayout.LayoutParams
            // Odd positions sit in the right column and get 8dp start and 12dp end; even positions
            // get the mirror. Position 3 gives 3 % 2 == 1, so it goes in the right column. The two
            // inner 8dp margins make a 16dp gap between columns, with 12dp at the screen edges.
            if (currentPosition % 2 == 1) {
                param.marginStart = Utils.dpToPx(context, 8f).toInt()
                param.marginEnd = Utils.dpToPx(context, 12f).toInt()
            } else {
                param.marginEnd = Utils.dpToPx(context, 8f).toInt()
                param.marginStart = Utils.dpToPx(context, 12f).toInt()
            }
            // Assigning the params back makes the view apply the changed margins.
            helper.getView(R.id.relativeContent).layoutParams = param
            Glide.with(context).load(item.cover).apply(
                 RequestOptions().error(R.drawable.shape_round_r_5_black)
            ).into(helper.getImageView(R.id.ivLiveCover))

            // The avatar request is tied to the SearchLivingView rather than to the context, and
            // the image is cropped into a circle.
            Glide.with(livingView).asBitmap().load(item.face).transform(CircleCrop()).into(helper.getImageView(R.id.ivAvatar))

            helper.getTextView(R.id.tvName).text = item.username
            helper.getTextView(R.id.tvCount).text = Utils.abbreviateCount(item.viewer)
            helper.getView(R.id.anchorLiveView).visibility = View.VISIBLE
            helper.getTextView(R.id.tvDesc).text =
                "${item.league_name_zh} ${item.home_team_zh} VS ${item.away_team_zh}"
            helper.getTextView(R.id.tvCount).visibility = View.VISIBLE
        }
    }
    override fun getLayoutId() = R.layout.layout_more_live
}
