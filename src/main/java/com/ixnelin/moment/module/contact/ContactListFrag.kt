/*
 * Shows the signed-in user's friend list as a letter-grouped, scrollable contact list with badges
 * for friend requests, viewers and chats. Rows are first read from the local database, then
 * replaced by a `get_friend_list` network response, which is also written back to the database on
 * a background thread. `mData` is the one list that the adapter, the sticky letter headers, the
 * sidebar jumps and the status updates all read and change. EventBus events (socket, login, friend
 * info, online status, clear) trigger reloads or badge and row updates, and LiveData observers
 * keep the badges current. `initData` must build `adapterF` before anything else calls
 * `notifyDataSetChanged` on it.
 */
package com.ixnelin.moment.module.contact

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import i.f.a.decor.IndexCallback
import i.f.a.decor.StickyHeaderDecoration
import app.chat.util.showMoreDialog
import app.event.ClearEvent
import app.event.FriendInfo
import app.event.LoginSuccessEvent
import app.event.SocketEvent
import app.event.UserLevel
import app.util.ChatHelper
import app.net.ResultCallback
import app.common.ui.BaseLazyFragment
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util2.TimeUtils
import app.util2.PrefsUtils
import com.ixnelin.moment.utils.TopSmoothScroller

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.FriendArraysData
import com.ixnelin.moment.entity.user.BaseUserBean
import com.ixnelin.moment.module.MainActivity
import com.ixnelin.moment.module.TypeFragment
import com.ixnelin.moment.module.badgeCount
import com.ixnelin.moment.module.counter
import com.ixnelin.moment.module.enabled
import com.ixnelin.moment.module.chat.P2PActivity
import com.ixnelin.moment.module.contact.tags.TagActivity
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.LayoutFriendHeadTypeView
import com.ixnelin.moment.widget.SideBar
import com.ixnelin.moment.widget.MultipleLayout

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.jetbrains.anko.startActivity

/**
 * Receives tab selection through `onSelect` and index callbacks through `IndexCallback`; EventBus
 * registration starts in `initData` and ends in `onDestroy`.
 */
class ContactListFrag : BaseLazyFragment(), IndexCallback {
    /**
     * Shared backing list: the adapter, the header decoration and the sidebar lookups all index
     * into this same instance, so it is cleared and refilled rather than reassigned.
     */
    private val mData by lazy { ArrayList<BaseUserBean>() }
    private lateinit var adapterF: BaseHeaderQuickAdapter<BaseUserBean>
    /**
     * True only while the host reports this tab as selected (`onSelect` type 1); `onResume` uses
     * it to decide whether to redraw.
     */
    private var visible = false


    /**
     * Set while a friend-list request is in flight so that overlapping events do not start a
     * second request.
     */
    private val loading = AtomicBoolean(false)
    /**
     * Set while a background database write runs; a save requested during that time is skipped,
     * not queued.
     */
    private val saving = AtomicBoolean(false)

    /**
     * 比较BaseUserBean对象的letter字段。
     * 字母相同时返回0。
     * o1的letter为"@"或o2的letter为"#"时，o1排在前面。
     * o1的letter为"#"或o2的letter为"@"时，o1排在后面。
     * 其余情况按字符串顺序比较，比较出错时返回0。
     *
     * @param o1 第一个BaseUserBean对象
     * @param o2 第二个BaseUserBean对象
     * @return 如果o1应该排在o2之前返回负值，如果o1应该排在o2之后返回正值，如果它们的优先级相同返回0
     */
    private fun compareByLetter(o1: BaseUserBean, o2: BaseUserBean): Int {
        // Sorting letters B, #, @ and A with this comparator gives @, A, B, #: "@" groups come
        // first, "#" groups come last, and the rest follow plain string order.
        try {

            // 字母相同时相等
            return if (o1.letter == o2.letter) 0
            // o1为"@"或o2为"#"时o1排在前面
            else if (o1.letter == "@" || o2.letter == "#") -1
            // o1为"#"或o2为"@"时o1排在后面
            else if (o1.letter == "#" || o2.letter == "@") 1
            // 其余情况按字符串常规比较
            else o1.letter.compareTo(o2.letter)
        } catch (e: Exception) {
            return 0;
        }


    }

    @SuppressLint("NotifyDataSetChanged")
    private fun loadFriendsFromDb() {
        try {
            // A null result from the database leaves the list untouched; any exception is
            // swallowed.
            val friends: List<BaseUserBean>? =
                DbDao.getInstance(requireActivity()).getAllBaseUsers()?.sortedWith(Comparator { o1, o2 ->
                    compareByLetter(o1, o2)
                })
            if (friends == null) return
            // Appends rather than replaces. In `initData` this runs before `adapterF` is built, so
            // the rows are already in `mData` when the adapter is created around that list.
            mData.addAll(friends)
            adapterF.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }


    @SuppressLint("NotifyDataSetChanged")
    override fun onSelect(type: Int) {
        // The `isInitialized` check covers selection callbacks that arrive before `initData` has
        // created the adapter.
        if (type == 1 && this::adapterF.isInitialized) {
            if (mData.isNotEmpty()) {
                adapterF.notifyDataSetChanged()
            }
            refreshBadges()
        }

        // Any type other than 1 marks the tab as hidden.
        visible = type == 1

        if (visible) {
            try {

                if (this::adapterF.isInitialized) {
                    if (mData.isNotEmpty()) {
                        adapterF.notifyDataSetChanged()
                    }
                }
            } catch (e: Exception) {
            }


        }


    }


    /**
     * Only type 0 does anything. The `loading` flag lets one request run at a time, and both
     * callbacks clear it.
     */
    private fun loadFriendList(type: Int) {
        if (type == 0) {
            if (!loading.get()) {
                loading.set(true)
                OkClientHelper.request(
                    activity,
                    "get_friend_list",
                    FriendArraysData::class.java,
                    object : ResultCallback {
                        @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
                        override fun onFailure(entity: Any?) {
                            // The response entity is cast to `FriendArraysData`. Its list replaces
                            // `mData` and is handed to `saveFriendsAsync` when it is non-null.
                            val data = entity as FriendArraysData
                            try {
                                mData.clear()
                                adapterF.notifyDataSetChanged()
                                mData.addAll(data.data.list)
                                data.data.list?.let {
                                    saveFriendsAsync(it)
                                }
                            } catch (e: Exception) {
                            }

                            adapterF.notifyDataSetChanged()
                            // `renderFriends` clears the database and the list when the server
                            // list is null.
                            renderFriends(data.data.list)
                            loading.set(false)
                        }

                        override fun onSuccess(entity: Any?) {
                            loading.set(false)
                            // This path only clears the flag and shows content; it does not touch
                            // `mData`.
                            requireView().findViewById<MultipleLayout>(R.id.mTransLayout)!!.showContent()

                        }
                    })
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addFriendEvent(event: SocketEvent) {
        // Event types not listed here are ignored.
        when (event.type) {
            "init" -> {
                loadFriendList(0)
            }

            "addFriend" -> {
                loadFriendList(0)
            }

            "friendApply" -> {
                // The pending request count is stored per user under "applyFriendCount" plus the
                // uid.
                val i = PrefsUtils.getInt2(activity, "applyFriendCount" + App.uid, 0)
                setApplyCount(i)
                refreshBadges()

            }

            "clearApplyCount" -> {
                refreshBadges()
                setApplyCount(0)
            }
        }
    }

    /**
     * Sets the request count on the "new friends" header entry; `refreshBadges` draws the separate
     * numeric badge.
     */
    private fun setApplyCount(count: Int) {
        requireView().findViewById<LayoutFriendHeadTypeView>(R.id.friends_new)!!.setCount(count)
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    private fun renderFriends(list: List<BaseUserBean>?) {
        // A non-null list only needs the content state shown; `mData` was already filled by the
        // caller.
        list?.let {
            requireView().findViewById<MultipleLayout>(R.id.mTransLayout)!!.showContent()
            return
        }

        // A null list is taken as "no friends": the cached users are deleted and the list is
        // emptied.
        requireView().findViewById<MultipleLayout>(R.id.mTransLayout)!!.showContent()
        DbDao.getInstance(requireActivity()).clearBaseUsers()
        mData.clear()
        adapterF.notifyDataSetChanged()
        return


    }

    @SuppressLint("NotifyDataSetChanged")
    @Synchronized
    private fun saveFriendsAsync(list: List<BaseUserBean>) {

        try {
            if (!saving.get()) {

                saving.set(true)

                // The insert runs on a plain thread so the database work stays off the main
                // thread. `saving` is reset when the insert returns.
                Thread {
                    DbDao.getInstance(requireContext()).insertBaseUsersSafe(list)
                    saving.set(false)
                }.start()


            }
        } catch (e: Exception) {
        }
    }


    /**
     * Each badge is capped at "99+". For example, 150 pending requests show "99+", and 0 hides the
     * badge.
     */
    internal fun refreshBadges() {
        try {
            val friendAply = PrefsUtils.getInt2(activity, "applyFriendCount" + App.uid, 0)

            val friendsNew = requireView().findViewById<TextView>(R.id.mTvApplyBadge)!!
            friendsNew.text = if (friendAply > 99) "99+" else friendAply.toString()
            friendsNew.visibility = if (friendAply > 0) View.VISIBLE else View.GONE

            val viewerBadge = requireView().findViewById<TextView>(R.id.viewer_badge)!!
            viewerBadge.visibility = if ((counter.value ?: 0) > 0) View.VISIBLE else View.GONE
            viewerBadge.text =
                if ((counter.value ?: 0) > 99) "99+" else counter.value.toString()

            // 更新底部导航栏第0个标签的未读数量
            (requireActivity() as MainActivity).updateTabBadge(0, friendAply + (counter.value ?: 0) + (badgeCount.value ?: 0))
        } catch (e: Exception) {
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_contact_list
    }


    override fun onDestroyView() {

        super.onDestroyView()


    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the `register` call in `initData`, so subscriptions last as long as the
        // fragment instance, not just its view.
        EventBus.getDefault().unregister(this)
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(loginSuccessEvent: LoginSuccessEvent) {
        // A logout clears the shown list but leaves the database rows in place.
        if (loginSuccessEvent.isLogin) {
            loadFriendList(0)
        } else {
            mData.clear()
            adapterF.notifyDataSetChanged()
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()

        if (visible) {
            if (mData.isNotEmpty()) {
                adapterF.notifyDataSetChanged()
            }
        }
    }


    /**
     * Level 1 reloads unless the relation is "group"; level 2 always reloads; other levels are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun operatorEvent(operator: FriendInfo) {
        if (operator.level == 1 && operator.relation != "group") {
            loadFriendList(0)
        } else if (operator.level == 2) {
            loadFriendList(0)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // Registration comes first so that socket and login events sent during the rest of setup
        // reach this fragment.
        EventBus.getDefault().register(this)
        loadFriendsFromDb()


        setApplyCount(PrefsUtils.getInt2(activity, "applyFriendCount" + App.uid, 0))
        adapterF = object : BaseHeaderQuickAdapter<BaseUserBean>(
            activity,
            R.layout.row_contact,
            mData
        ) {
            // Each part of row binding is independent. A failure in the avatar or name try block
            // does not stop the status and chat button from being bound.
            override fun convert(helper: SparseViewHolder, item: BaseUserBean) {
                try {
                    Glide.with(this@ContactListFrag.requireContext())
                        .asBitmap()
                        .load(ChatHelper.replaceCdnHosts(item.avatar))
                        .apply(RequestOptions().placeholder(R.mipmap.icon_default_avatar)
                            .error(R.mipmap.icon_default_avatar))
                        .into(helper.getImageView(R.id.avatar))
                } catch (e: Exception) {
                }

                try {
                    // A non-empty remark takes the place of the nickname. The same rule names the
                    // chat screen below.
                    helper.getTextView(R.id.name).text =
                        if (TextUtils.isEmpty(item.remark)) item.nickname else item.remark
                } catch (e: Exception) {
                }

                helper
                    .getTextView(R.id.tvLineStatus)
                    .text = if (item.state == "online") {
                    "在线"
                } else {
                    // Elapsed time in seconds since logout. For example, a logout at 1000 s with
                    // the clock at 1600 s passes 600 to the formatter.
                    TimeUtils.formatOnlineStatus(System.currentTimeMillis() / 1000 - item.logout_timestamp)
                }
                helper.getView(R.id.viewLayer).visibility =
                    if (item.state == "online") View.GONE else View.VISIBLE
                // The online indicator is "selected" for offline users, so the layout's selector
                // can draw the offline look.
                helper.getView(R.id.viewOnline).isSelected = item.state != "online"
                helper.getView(R.id.tvChat).setOnClickListener {
                    this@ContactListFrag.requireActivity().startActivity<P2PActivity>(
                        Pair("uid", item.uid),
                        Pair(
                            "name",
                            if (TextUtils.isEmpty(item.remark)) item.nickname else item.remark
                        )
                    )
                }


            }

        }


        requireView().findViewById<RecyclerView>(R.id.mRV)!!.adapter = adapterF


        // Each item's header text is its `letter`. A bad index returns null instead of throwing.
        val headerDecor: StickyHeaderDecoration =
            object : StickyHeaderDecoration(requireContext()) {
                override fun getHeaderText(position: Int): String? {
                    try {
                        return mData[position].letter
                    } catch (e: Exception) {

                    }
                    return null
                }
            }


        headerDecor.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorGrayText))
        requireView().findViewById<RecyclerView>(R.id.mRV)!!.addItemDecoration(headerDecor)

        // The network fetch runs after the database rows are shown, so cached contacts appear
        // before the server list replaces them.
        loadFriendList(0)
        val friendApply = PrefsUtils.getInt2(activity, "applyFriendCount" + App.uid, 0)
        if (friendApply > 0) {
            setApplyCount(friendApply)
        }

        // The viewer entry is hidden unless `enabled` is exactly true; null counts as disabled.
        requireView().findViewById<RelativeLayout>(R.id.viewerLayout)!!.visibility =
            if (enabled.value != true) View.GONE else View.VISIBLE

    }

    override fun initView() {
        // The layout manager is set here, before `initData` attaches the adapter.
        requireView().findViewById<RecyclerView>(R.id.mRV)!!
            .setLayoutManager(LinearLayoutManager(activity))

        refreshBadges()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateApplyCount(clearEvent: ClearEvent) {
        try {
            setApplyCount(PrefsUtils.getInt2(activity, "applyFriendCount" + App.uid, 0))
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Both online and offline changes arrive here. Users not in `mData` are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userOffline(userLevel: UserLevel) {
        val find = mData.find {
            it.uid == userLevel.uid
        }

        find?.run {
            if (userLevel.level == 1) {
                find.state = "online"
            } else {
                find.state = "offline"
                // Stored in seconds, matching the subtraction used in `convert` to format the
                // offline time.
                find.logout_timestamp = (System.currentTimeMillis() / 1000).toInt()
            }
            // Adapter positions are shifted by one. For example, the contact at `mData` index 0 is
            // redrawn at adapter position 1.
            adapterF.notifyItemChanged(mData.indexOf(find) + 1)
        }

    }

    override fun initListener() {
        requireView().findViewById<LayoutFriendHeadTypeView>(R.id.friends_new)!!.setOnClickListener {
            // Opening the request screen resets the stored count, clears the stored request list
            // and redraws the badges first.
            PrefsUtils.putInt(activity, "applyFriendCount" + App.uid, 0)
            setApplyCount(0)
            PrefsUtils.putString(context, "apply_friend_arrays" + App.uid, null)
            refreshBadges()
            requireActivity().startActivity<NewNotifyActivity>()
        }

        requireView().findViewById<LayoutFriendHeadTypeView>(R.id.tags)!!.setOnClickListener {
            requireActivity().startActivity<TagActivity>()
        }

        requireView().findViewById<LayoutFriendHeadTypeView>(R.id.mFrag_contact_ivMineGroup)!!
            .setOnClickListener {
                requireActivity().startActivity<GroupManagerActivity>()
            }
        requireView().findViewById<ImageView>(R.id.viewer_menu)!!.setOnClickListener {
            requireContext().showMoreDialog()
        }


        // sidebar
        requireView().findViewById<SideBar>(R.id.sidebar)!!
            .setTextView(requireView().findViewById<TextView>(R.id.sidebar_hint))
        // `find` returns the first contact with the touched letter. Because the list is sorted by
        // letter, that contact is the top of its group.
        requireView().findViewById<SideBar>(R.id.sidebar)!!
            .setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
                override fun onUpEvent(letter: String) {
                    // On release, the code waits 100 ms off the main thread, then smooth-scrolls
                    // on the main thread so the jump lands at the top of the screen.
                    lifecycleScope.launch(Dispatchers.Default) {
                        delay(100)
                        launch(Dispatchers.Main) {
                            try {
                                if (mData.isNotEmpty()) {
                                    val bean = mData.find {
                                        it.letter == letter
                                    }
                                    bean?.run {
                                        val indexOf = mData.indexOf(this)
                                        val scroller =
                                            TopSmoothScroller(requireContext())
                                        scroller.targetPosition = indexOf
                                        requireView().findViewById<RecyclerView>(R.id.mRV)!!.layoutManager?.startSmoothScroll(
                                            scroller
                                        )
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }

                }

                // While the finger moves, the list jumps at once with no animation. A letter with
                // no contacts leaves the position unchanged.
                override fun onTouchingLetterChanged(letter: String) {

                    try {
                        if (mData.isNotEmpty()) {
                            val bean = mData.find {
                                it.letter == letter
                            }
                            bean?.run {
                                val indexOf = mData.indexOf(this)
                                requireView().findViewById<RecyclerView>(R.id.mRV)!!.layoutManager?.scrollToPosition(
                                    indexOf
                                )
                            }
                        }
                    } catch (e: Exception) {
                    }
                }

            })



        // Opens the details screen for the uid taken from `mData` at the clicked position.
        adapterF.setOnItemClickListener { view, position ->
            this@ContactListFrag.requireActivity().startActivity<UserDetailsActivity>(
                Pair("uid", mData[position].uid)
            )
        }

        requireView().findViewById<RelativeLayout>(R.id.viewSearch)!!.setOnClickListener {
            requireActivity().startActivity<SearchFriendActivity>(
                Pair("type", 0)
            )
        }

        requireView().findViewById<RelativeLayout>(R.id.recent_visitor)!!.setOnClickListener {
            (requireActivity() as MainActivity).switchType(TypeFragment.Recent)
        }

        requireView().findViewById<RelativeLayout>(R.id.viewerLayout)!!.setOnClickListener {
            (requireActivity() as MainActivity).switchType(TypeFragment.Viewer)
        }

        // Any change in the viewer count recomputes every badge and the tab total.
        counter.observe(this) { count ->
            refreshBadges()
        }

        // The chat badge uses the same "99+" cap and hide-at-zero rule as the other badges.
        badgeCount.observe(this) { count ->
            requireView().findViewById<TextView>(R.id.mTvChatBadge)!!.apply {
                text = if (count > 99) "99+" else count.toString()
                visibility = if (count > 0) View.VISIBLE else View.GONE
            }
        }

        // Tracks `enabled` live after `initData` sets the first visibility.
        enabled.observe(this) { isEnabled ->
            requireView().findViewById<RelativeLayout>(R.id.viewerLayout)!!.apply {
                visibility = if (isEnabled) View.VISIBLE else View.GONE
            }
        }
    }
}
