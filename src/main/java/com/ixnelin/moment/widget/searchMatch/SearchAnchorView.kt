/*
 * Shows anchor search results as a vertical list with a footer view, and routes a tap either into
 * a live room or to the user's profile. The owner calls setData with a result list. setData
 * refills the list that was handed to AnchorAdapter, tells the adapter to redraw, and switches
 * trans between its empty and content states. AnchorAdapter's convert binds each TVUser's avatar,
 * name, live badge and online or last-seen text into item_hot_anchor_deep_bg.
 */
package com.ixnelin.moment.widget.searchMatch

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.moment.login.checkLogin
import app.util2.TimeUtils
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.live.TVUser
import com.ixnelin.moment.module.contact.UserDetailsActivity
import com.ixnelin.moment.module.live.LiveActivity
import com.ixnelin.moment.widget.BaseLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.layout_more_live.view.*
import org.jetbrains.anko.internals.AnkoInternals
import java.util.ArrayList

class SearchAnchorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseLayout(context, attrs, defStyleAttr) {


    /**
     * Backing list handed to the adapter at construction; setData edits it in place rather than
     * replacing it.
     */
    private val _data by lazy { ArrayList<TVUser>() }
    private var adapter: BaseHeaderQuickAdapter<TVUser>

    init {
        recyclerView.layoutManager = LinearLayoutManager(context)
        val headerView = LayoutInflater.from(context).inflate(R.layout.layout_foot_search_match, recyclerView, false)
        adapter = AnchorAdapter(context, headerView, _data)
        recyclerView.adapter = adapter
        // The clicked position indexes _data directly. A user with at least one live entry opens
        // LiveActivity for the first entry, passing a TVUser that holds only that stream's url and
        // the member id. Otherwise UserDetailsActivity opens, but only when checkLogin(true)
        // returns true.
        adapter.setOnItemClickListener { view, position ->
            val item = _data[position]
            if (item.live != null && item.live.isNotEmpty()) {
                val user = TVUser()
                user.url = item.live[0].url
                user.member_id = item.member_id
                AnkoInternals.internalStartActivity(
                    context, LiveActivity::class.java,
                    arrayOf("id" to item.live[0].tournament_id, "type" to item.live[0].tournament_type, "data" to user)
                )
            } else {
                if (context.checkLogin(true))
                    AnkoInternals.internalStartActivity(context, UserDetailsActivity::class.java, arrayOf("uid" to item.uid))
            }
        }
    }

    fun setData(list: List<TVUser>?) {
        _data.clear()
        // A null list leaves _data empty, so the empty state is shown.
        list?.let { _data.addAll(list) }
        adapter.notifyDataSetChanged()
        if (_data.isEmpty()) {
            trans.showEmpty()
        } else {
            trans.showContent()
        }
    }

    override fun getLayoutId() = R.layout.layout_more_live

    class AnchorAdapter(
        private val context: Context, private val footView: View, list: ArrayList<TVUser>
    ) : BaseHeaderQuickAdapter<TVUser>(
        context, R.layout.item_hot_anchor_deep_bg, list, null, footView
    ) {
        override fun convert(helper: SparseViewHolder, item: TVUser) = with(helper) {
            Glide.with(context).load(item.avatar).apply(
                RequestOptions.errorOf(R.mipmap.icon_default_avatar).placeholder(R.mipmap.icon_default_avatar)
            ).into(getImageView(R.id.ivAvatar))

            getTextView(R.id.tvAnchorName).text = item.nickname
            getView(R.id.relativeLiving).visibility = if (item.live.isNullOrEmpty()) View.GONE else View.VISIBLE
            // state 1 means the anchor is online
            getView(R.id.viewLayer).visibility = if (item.state == 1) View.GONE else View.VISIBLE
            getTextView(R.id.tvLineStatus).text = if (item.state == 1) "在线" else {
                // Offline users show the time since logout. With the clock at 10000 seconds and
                // logout_timestamp 9400, duration is 600 seconds, which
                // TimeUtils.formatOnlineStatus formats.
                val currentTime = System.currentTimeMillis() / 1000
                val duration = currentTime - item.logout_timestamp
                TimeUtils.formatOnlineStatus(duration)
            }
            getView(R.id.viewOnline).isSelected = item.state != 1
        }
    }
}
