/*
 * Lists messages from one member that match a keyword, read from the local database page by page.
 * initData reads the keyword and member id from the intent, builds an adapter over a shared list
 * and loads the first page. initEvent wires the back button, item clicks and load-more; load-more
 * advances the paging values before querying again. Each result is appended on the main thread,
 * and the load state is chosen from the result's size. Tapping a row opens SearchChatListActivity
 * with the keyword and that message.
 */
package com.ixnelin.moment.module.chat.chatHistory

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.util2.TimeUtils
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util.ChatHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.core.adapter.BaseQuickAdapter
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.module.chat.saerchResult.SearchChatListActivity
import com.ixnelin.moment.widget.MultipleLayout
import com.ixnelin.moment.widget.SpanTextView
import org.jetbrains.anko.startActivity
import rx.android.schedulers.AndroidSchedulers

class SearchChatByMemberActivity : BaseAct() {
    private lateinit var adapter: BaseHeaderQuickAdapter<MsgBean>
    private var keyword: String? = null
    private var memberId: String? = null
    /**
     * Zero-based page counter that goes into each query. It is raised by load-more and never
     * reset, since results are only ever appended.
     */
    private var page: Int = 0
    /**
     * Sent with page to DbDao.queryMessagesFromUser; holds the id of the last loaded message, null
     * before any paging.
     */
    private var lastId: Long? = null

    /**
     * Backing list shared with the adapter. Query results are appended here and never cleared, so
     * pages accumulate in load order.
     */
    private val mData by lazy { arrayListOf<MsgBean>() }

    fun onBackClicked(view: View) = finish()
    /**
     * Passes the keyword under "key" and the message at this position in mData under "data".
     */
    fun openSearchResult(view: View, position: Int) = startActivity<SearchChatListActivity>(
        "key" to keyword, "data" to mData[position]
    )

    override fun initData() {
        keyword = intent.getStringExtra("key")
        memberId = intent.getStringExtra("uid")

        adapter = object : BaseHeaderQuickAdapter<MsgBean>(
            this, R.layout.item_search_content, mData,
        ) {
            override fun convert(holder: SparseViewHolder, bean: MsgBean) {
                Glide.with(this@SearchChatByMemberActivity)
                    .asBitmap()
                    .load(ChatHelper.replaceCdnHosts(bean.avatar))
                    .apply(
                        RequestOptions().error(R.mipmap.icon_default_avatar)
                            .placeholder(R.mipmap.icon_default_avatar)
                    )
                    .into(holder.getImageView(R.id.ivAvatar))
                holder.getTextView(R.id.tvName).text = bean.nickname
                // The text is cleared, then set through SpanTextView with an empty highlight
                // string. Media messages show a bracketed label instead of their content, and the
                // file and voice labels come from string resources.
                holder.getTextView(R.id.tvContent).text = ""
                val tvContent = holder.getTextView(R.id.tvContent)
                (tvContent as SpanTextView).setHighlightedText(
                    when (bean.content_type) {
                        "img" -> "[图片]"
                        "file" -> "[${getString(R.string.string_file)}]"
                        "video" -> "[视频]"
                        "voice" -> "[${getString(R.string.string_audio)}]"
                        else -> bean.content
                    }, ""
                )
                holder.getTextView(R.id.tvTime).text =
                    TimeUtils.formatTime(bean.timestamp)

            }

        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.adapter = adapter
        // Attaches the inflated load-more footer. The layout manager passed here is the one
        // initView assigns to this RecyclerView.
        adapter.attachToRecyclerView(
            recyclerView, recyclerView.layoutManager, LayoutInflater.from(this)
                .inflate(R.layout.view_loadmore, recyclerView, false)
        )
        // The load state starts as EMPTY; the first query result sets it again to EMPTY or READY.
        adapter.updateLoadState(BaseQuickAdapter.ELoadState.EMPTY)
        loadPage(0)
    }

    /**
     * Reads the lateinit adapter, so initData must already have assigned it.
     */
    override fun initEvent() {
        findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener(this::onBackClicked)
        adapter.setOnItemClickListener(this::openSearchResult)
        adapter.setLoadMoreListener {
            // Advances the page and records the id of the last loaded message; both go into the
            // next query. Example: after one full page of 20, page becomes 1 and lastId is the id
            // of the 20th message.
            page++
            lastId = mData[mData.size - 1].id
            loadPage(0)
        }
    }

    private fun loadPage(type: Int) {
        // Both intent extras must be non-empty. Otherwise nothing is queried, and the list and
        // empty view are left as they are.
        if (!keyword.isNullOrEmpty() && !memberId.isNullOrEmpty()) {
            DbDao.getInstance(this)
                .queryMessagesFromUser(keyword!!, memberId!!, page, lastId)
                ?.list()?.observeOn(AndroidSchedulers.mainThread())?.subscribe {
                    // Null entries are dropped before appending, but the page-size check below
                    // uses the unfiltered size.
                    mData.addAll(it.filterNotNull())
                    adapter.notifyDataSetChanged()
                    // Fewer than a full page of 20 means there is nothing more to load
                    if (it.size < 20) adapter.updateLoadState(BaseQuickAdapter.ELoadState.EMPTY)
                    else adapter.updateLoadState(BaseQuickAdapter.ELoadState.READY)
                    // The empty view appears only when nothing has been loaded at all, not when a
                    // later page comes back short.
                    if (mData.isEmpty()) findViewById<MultipleLayout>(R.id.multipleLayout)!!.showEmpty()
                }
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle)!!.text = getString(R.string.string_search_from_group_member)
        // Pull-to-refresh is disabled, so the list grows only through load-more.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isEnabled = false
        findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_normal_recycler
    }
}
