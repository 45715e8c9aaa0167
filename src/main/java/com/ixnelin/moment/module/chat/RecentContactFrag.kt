package com.ixnelin.moment.module.chat

import android.annotation.SuppressLint
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.util.bindChatItem
import app.common.ui.BaseLazyFragment
import app.event.CountedEvent
import app.event.FriendInfo
import app.event.LoginSuccessEvent
import app.event.MsgPositionEvent
import app.event.SocketEvent
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util2.PrefsUtils
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.msg.OffLineData
import com.ixnelin.moment.entity.msg.RecentChatBean
import com.ixnelin.moment.module.MainActivity
import com.ixnelin.moment.module.TypeFragment
import com.ixnelin.moment.module.badgeCount
import com.ixnelin.moment.module.counter
import com.ixnelin.moment.module.windows.PCLoginConfirmAct
import com.ixnelin.moment.net.OkClientHelper
import i.f.a.decor.IndexCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The conversation list (chat tab of MainActivity): one row per chat from the local recent-chat
 * table, newest first. On start and on MainActivity's request it fetches what arrived while the
 * app was away ("offline_msg" since the pref offline_time); SyncMsgCallback stores that and
 * calls back here to redraw and to update the badges.
 */
class RecentContactFrag : BaseLazyFragment(), IndexCallback {
    private val mData by lazy(RecentContactFragMData2)

    /** uids of pending friend requests, as kept in the pref apply_friend_arrays<uid>. */
    val applyUids by lazy(RecentContactFragApplyUid2)

    /** Set while an offline sync runs; SyncMsgCallback clears it. */
    val syncing = AtomicBoolean(false)

    /** The offline_time that the running sync fetches from; SyncMsgCallback puts it back when the fetch fails. */
    var syncSince = 0L

    var adapter: BaseHeaderQuickAdapter<RecentChatBean>? = null
    private var visible = false

    override fun getLayoutId(): Int = R.layout.frag_recent_contact

    override fun initView() {
        findCachedViewById(R.id.recyclerView)?.let { (it as RecyclerView).layoutManager = LinearLayoutManager(activity) }
    }

    override fun initData() {
        EventBus.getDefault().register(this)
        PrefsUtils.getString2(activity, "apply_friend_arrays" + App.uid, null)
            ?.split(",")?.filter { it.isNotEmpty() }?.let { applyUids.addAll(it) }
        adapter = object : BaseHeaderQuickAdapter<RecentChatBean>(activity, R.layout.item_recent_chat, mData) {
            override fun convert(helper: SparseViewHolder, item: RecentChatBean) {
                requireContext().bindChatItem(helper, item, false)
                helper.itemView.setOnClickListener { openChat(item) }
            }
        }
        (findCachedViewById(R.id.recyclerView) as RecyclerView).adapter = adapter
        refreshChats()
        syncIfReady()
    }

    override fun initListener() {
        // the way to the contacts page; its "recent" row switches back here
        findCachedViewById(R.id.tvContacts)?.setOnClickListener { (requireActivity() as MainActivity).switchType(TypeFragment.Chat) }
    }

    private fun openChat(item: RecentChatBean) {
        if (item.type == "group") {
            requireActivity().startActivity<TeamChatActivity>("gid" to item.id, "name" to item.name)
        } else {
            requireActivity().startActivity<P2PActivity>("uid" to item.id, "name" to item.name, "draft" to item.draft)
        }
    }

    /** The view under this fragment's root with the given id, kept in viewCache. */
    fun findCachedViewById(id: Int): View? {
        viewCache[id]?.let { return it }
        val view = rootView?.findViewById<View>(id) ?: return null
        viewCache[id] = view
        return view
    }

    /** Fetches the messages and events missed while away, once at a time and only when logged in. */
    fun syncIfReady() {
        if (App.uid == null || activity == null || !syncing.compareAndSet(false, true)) return
        syncSince = PrefsUtils.getLong2(activity, "offline_time", 0L)
        PrefsUtils.putLong2(activity, "offline_time", System.currentTimeMillis() / 1000)
        (findCachedViewById(R.id.loadingLayout) as? FrameLayout)?.visibility = View.VISIBLE
        OkClientHelper.get(activity, "offline_msg?time=$syncSince", OffLineData::class.java, SyncMsgCallback(activity, this))
    }

    /** Reloads the rows from the recent-chat table. */
    @SuppressLint("NotifyDataSetChanged")
    fun refreshChats() {
        val list = DbDao.getOrCreate(activity).getRecentChats(null) ?: return
        mData.clear()
        // Pinned chats first, each part newest first.
        mData.addAll(list.sortedWith(compareByDescending<RecentChatBean> { it.is_top }.thenByDescending { it.timestamp }))
        adapter?.notifyDataSetChanged()
        (findCachedViewById(R.id.loadingLayout) as? FrameLayout)?.visibility = View.GONE
        updateBadgeFor(0, mData.filter { it.is_disturb != 1 }.sumOf { it.unread_count })
    }

    /** type 0: unread chat messages, 1: pending friend requests; the chat tab shows their sum. */
    fun updateBadgeFor(type: Int, count: Int) {
        // set at once on the main thread, so that updateBadges() right after reads this count
        if (type == 0) {
            if (Looper.myLooper() == Looper.getMainLooper()) badgeCount.value = count else badgeCount.postValue(count)
        }
        else PrefsUtils.putInt(activity, "applyFriendCount" + App.uid, count)
        updateBadges(if (type == 0) count else badgeCount.value ?: 0)
    }

    /** Re-reads the stored friend-request count into the badge. */
    fun refreshBadgeFor() {
        updateBadgeFor(1, PrefsUtils.getInt2(activity, "applyFriendCount" + App.uid, 0))
    }

    @JvmOverloads
    fun updateBadges(chats: Int = badgeCount.value ?: 0) {
        val apply = PrefsUtils.getInt2(activity, "applyFriendCount" + App.uid, 0)
        (activity as? MainActivity)?.runOnUiThread {
            (activity as? MainActivity)?.updateTabBadge(0, apply + (counter.value ?: 0) + chats)
        }
    }

    /** A desktop login that waits for confirmation on this phone. */
    fun startPcLoginFor(data: OffLineData.PcLoginCacheData) {
        if (data.code.isNullOrEmpty()) return
        activity?.runOnUiThread { activity?.startActivity<PCLoginConfirmAct>("code" to data.code) }
    }

    /** A second tap on the chat tab scrolls to the next chat with unread messages. */
    fun scrollToUnread() {
        val rv = findCachedViewById(R.id.recyclerView) as? RecyclerView ?: return
        val first = (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val next = mData.indices.firstOrNull { it > first && mData[it].unread_count > 0 && mData[it].is_disturb != 1 }
            ?: mData.indices.firstOrNull { mData[it].unread_count > 0 && mData[it].is_disturb != 1 } ?: return
        (rv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(next, 0)
    }

    /** index 0 is this tab. */
    override fun onSelect(position: Int) {
        visible = position == 0
        if (visible && adapter != null) refreshChats()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFriendInfo(event: FriendInfo) = refreshChats()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: MsgPositionEvent) = refreshChats()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCounted(event: CountedEvent) = refreshChats()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSocketEvent(event: SocketEvent) {
        when (event.type) {
            "init" -> syncIfReady()
            "clearMsg", "group_del_msg", "revoke" -> refreshChats()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(event: LoginSuccessEvent) {
        if (event.isLogin) {
            refreshChats()
            syncIfReady()
        } else {
            mData.clear()
            adapter?.notifyDataSetChanged()
            badgeCount.value = 0
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
