/*
 * Shows search results as a RecyclerView list with a footer view, and opens the live screen when a
 * row that has an anchor is tapped. The same dataLazy list instance is handed to the adapter at
 * init, and setData clears and refills that instance instead of swapping in a new list. After each
 * refill, setData notifies the adapter and switches transLayout between its empty and content
 * states. For each row, convert fills in the match state label, the two team logos, the team names
 * and the league.
 */
package com.ixnelin.moment.widget.searchMatch

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.SearchLiveBean
import com.ixnelin.moment.entity.live.TVUser
import com.ixnelin.moment.module.live.LiveActivity
import com.ixnelin.moment.widget.BaseLayout
import kotlinx.android.synthetic.main.layout_more_live.view.*
import org.jetbrains.anko.internals.AnkoInternals

class SearchMatchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLayout(context, attrs, defStyleAttr) {

    /**
     * Backing rows for the adapter; because only this one instance is ever used, positions from
     * the click listener index straight into it.
     */
    private val dataLazy by lazy {
        arrayListOf<SearchLiveBean>()
    }
    private lateinit var adapter: BaseHeaderQuickAdapter<SearchLiveBean>

    init {
        rv.layoutManager = LinearLayoutManager(context)
        // The footer is inflated once here and passed to the adapter together with dataLazy.
        adapter = SearchMatchAdapter(context, getFootView(), dataLazy)
        rv.adapter = adapter
        adapter.setOnItemClickListener { _, position ->
            onItemClick(context, position)
        }
    }

    private fun getFootView(): View {
        // Inflating with rv as parent but attachToRoot false gives the footer rv's layout params
        // without adding it to rv.
        return LayoutInflater.from(context).inflate(
            R.layout.layout_foot_search_match,
            rv,
            false
        )
    }

    /**
     * 列表点击回调监听
     */
    private fun onItemClick(context: Context, position: Int) {

        val data = dataLazy[position]
        // Only rows whose anchor is non-null and non-empty start LiveActivity; a tap on any other
        // row does nothing.
        if (null != data.anchor && data.anchor!!.isNotEmpty()) {
            // Passes the tournament id, type and state as extras, plus a TVUser whose only field
            // set here is member_id.
            AnkoInternals.internalStartActivity(
                context, LiveActivity::class.java, arrayOf(
                    "id" to dataLazy[position].tournament_id,
                    "type" to dataLazy[position].type,
                    "state" to dataLazy[position].state,
                    "data" to TVUser().apply {
                        member_id = dataLazy[position].member_id
                    })
            )
        }
    }


    fun setData(list: List<SearchLiveBean>?) {
        dataLazy.clear()
        // A null list leaves dataLazy empty, so the view ends up showing the empty state.
        list?.let {
            dataLazy.addAll(it)
        }
        adapter.notifyDataSetChanged()
        if (dataLazy.isEmpty()) {
            transLayout.showEmpty()
        } else {
            transLayout.showContent()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_more_live
    }

    /**
     * No header is passed (null); footView is the only extra view besides the rows.
     */
    private class SearchMatchAdapter(
        private val itemContext: Context,
        private val footView: View,
        list: ArrayList<SearchLiveBean>
    ) : BaseHeaderQuickAdapter<SearchLiveBean>(
        itemContext,
        R.layout.item_anchor_pre_match,
        list,
        null,
        footView
    ) {


        override fun convert(helper: SparseViewHolder, item: SearchLiveBean) {
            //具体转换赋值操作
            helper.getTextView(R.id.tvMatchState).text =
                if (item.state > 0) "直播中" else item.day.replace("月", "-").replace(
                    "日",
                    ""
                ) + "\n" + (item.start_time)
            // Live rows use the red colour resource, and all other rows use a fixed dark colour.
            helper.getTextView(R.id.tvMatchState).setTextColor(
                if (item.state > 0) ContextCompat.getColor(
                    itemContext,
                    R.color.colorFF433B
                ) else Color.parseColor("#222222")
            )
            // Both branches set the drawable, so a recycled row that was live does not keep the
            // red dot once it shows a non-live match.
            if (item.state > 0) {
                helper.getTextView(R.id.tvMatchState).setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        itemContext,
                        R.drawable.shape_red_circle
                    ), null, null, null
                )
            } else {
                helper.getTextView(R.id.tvMatchState)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }


            // If the logo fails to load, the fallback image depends on tournament_type: "1" uses
            // the football image, "2" the basketball image, and any other value the generic league
            // image.
            Glide.with(itemContext).load(item.home_logo).apply(
                RequestOptions().error(
                    when {
                        item.tournament_type == "1" -> {
                            R.mipmap.icon_no_img_football
                        }
                        item.tournament_type == "2" -> {
                            R.mipmap.icon_no_img_basketball
                        }
                        else -> {
                            R.mipmap.icon_default_other_league
                        }
                    }
                )
            )
                .into(helper.getImageView(R.id.ivHomeLogo))
            // The home name falls back to home_name_zh when home_team_zh is null; the away name
            // below has no such fallback.
            helper.getTextView(R.id.tvHomeName).text = item.home_team_zh ?: item.home_name_zh

            Glide.with(itemContext).load(item.away_logo).apply(
                RequestOptions().error(
                    when {
                        item.tournament_type == "1" -> {
                            R.mipmap.icon_no_img_football
                        }
                        item.tournament_type == "2" -> {
                            R.mipmap.icon_no_img_basketball
                        }
                        else -> {
                            R.mipmap.icon_default_other_league
                        }
                    }
                )
            )
                .into(helper.getImageView(R.id.ivAwayLogo))
            helper.getTextView(R.id.tvAwayName).text = item.away_team_zh

            helper.getTextView(R.id.tvLeagueName).text = item.league_name_zh

        }
    }
}
