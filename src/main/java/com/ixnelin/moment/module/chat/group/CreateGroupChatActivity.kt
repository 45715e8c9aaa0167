/*
 * Lets the user pick friends from an alphabetical, searchable contact list and create a group chat
 * with them. Three lists share state: originalRes holds every loaded friend, mData is the filtered
 * subset shown in rvContacts, and topData is the ordered selection shown as avatars in rvSelected.
 * Selection goes through toggleSelection and onTopItemClick, which keep each user's isSelected
 * flag, both adapters and the confirm button in step. On confirm, the uids in topData are posted
 * to create_group; a code-200 reply opens the new chat and closes this screen.
 */
package com.ixnelin.moment.module.chat.group

import android.annotation.SuppressLint
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONArray
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.ConfigData
import com.ixnelin.moment.entity.CreateGroupData
import com.ixnelin.moment.entity.FriendArraysData
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.module.chat.TeamChatActivity
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.SideBar

import app.event.GroupCreatedEvent
import app.util.ChatHelper
import app.net.ResultCallback
import app.net.toMessage
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util2.TimeUtils
import app.util2.PrefsUtils
import com.ixnelin.moment.utils.TopSmoothScroller
import app.util2.Utils
import i.f.a.decor.SimpleTextWatcher
import i.f.a.decor.StickyHeaderDecoration

import kotlinx.android.synthetic.main.activity_create_group_chat.*

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus

import org.jetbrains.anko.startActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CreateGroupChatActivity : BaseAct() {

    /**
     * Assigned in initAdapters; initEvent registers a click listener on topAdapter, so
     * initAdapters must run before initEvent or the lateinit access throws.
     */
    private lateinit var adapter: BaseHeaderQuickAdapter<ExtUserBean>
    private lateinit var topAdapter: BaseHeaderQuickAdapter<ExtUserBean>
    /**
     * Set by onConfirmClick and cleared when the create request ends without a 200 code, so
     * repeated taps cannot send a second create_group request.
     */
    private var requesting = false

    /**
     * Backing list of the contact adapter; it is either a copy of originalRes or a search result,
     * and sticky headers and letter jumps index into it.
     */
    private val mData by lazy { ArrayList<ExtUserBean>() }
    /**
     * Selected users in tap order; this order becomes the order of the members JSON array.
     */
    private val topData by lazy { ArrayList<ExtUserBean>() }
    /**
     * Full friend list as loaded; search filters from it and clearing the search restores mData
     * from it.
     */
    private val originalRes by lazy { ArrayList<ExtUserBean>() }

    override fun initRecyclerViews() {
        initStatusBar(true)
        rvContacts.layoutManager = LinearLayoutManager(this)
        rvSelected.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // The side bar shows the touched letter in tvVisible.
        sideBar.setTextView(findViewById(R.id.tvVisible))
    }

    @SuppressLint("SetTextI18n")
    override fun initEvent() {
        findViewById<ImageView>(R.id.ivLeft)!!.setOnClickListener(::onBackClick)
        topAdapter.setOnItemClickListener { _, position ->
            onTopItemClick(position)
        }
        btnConfirm.setOnClickListener(::onConfirmClick)
        emptyLayout.findViewById<View>(R.id.tvRetry)!!.setOnClickListener(::onRetryClick)
        etContent.setOnEditorActionListener { v, actionId, event -> onSearchAction(v, actionId, event) }
        // An emptied search field, whether typed away or cleared, shows the full list again and
        // hides the no-result tip.
        etContent.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                try {
                    findViewById<View>(R.id.ivDelete)!!.visibility =
                        if (editable!!.isEmpty()) View.GONE else View.VISIBLE
                    if (editable.isEmpty()) {
                        mData.clear()
                        mData.addAll(originalRes)
                        adapter.notifyDataSetChanged()
                        findViewById<TextView>(R.id.tvSearchTips)!!.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    return
                }
            }
        })
        findViewById<View>(R.id.ivDelete)!!.setOnClickListener(::onClearSearchClick)
        sideBar.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onUpEvent(letter: String) {
                // 延迟 100ms 后平滑滚动到该字母对应的位置
                lifecycleScope.launch(Dispatchers.IO) {
                    delay(100)
                    launch(Dispatchers.Main) {
                        try {
                            if (mData.isNotEmpty()) {
                                val first = mData.firstOrNull { it.letter == letter }
                                if (first != null) {
                                    // The smooth scroll targets the first item with this letter,
                                    // the same position onTouchingLetterChanged jumps to.
                                    val firstIndex = mData.indexOf(first)
                                    val scroller: RecyclerView.SmoothScroller = TopSmoothScroller(this@CreateGroupChatActivity)
                                    scroller.targetPosition = firstIndex
                                    findViewById<RecyclerView>(R.id.rvContacts)?.layoutManager?.startSmoothScroll(scroller)
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }

            // While dragging, the list jumps without animation to the first contact whose letter
            // matches; letters with no contacts do nothing.
            override fun onTouchingLetterChanged(letter: String) {
                try {
                    if (mData.isNotEmpty()) {
                        val first = mData.firstOrNull { it.letter == letter }
                        if (first != null) {
                            val firstIndex = mData.indexOf(first)
                            findViewById<RecyclerView>(R.id.rvContacts)?.layoutManager?.scrollToPosition(firstIndex)
                        }
                    }
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Adds or removes one contact from the selection based on whether topData already holds it,
     * then updates the row checkbox, the avatar strip and the confirm button.
     */
    private fun toggleSelection(
        item: ExtUserBean,
        d1: SparseViewHolder,
        view: View
    ) {
        val isSelected = topData.contains(item)
        if (!isSelected) {
            // The limit comes from preferences written by the config request, with 999 as the
            // default when nothing is stored yet.
            val groupMemberLimit = PrefsUtils.getInt2(applicationContext, "group_member_limit", 999)
            // The selection may hold at most one less than the limit; with the default 999, a
            // 999th pick is refused once 998 are selected.
            if (topData.size >= groupMemberLimit.minus(1)) {
                showToast("群聊人数已达上限,无法添加新成员")
                return
            }
            topData.add(item)
            item.isSelected = true
            d1.getView(R.id.checkbox).isSelected = true
            // The new member was appended to topData, so it is reported as inserted at the last
            // position of topAdapter.
            topAdapter.notifyItemInserted(topData.size - 1)
            rvSelected.scrollToPosition(topData.size - 1)
            if (rvSelected.visibility != View.VISIBLE) {
                rvSelected.visibility = View.VISIBLE
            }
        } else {
            d1.getView(R.id.checkbox).isSelected = false
            topData.remove(item)
            item.isSelected = false
            topAdapter.notifyDataSetChanged()
            if (topData.isEmpty()) {
                rvSelected.visibility = View.GONE
            }
        }
        // The confirm label gains the count when anything is selected; with three picked it reads
        // the confirm string followed by "(3)".
        btnConfirm.isSelected = topData.size > 0
        btnConfirm.text = getString(R.string.string_confirm) + if (topData.size > 0) "(${topData.size})" else ""
    }

    override fun initAdapters() {
        // Avatar strip adapter backed directly by topData, so list changes only show after a
        // notify call.
        topAdapter = object : BaseHeaderQuickAdapter<ExtUserBean>(
            this,
            R.layout.item_circle_avatar,
            topData
        ) {
            override fun convert(helper: SparseViewHolder?, item: ExtUserBean?) {
                Glide.with(this@CreateGroupChatActivity).load(ChatHelper.replaceCdnHosts(item!!.avatar))
                    .apply(RequestOptions().centerCrop().placeholder(R.mipmap.icon_default_avatar).error(R.mipmap.icon_default_avatar))
                    .into(helper!!.getImageView(R.id.ivAvatar))
            }
        }
        rvSelected.adapter = topAdapter
        // Contact row adapter backed by mData; the checkbox is disabled so taps reach the row's
        // click listener, which toggles selection.
        adapter = object : BaseHeaderQuickAdapter<ExtUserBean>(
            this,
            R.layout.item_contact,
            mData
        ) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: SparseViewHolder?, item: ExtUserBean?) {
                helper!!.getView(R.id.checkbox).visibility = View.VISIBLE
                helper.getView(R.id.checkbox).isEnabled = false
                Glide.with(this@CreateGroupChatActivity).asBitmap().load(ChatHelper.replaceCdnHosts(item!!.avatar))
                    .apply(RequestOptions().centerCrop().placeholder(R.mipmap.icon_default_avatar).error(R.mipmap.icon_default_avatar))
                    .into(helper.getImageView(R.id.ivAvatar))
                helper.getTextView(R.id.tvName).text =
                    if (TextUtils.isEmpty(item.remark)) item.nickname else item.remark
                // Restores the checkbox from the item flag so recycled rows show the right state.
                helper.getView(R.id.checkbox).isSelected = item.isSelected
                // The online marker is selected when the user is not online.
                helper.getView(R.id.viewOnline).isSelected = item.state != "online"
                helper.getView(R.id.viewOnline).visibility = View.VISIBLE
                helper.getTextView(R.id.tvOriginalName).visibility = View.VISIBLE
                // For offline users the text is built from the seconds since logout_timestamp; a
                // user who logged out an hour ago passes 3600 to formatOnlineStatus.
                helper.getTextView(R.id.tvOriginalName).text = if (item.state == "online") "在线" else TimeUtils.formatOnlineStatus(System.currentTimeMillis() / 1000 - item.logout_timestamp)
                helper.itemView.setOnClickListener { view ->
                    toggleSelection(item, helper, view)
                }
            }
        }
        rvContacts.adapter = adapter

        // 添加 StickyHeaderDecoration
        val stickyHeaderDecoration = object : StickyHeaderDecoration(this@CreateGroupChatActivity) {
            override fun getHeaderText(pos: Int): String {
                return mData[pos].letter
            }
        }
        stickyHeaderDecoration.setTextOffset(Utils.dpToPx(this, 12f).toInt())
        stickyHeaderDecoration.setBackgroundColor(ContextCompat.getColor(this, R.color.color_new_bg))
        rvContacts.addItemDecoration(stickyHeaderDecoration)
        // The friend list and the member limit are requested together, and neither waits for the
        // other.
        requestData(1) // 请求联系人列表
        requestData(2) // 获取群成员限制
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_create_group_chat
    }

    /**
     * 0 creates the group, 1 loads friends, 2 loads the member limit; any other value does
     * nothing.
     */
    private fun requestData(idx: Int) {
        when (idx) {
            0 -> { // 创建群聊
                emptyLayout.showProgress()
                OkClientHelper.post(
                    this,
                    "create_group",
                    FormBody.Builder()
                        .add("members", buildMembersJson())
                        .build(),
                    CreateGroupData::class.java,
                    object : ResultCallback {
                        // In this callback pair, onSuccess only shows a message and unlocks the
                        // button, while the parsed reply and its code are handled in onFailure.
                        override fun onSuccess(data: Any?) {
                            showToast(data.toMessage())
                            emptyLayout.showContent()
                            requesting = false
                        }

                        // A code of 200 posts GroupCreatedEvent with the id "group-" plus gid,
                        // opens TeamChatActivity with gid and name, and finishes; any other code
                        // unlocks confirm and shows the server message.
                        override fun onFailure(data: Any?) {
                            val result = (data as CreateGroupData)
                            if (result.code == 200) {
                                showToast("群聊已创建")
                                EventBus.getDefault().post(GroupCreatedEvent("group-${result.data.gid}"))
                                startActivity<TeamChatActivity>(
                                    "gid" to result.data.gid,
                                    "name" to result.data.groupname
                                )
                                finish()
                            } else {
                                requesting = false
                                showToast(result.msg)
                            }
                            emptyLayout.showContent()
                        }
                    })
            }

            1 -> { // 获取联系人列表
                OkClientHelper.get(
                    this,
                    "get_friend_list",
                    FriendArraysData::class.java,
                    object : ResultCallback {
                        // Only switches to the offline view if no network is available; otherwise
                        // the layout is left as it is.
                        override fun onSuccess(data: Any?) {
                            if (!Utils.isNetworkAvailable(this@CreateGroupChatActivity)) {
                                emptyLayout.showOffline()
                            }
                        }

                        // Loaded friends are appended to both the shown list and the full list,
                        // then the layout shows either empty or content.
                        override fun onFailure(data: Any?) {
                            val friendArraysData = (data as FriendArraysData).data
                            if (friendArraysData != null) {
                                mData.addAll(friendArraysData.list)
                                originalRes.addAll(friendArraysData.list)
                                adapter.notifyDataSetChanged()
                            }
                            if (mData.isEmpty()) {
                                emptyLayout.showEmpty()
                            } else {
                                emptyLayout.showContent()
                            }
                        }
                    })
            }

            2 -> { // 获取群成员限制
                OkClientHelper.get(
                    this,
                    "config",
                    ConfigData::class.java,
                    object : ResultCallback {
                        override fun onSuccess(data: Any?) {}
                        // The limit is stored only for a 200 reply; toggleSelection reads it each
                        // time a user is added, so later picks use the new value.
                        override fun onFailure(data: Any?) {
                            val config = (data as ConfigData)
                            if (config.code == 200)
                                PrefsUtils.putInt(applicationContext, "group_member_limit", config.data.group_member_limit)
                        }
                    })
            }
        }

    }

    /**
     * Rebuilds mData from originalRes, keeping users whose nickname, or failing that whose remark,
     * contains the query with case ignored; null names never match.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun searchUsers(fullName: String) {
        val listOf = ArrayList<ExtUserBean>()
        for (value in originalRes) {
            var contains = false
            try {
                contains = value.nickname?.contains(fullName, true) ?: false
                if (!contains) {
                    contains = value.remark?.contains(fullName, true) ?: false
                }
            } catch (e: Exception) {
            }
            if (contains) {
                listOf.add(value)
            }
        }
        mData.clear()
        mData.addAll(listOf)
        adapter.notifyDataSetChanged()

        if (mData.isEmpty()) {
            val searchTips = findViewById<TextView>(R.id.tvSearchTips)!!
            searchTips.visibility = View.VISIBLE
            val emptyTips: String = resources.getString(R.string.string_search_empty_user)
            // The query is HTML-encoded before being put into the format string, so markup typed
            // by the user is shown as text rather than parsed.
            val emptyTipsFormat = String.format(emptyTips, TextUtils.htmlEncode(fullName))
            // On Android N and later the two-argument fromHtml is used with flag 0; older versions
            // use the single-argument form.
            searchTips.text =  if (isAtLeastN())  Html.fromHtml(emptyTipsFormat, 0) else Html.fromHtml(emptyTipsFormat)
        } else {
            findViewById<TextView>(R.id.tvSearchTips)!!.visibility = View.GONE
        }
    }

    /**
     * Two selected users produce a two-element JSON array of their uids, in the order they were
     * picked.
     */
    private fun buildMembersJson(): String {
        val jArray = JSONArray()
        topData.forEach {
            jArray.add(it.uid)
        }
        return jArray.toJSONString()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * Removes the tapped avatar from the selection and clears its checkbox in the contact list by
     * looking up the same object in mData.
     */
    private fun onTopItemClick(
        position: Int
    ) {
        topData[position].isSelected = false
        // The row is located before removeAt, because after removal topData[position] would point
        // to the next user.
        adapter.notifyItemChanged(mData.indexOf(topData[position]))
        topData.removeAt(position)
        topAdapter.notifyItemRemoved(position)
        topAdapter.notifyDataSetChanged()
        btnConfirm.isSelected = topData.size > 0
        btnConfirm.text = getString(R.string.string_confirm) + if (topData.size > 0) "(${topData.size})" else ""
        if (topData.isEmpty()) {
            rvSelected.visibility = View.GONE
        }
    }

    /**
     * The requesting check ignores taps while a create request is still running.
     */
    private fun onConfirmClick(view: View) {
        if (!requesting) {
            requesting = true
            emptyLayout.showProgress()
            requestData(0)
        }
    }

    private fun onRetryClick(view: View) {
        requestData(1)
    }

    /**
     * Returns true to consume the search key only when a search actually runs; any other action,
     * or input that Utils.isInputValid accepts, falls through.
     */
    private fun onSearchAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!Utils.isInputValid(etContent, 0)) {
                searchUsers(etContent.text.toString().trim())
                return true
            }
        }
        return false
    }

    /**
     * Clearing the text already triggers the watcher's reset; the list is restored here as well.
     */
    private fun onClearSearchClick(it: View) {
        etContent.setText("")
        mData.clear()
        mData.addAll(originalRes)
        findViewById<TextView>(R.id.tvSearchTips)!!.visibility = View.GONE
        adapter.notifyDataSetChanged()
    }
}
