/*
 * Lists incoming friend requests in pages of 20 from apply_friend_lists. Each row shows the
 * avatar, name, time, message and a colored status taken from its operation field. Swipe refresh,
 * the retry button and the load-more footer all call loadData after resetting page to 1 or
 * advancing it. On success, page 1 replaces the list and later pages append, then the footer load
 * state and the MultipleLayout view (content or empty) are set. A FriendInfo event on the main
 * thread marks a matching request as refused or agreed in place, and a static reference to the
 * activity is kept from initData until onDestroy.
 */
package com.ixnelin.moment.module.contact

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.event.FriendInfo
import app.net.DataConverter
import app.net.ResultCallback
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util.ChatHelper
import app.util2.PrefsUtils
import app.util2.Utils
import app.util2.TimeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.core.adapter.BaseQuickAdapter
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.entity.user.FriendsRequestData
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/** Notify */
class NewNotifyActivity : BaseAct() {
    /**
     * Backing list handed to the adapter; the item click handler indexes it directly and
     * operatorEvent searches it by uid.
     */
    private val mData by lazy { ArrayList<ExtUserBean>() }
    /**
     * 1-based page number sent in each request: load-more advances it, refresh sets it back to 1,
     * and a failed load past page 1 steps it back.
     */
    private var page = 1
    /**
     * initListener uses this, so initData must assign it first; reading a lateinit before
     * assignment throws.
     */
    private lateinit var adapter: BaseHeaderQuickAdapter<ExtUserBean>

    override fun getLayoutId(): Int = R.layout.activity_normal_recycler

    override fun initData() {
        // Registered here and unregistered in onDestroy, so operatorEvent receives events only
        // while the activity is alive.
        EventBus.getDefault().register(this)
        // Published for getActivity and cleared again in onDestroy.
        instance = this
        adapter = object : BaseHeaderQuickAdapter<ExtUserBean>(this, R.layout.item_new_friends, mData) {
            override fun convert(helper: SparseViewHolder, item: ExtUserBean?) {
                // The avatar URL passes through ChatHelper.replaceCdnHosts, and the default avatar
                // is shown both while loading and when loading fails.
                Glide.with(this@NewNotifyActivity).asBitmap().load(
                    ChatHelper.replaceCdnHosts(
                        item!!.avatar
                    )
                ).apply(
                    RequestOptions().error(com.ixnelin.moment.R.mipmap.icon_default_avatar)
                        .placeholder(com.ixnelin.moment.R.mipmap.icon_default_avatar)
                )
                    .into(helper.getImageView(com.ixnelin.moment.R.id.ivAvatar))
                helper.getTextView(com.ixnelin.moment.R.id.tvName).text = item.nickname
                // The view named tv_Apply shows the formatted timestamp, while tv_Time below shows
                // the request message.
                helper.getTextView(com.ixnelin.moment.R.id.tv_Apply).text =
                    TimeUtils.formatTime(item.timestamp.toInt())
                helper.getTextView(com.ixnelin.moment.R.id.tv_Time).text = item.msg
                // Text and color both follow operation: "agree" and "refuse" mark a handled
                // request, and any other value falls to the pending branch. The color is set in
                // every branch because recycled row views keep whatever color the previous bind
                // left.
                helper.getTextView(com.ixnelin.moment.R.id.tvStatus).text = when (item.operation) {
                    "agree" -> {
                        helper.getTextView(com.ixnelin.moment.R.id.tvStatus).setTextColor(
                            ContextCompat.getColor(
                                this@NewNotifyActivity, com.ixnelin.moment.R.color.colorBBBBBB
                            )
                        )
                        "已添加"
                    }

                    "refuse" -> {
                        helper.getTextView(com.ixnelin.moment.R.id.tvStatus).setTextColor(
                            ContextCompat.getColor(
                                this@NewNotifyActivity, com.ixnelin.moment.R.color.color_9f1e1e
                            )
                        )
                        "已拒绝"
                    }

                    else -> {
                        helper.getTextView(com.ixnelin.moment.R.id.tvStatus).setTextColor(
                            ContextCompat.getColor(
                                this@NewNotifyActivity, com.ixnelin.moment.R.color.colorGroupNotice
                            )
                        )
                        "待处理"
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler)!!.adapter = adapter
        // Reads the layout manager that initView set on the same RecyclerView and supplies an
        // inflated view_loadmore layout as the footer view.
        adapter.attachToRecyclerView(
            findViewById(R.id.recycler),
            findViewById<RecyclerView>(R.id.recycler)!!.layoutManager,
            LayoutInflater.from(this).inflate(
                R.layout.view_loadmore, findViewById(R.id.recycler), false
            )
        )
        // Starts as EMPTY until the first response sets READY or EMPTY from the size of the page
        // received.
        adapter.updateLoadState(BaseQuickAdapter.ELoadState.EMPTY)
        loadData(0)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_left)!!.setOnClickListener { finish() }

        // Any open UserDetailsActivity is finished before the new one starts. Handled requests
        // pass an empty nid and pending ones pass their own nid, together with type 2, uid and
        // msg.
        adapter.setOnItemClickListener { _, position ->
            UserDetailsActivity.getCurrentInstance()?.finish()
            startActivity<UserDetailsActivity>(
                "type" to 2,
                "uid" to mData[position].uid,
                "nid" to if (mData[position].operation == "agree" || mData[position].operation == "refuse") "" else mData[position].nid,
                "msg" to mData[position].msg,
            )
        }

        findViewById<MultipleLayout>(R.id.multi)!!.findViewById<View>(R.id.tvRetry)!!.setOnClickListener {
            // Retry reloads the current page without resetting page.
            loadData(0)
        }

        findViewById<SwipeRefreshLayout>(R.id.swipe)!!.setOnRefreshListener {
            page = 1
            loadData(0)
        }

        adapter.setLoadMoreListener {
            // page is advanced before the request goes out; onFailure steps it back so the same
            // page can be asked for again.
            page++
            loadData(0)
        }
    }

    override fun initView() {
        initStatusBar(true)

        findViewById<TextView>(R.id.tv_title)!!.text = getString(R.string.string_new_friend)
        findViewById<RecyclerView>(R.id.recycler)!!.layoutManager = LinearLayoutManager(this)
        findViewById<MultipleLayout>(R.id.multi)!!.showContent()
        findViewById<ConstraintLayout>(R.id.rl_top)!!.setBackgroundColor(
            ContextCompat.getColor(
                this, R.color.colorDividing
            )
        )
    }

    /**
     * Only messCount 0 sends a request; any other value does nothing.
     */
    private fun loadData(messCount: Int) {
        when (messCount) {
            0 -> {
                // Snapshot of the page this request was sent for. If a refresh sets page to 1
                // while page 3 is loading, the late page-3 response no longer matches and
                // onSuccess drops it instead of appending stale rows.
                val requestPage = page
                OkClientHelper.get(
                    this,
                    "apply_friend_lists?limit=20&page=${page}",
                    FriendsRequestData::class.java,
                    object : ResultCallback {
                        override fun onFailure(t: Any?) {
                            findViewById<SwipeRefreshLayout>(R.id.swipe)!!.isRefreshing = false
                            showToast(DataConverter.toMessage(t))
                            if (!Utils.isNetworkAvailable(this@NewNotifyActivity)) {
                                findViewById<MultipleLayout>(R.id.multi)!!.showOffline()
                            }
                            // Undoes the load-more increment: a failure on page 3 leaves page at 2
                            // with the footer READY, so the next load-more asks for page 3 again.
                            // A failure on page 1 changes nothing.
                            if (page > 1) {
                                page -= 1
                                adapter.updateLoadState(BaseQuickAdapter.ELoadState.READY)
                            }
                        }

                        override fun onSuccess(t: Any?) {
                            if (requestPage != page) return
                            findViewById<SwipeRefreshLayout>(R.id.swipe)!!.isRefreshing = false
                            val bean: FriendsRequestData = t as FriendsRequestData
                            bean.data?.let { list ->
                                if (page == 1) {
                                    // The first page replaces the list and resets the stored count
                                    // under "applyFriendCount" plus App.uid to 0.
                                    mData.clear()
                                    PrefsUtils.putInt(
                                        this@NewNotifyActivity, "applyFriendCount" + App.uid, 0
                                    )
                                }
                                mData.addAll(list)
                                adapter.notifyDataSetChanged()
                                // A full page means more may follow: 20 rows gives READY and 7
                                // rows gives EMPTY. When the total is an exact multiple of 20, one
                                // extra request returns fewer rows and ends paging.
                                if (list.size >= 20) {
                                    adapter.updateLoadState(BaseQuickAdapter.ELoadState.READY)
                                } else {
                                    adapter.updateLoadState(BaseQuickAdapter.ELoadState.EMPTY)
                                }
                            }

                            // A null data field ends paging without touching the rows already
                            // shown.
                            if (bean.data == null) {
                                adapter.updateLoadState(BaseQuickAdapter.ELoadState.EMPTY)
                            }
                            // The choice uses the whole list, not the last page, so an empty later
                            // page still leaves earlier rows visible.
                            if (mData.isEmpty()) {
                                findViewById<MultipleLayout>(R.id.multi)!!.showEmpty()
                            } else {
                                findViewById<MultipleLayout>(R.id.multi)!!.showContent()
                            }
                        }
                    })
            }
        }
    }

    companion object {
        /**
         * Returns the live activity, or null before initData runs and after onDestroy.
         */
        fun getActivity(): NewNotifyActivity? {
            return instance
        }

        @SuppressLint("StaticFieldLeak")
        private var instance: NewNotifyActivity? = null
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
        EventBus.getDefault().unregister(this)
    }

    /**
     * Only levels 5 and 6 are handled: 5 sets operation to "refuse" and 6 to "agree" on the first
     * row with the same uid, and its nid is cleared. Other levels, or a uid not in the list,
     * change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) fun operatorEvent(event: FriendInfo) {
        if (event.level == 5 || event.level == 6) {
            var newFriend: ExtUserBean? = null
            for (bean: ExtUserBean in mData) {
                if (event.uid == bean.uid) {
                    newFriend = bean
                    break
                }
            }
            if (newFriend != null) {
                newFriend.nid = null
                newFriend.operation =
                    if (event.level == 5) "refuse" else "agree"
                adapter.notifyDataSetChanged()
            }
        }
    }
}
