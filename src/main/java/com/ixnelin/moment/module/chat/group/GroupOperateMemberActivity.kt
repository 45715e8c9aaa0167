/*
 * Lets the user pick contacts either to invite into the group chat named by gid or to remove from
 * it. The mode comes from the launching intent. initData builds the two adapters and starts
 * loading; fetchMembers fills mData and its unfiltered copy originalRes. Taps on rows move users
 * into and out of selectedList, which drives the horizontal avatar strip and the confirm button.
 * Confirming posts the selected uids and closes the screen when the server answers with code 200.
 * Searching swaps the contents of mData in place, and clearing the query restores it from
 * originalRes.
 */
package com.ixnelin.moment.module.chat.group

import android.annotation.SuppressLint
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONArray
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.FriendArraysData
import com.ixnelin.moment.entity.group.AllGroupUserData
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import com.ixnelin.moment.widget.StatusTextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import i.f.a.decor.SimpleTextWatcher
import i.f.a.decor.StickyHeaderDecoration
import app.event.PositionedEvent
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.net.DataConverter
import app.net.ResultCallback
import app.util.ChatHelper
import app.util2.LetterComparator
import app.util2.TimeUtils
import app.util2.PrefsUtils
import app.util2.utils

import java.util.Collections

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus

class GroupOperateMemberActivity : BaseAct() {

    /**
     * Only 0 and 1 are stored here; fetchMembers also takes 2 and 3, which stand for the delete
     * and add requests started from the confirm button.
     */
    private var type: Int = 0 // 0: 成员添加  1: 群成员操作〈删除〉
    private var gid: String? = null
    /**
     * Lateinit adapters: both must be assigned in initData before any fetch callback or listener
     * touches them.
     */
    private lateinit var adapter: BaseHeaderQuickAdapter<ExtUserBean>
    private lateinit var topAdapter: BaseHeaderQuickAdapter<ExtUserBean>
    /**
     * Filled from the member list's total and used only for the member-limit checks when adding.
     */
    private var groupMemberCount: Int = 0
    /**
     * Rows currently shown in rvContacts; search results replace its contents rather than using a
     * separate list.
     */
    private val mData by lazy { ArrayList<ExtUserBean>() }
    /**
     * Also the backing list of topAdapter, so any change here must be followed by a notify on
     * topAdapter.
     */
    private val selectedList by lazy { ArrayList<ExtUserBean>() } //选中的成员列表
    /**
     * Read from the "role" extra, defaulting to 1; any other value also hides supervisors from the
     * delete list.
     */
    private var role: Int = 1;

    @SuppressLint("NotifyDataSetChanged")
    private fun searchMembers(text: String) {
        val result = ArrayList<ExtUserBean>()
        originalRes.forEach {
            // An exception while matching one user only skips that user; the rest of the search
            // continues.
            try {
                if ((it.nickname != null && it.nickname.contains(text, true))
                    || (it.remark != null && it.remark.contains(text, true))
                    || it.user_remark.contains(text, true)
                    || (it.remarks != null && it.remarks.contains(text, true))
                ) {
                    result.add(it)
                }
            } catch (_: Exception) {
            }
        }
        mData.clear()
        mData.addAll(result)
        adapter.notifyDataSetChanged()

        // An empty result shows tvEmpty with the query inserted into an HTML-formatted string; on
        // older platforms the deprecated one-argument fromHtml is used.
        if (mData.isEmpty()) {
            findViewById<TextView>(R.id.tvEmpty)!!.run {
                visibility = View.VISIBLE
                this.text = if (isAtLeastN()) {
                    Html.fromHtml(String.format(resources.getString(R.string.string_search_empty_user),text), Html.FROM_HTML_MODE_LEGACY)
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(String.format(resources.getString(R.string.string_search_empty_user),text))
                }
            }
        } else {
            findViewById<TextView>(R.id.tvEmpty)!!.visibility = View.GONE
        }

    }

    /**
     * Full list saved after loading; search and the clear actions copy from it back into mData.
     */
    private val originalRes by lazy { ArrayList<ExtUserBean>() }
    private fun fetchMembers(type: Int) {
        when (type) {
            // Add mode starts here: the friend list is loaded first, and group members are fetched
            // only after it arrives, so existing members can be marked among the friends.
            0 -> OkClientHelper.get(this, "get_friend_list", FriendArraysData::class.java, object : ResultCallback {
                override fun onSuccess(response: Any?) {
                    findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                }

                // The parsed response is read in onFailure: the friend list goes into both mData
                // and originalRes, and then the group member request follows.
                override fun onFailure(response: Any?) {
                    (response as FriendArraysData).data?.let {
                        mData.addAll(it.list)
                        originalRes.addAll(it.list)
                        adapter.notifyDataSetChanged()
                        // Chained call rather than a parallel one, because markGroupMenu looks for
                        // members inside mData, which must already hold the friends.
                        fetchMembers(1)
                    }
                    findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                }
            })

            1 -> OkClientHelper.get(this, "lists_member_group/${gid}", AllGroupUserData::class.java, object : ResultCallback {
                override fun onSuccess(response: Any?) {
                    findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                }

                // Handles the group member list for both modes, switching on the field type rather
                // than on the parameter of the same name.
                override fun onFailure(response: Any?) {
                    val data = (response as AllGroupUserData).data;
                    if (data != null) {
                        groupMemberCount = data.total
                        val lists = data.lists
                        if (lists != null) {
                            if (this@GroupOperateMemberActivity.type == 0) {
                                // Add mode: every member except the current user (App.uid) is
                                // flagged in the friend list, so those friends show as already in
                                // the group.
                                lists.forEach { entity ->
                                    entity.takeIf { it.uid != App.uid }?.let { user -> markGroupMenu(mData, user) }
                                }
                            }
                            if (this@GroupOperateMemberActivity.type == 1) {
                                // Delete mode: the first entry of manager is never offered for
                                // removal. When role is not 1, supervisors are excluded too; a
                                // null or empty supervise list leaves filteredList unchanged.
                                val masterId = data.manager?.get(0)?.uid
                                val filteredList = lists.filterNot { it.uid == masterId }
                                if (role != 1) {
                                    val supervisedIds = data.supervise?.takeIf { it.isNotEmpty() }?.map { it.uid }
                                    val membersToAdd = supervisedIds?.let { ids ->
                                        filteredList.filterNot { it.uid in ids }
                                    } ?: filteredList
                                    mData.addAll(membersToAdd)
                                } else {
                                    mData.addAll(filteredList)
                                }
                                // 重新排序
                                Collections.sort(mData, LetterComparator())
                                // 保存原始数据
                                originalRes.addAll(mData)
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                    findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                }
            })

            2 -> {
                // 删除成员
                findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
                // Removes the selected uids, sent as a JSON array string, from the group while a
                // progress view is shown.
                OkClientHelper.post(this, "del_member_group", FormBody.Builder().add("gid", gid.toString()).add("members", getUids()).build(), BaseResData::class.java, object : ResultCallback {
                    override fun onSuccess(response: Any?) {
                        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        showToast(DataConverter.toMessage(response))
                    }

                    override fun onFailure(response: Any?) {
                        (response as BaseResData).takeIf { it.code == 200 }?.let {
                            EventBus.getDefault().post(PositionedEvent(0, null, "group"));
                            mData.removeAll(selectedList)
                            adapter.notifyDataSetChanged()
                            showToast(it.msg)
                            finish()
                        } ?: showToast((response as BaseResData).msg)
                        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                    }
                })
            }

            3 -> {
                // 添加成员
                findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
                // Invites the selected uids; code 200 broadcasts the same "group" event and closes
                // the screen, otherwise the server message is shown.
                OkClientHelper.post(this, "add_member_group", FormBody.Builder().add("gid", gid.toString()).add("members", getUids()).build(), BaseResData::class.java, object : ResultCallback {
                    override fun onSuccess(response: Any?) {
                        showToast(DataConverter.toMessage(response))
                        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                    }

                    override fun onFailure(response: Any?) {
                        (response as BaseResData).run {
                            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                            if (code == 200) {
                                EventBus.getDefault().post(PositionedEvent(0, null, "group"))
                                showToast("邀请成功")
                                finish()
                            } else {
                                showToast(msg)
                            }
                        }
                    }
                })
            }

        }
    }

    override fun initData() {
        // Intent extras are read first because the title, the row binding and the initial fetch
        // all depend on type, gid and role.
        role = intent.getIntExtra("role", 1)
        gid = intent.getStringExtra("gid")
        type = intent.getIntExtra("type", 0)
        findViewById<RelativeLayout>(R.id.layoutTop)!!.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvTitle)!!.text = if (type == 0) "添加成员" else "删除成员"
        // Avatar strip bound to selectedList, so it always mirrors what has been picked.
        topAdapter = object : BaseHeaderQuickAdapter<ExtUserBean>(this@GroupOperateMemberActivity, R.layout.item_circle_avatar, selectedList) {
            override fun convert(d: SparseViewHolder?, data: ExtUserBean?) {
                Glide.with(this@GroupOperateMemberActivity).asBitmap().load(ChatHelper.replaceCdnHosts(data!!.avatar))
                    .apply(RequestOptions().circleCrop().error(R.mipmap.icon_default_avatar).placeholder(R.mipmap.icon_default_avatar))
                    .into(d!!.getImageView(R.id.ivAvatar))
            }

        }
        findViewById<RecyclerView>(R.id.rvTopAvatars)!!.adapter = topAdapter
        adapter = object : BaseHeaderQuickAdapter<ExtUserBean>(this@GroupOperateMemberActivity, R.layout.item_contact, mData) {
            override fun convert(d: SparseViewHolder?, data: ExtUserBean?) {
                // The checkbox is shown but disabled; selection is driven by the whole row's click
                // listener, with isSelected used as the checked look.
                d!!.getView(R.id.checkbox).visibility = View.VISIBLE
                d.getView(R.id.checkbox).isEnabled = false
                d.getView(R.id.tvOriginalName).visibility = View.VISIBLE
                Glide.with(this@GroupOperateMemberActivity).asBitmap().load(ChatHelper.replaceCdnHosts(data!!.avatar))
                    .apply(RequestOptions().circleCrop().error(R.mipmap.icon_default_avatar).placeholder(R.mipmap.icon_default_avatar))
                    .into(d.getImageView(R.id.ivAvatar))
                // Selected state here marks the user as offline. The subtitle gives the seconds
                // since logout_timestamp, which the division by 1000 shows is kept in seconds.
                d.getView(R.id.viewOnline).isSelected = data.state != "online"
                d.getView(R.id.viewOnline).visibility = View.VISIBLE
                d.getTextView(R.id.tvOriginalName).text = when (data.state) {
                    "online" -> "在线"
                    else -> TimeUtils.formatOnlineStatus(System.currentTimeMillis() / 1000 - data.logout_timestamp)
                }
                // 显示昵称逻辑
                val displayName = when {
                    type == 0 -> if (TextUtils.isEmpty(data.remark)) {
                        data.nickname
                    } else {
                        data.remark
                    }

                    else -> {
                        if (!TextUtils.isEmpty(data.name)) {
                            data.name
                        } else if (!TextUtils.isEmpty(data.remarks)) {
                            data.remarks
                        } else if (!TextUtils.isEmpty(data.user_remark)) {
                            data.user_remark
                        } else {
                            data.nickname
                        }
                    }
                }
                d.getTextView(R.id.tvName).text = displayName

                // Friends who are already members show a checked box at half opacity, and the
                // disabled row does not respond to taps.
                if (data.isGroupMenu) {
                    d.getView(R.id.checkbox).isSelected = true
                    d.getView(R.id.checkbox).alpha = 0.5f
                    d.getView(R.id.cardLayout).alpha = 0.5f
                    d.getView(R.id.tvName).alpha = 0.5f
                } else {
                    d.getView(R.id.checkbox).isSelected = data.isSelected
                    d.getView(R.id.checkbox).alpha = 1f
                    d.getView(R.id.cardLayout).alpha = 1f
                    d.getView(R.id.tvName).alpha = 1f
                }
                d.itemView.isEnabled = !data.isGroupMenu
                d.itemView.setOnClickListener {
                    if (!selectedList.contains(data)) {
                        // Blocks a new pick once picks plus current members reach the limit stored
                        // under "group_member_limit" (default 1000). Example: with 998 members,
                        // the first pick checks 998 and the second checks 999, so both pass; a
                        // third checks 1000 and is refused.
                        if (type == 0 && (selectedList.size + groupMemberCount) >= PrefsUtils.getInt2(applicationContext, "group_member_limit", 1000)) {
                            showToast("群聊人数已达上限,无法添加新成员");
                            return@setOnClickListener;
                        }
                        data.isSelected = true
                        selectedList.add(data)
                        d.getView(R.id.checkbox).isSelected = true
                        // The new user was appended to selectedList, the list behind topAdapter,
                        // so only the last position is reported as inserted.
                        topAdapter.notifyItemInserted(topAdapter.itemCount - 1)
                        findViewById<RecyclerView>(R.id.rvTopAvatars)!!.scrollToPosition(selectedList.size - 1)
                    } else {
                        data.isSelected = false
                        selectedList.remove(data)
                        d.getView(R.id.checkbox).isSelected = false
                        // Removal can come from any position in selectedList, so the whole strip
                        // is refreshed.
                        topAdapter.notifyDataSetChanged()
                    }
                    findViewById<StatusTextView>(R.id.btnConfirm)!!.isSelected = selectedList.size != 0
                    // The count is appended in brackets, and "(0)" is stripped so that an empty
                    // selection shows the bare label.
                    findViewById<StatusTextView>(R.id.btnConfirm)!!.text = "${getString(R.string.string_confirm)}(${selectedList.size})".replace("(0)", "");
                }
            }

        }
        findViewById<RecyclerView>(R.id.rvContacts)!!.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvContacts)!!.adapter = adapter
        // 分组头
        val decor = object : StickyHeaderDecoration(this) {
            // Section letters come straight from mData, so header positions follow whatever list,
            // full or filtered, is currently shown.
            override fun getHeaderText(position: Int): String = mData[position].letter
        }
        decor.setBackgroundColor(ContextCompat.getColor(this, R.color.color_new_bg))
        decor.setTextOffset(utils.dpToPx(this, 12f).toInt())
        findViewById<RecyclerView>(R.id.rvContacts)!!.addItemDecoration(decor)
        // Called last, because the callbacks notify adapter and the chained requests rely on type
        // and gid already being set.
        fetchMembers(type)
    }

    @SuppressLint("SetTextI18n")
    override fun initListener() {

        findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener { finish() }

        findViewById<StatusTextView>(R.id.btnConfirm)!!.setOnClickListener {
            // The button's selected state doubles as the enabled flag: it is set only while
            // something is picked.
            if (!it.isSelected) return@setOnClickListener
            if (type == 0) {
                // The confirm check uses a strict greater-than, while the row tap refuses at
                // equality, so a selection accepted by taps always passes here.
                if (selectedList.size + groupMemberCount > PrefsUtils.getInt2(applicationContext, "group_member_limit", 1000)) {
                    showToast("群聊人数已达上限,无法添加新成员");
                } else {
                    fetchMembers(3)
                }
            } else {
                fetchMembers(2)
            }
        }

        topAdapter.setOnItemClickListener { view, position ->
            val item = selectedList[position]
            item.isSelected = false
            adapter.notifyItemChanged(mData.indexOf(item))
            selectedList.removeAt(position)
            topAdapter.notifyItemRemoved(position)
            topAdapter.notifyDataSetChanged()
            findViewById<StatusTextView>(R.id.btnConfirm)!!.run {
                isSelected = selectedList.size > 0
                text = "${getString(R.string.string_confirm)}${if (selectedList.size > 0) "(${selectedList.size})" else ""}"
            }
        }
        // Clearing restores the full list without rerunning the search.
        findViewById<ImageView>(R.id.ivClear)!!.setOnClickListener {
            findViewById<EditText>(R.id.etContent)!!.setText("")
            mData.clear()
            mData.addAll(originalRes)
            findViewById<TextView>(R.id.tvEmpty)!!.visibility = View.GONE
            adapter.notifyDataSetChanged()
        }
        findViewById<EditText>(R.id.etContent)!!.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH && !(utils.isInputValid(findViewById(R.id.etContent)!!, 0))) {
                searchMembers(findViewById<EditText>(R.id.etContent)!!.text.toString().trim())
                true
            } else {
                false
            }
        }
        findViewById<EditText>(R.id.etContent)!!.addTextChangedListener(object : SimpleTextWatcher() {
            // Emptying the field by any means restores the full list, the same way the clear icon
            // does; any exception in this handler is swallowed.
            override fun afterTextChanged(s: Editable?) {
                try {
                    findViewById<ImageView>(R.id.ivClear)!!.visibility = if (s!!.isEmpty()) View.GONE else View.VISIBLE
                    if (s.isEmpty()) {
                        mData.clear()
                        mData.addAll(originalRes)
                        findViewById<TextView>(R.id.tvEmpty)!!.visibility = View.GONE
                        adapter.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                }
            }
        })
    }

    override fun initView() {
        initStatusBar(true)
        findViewById<RecyclerView>(R.id.rvTopAvatars)!!.visibility = View.VISIBLE
        // The avatar strip scrolls horizontally; its adapter is attached later in initData.
        findViewById<RecyclerView>(R.id.rvTopAvatars)!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    }

    private fun markGroupMenu(modelList: ArrayList<ExtUserBean>, groupMenu: ExtUserBean) {
        // Only a row not yet flagged is matched, so the same member is never flagged twice; a uid
        // missing from the list is ignored.
        val findGroupMenu = modelList.firstOrNull { it.uid == groupMenu.uid && !it.isGroupMenu }
        findGroupMenu?.run {
            this.isGroupMenu = true
            adapter.notifyItemChanged(mData.indexOf(this))
        }
    }

    private fun getUids(): String {
        // Builds the members form value as JSON array text of the selected uids, in the order they
        // were picked.
        val json = JSONArray()
        selectedList.forEach {
            json.add(it.uid);
        }
        return json.toJSONString()
    }

    override fun getLayoutId(): Int = R.layout.activity_operator_friend_with_search

}
