/*
 * Lets the user pick friends for a new group chat and sends them to the server. On start it
 * fetches the friend list once. It stores the same user objects in originalRes, the full list, and
 * in mData, the rows the contact list shows. It also marks the uid passed in the intent as already
 * a member. Tapping a row toggles that user in selectedList, which also backs the horizontal
 * avatar strip and drives the create button's count, and searching rebuilds mData from
 * originalRes, so selection and member flags survive filtering because both lists hold the same
 * objects.
 */
package com.ixnelin.moment.module.chat.newFriends

import android.annotation.SuppressLint
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONArray
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.CreateGroupData
import com.ixnelin.moment.entity.FriendArraysData
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.module.chat.P2PActivity
import com.ixnelin.moment.module.chat.P2PDetailsActivity
import com.ixnelin.moment.module.chat.TeamChatActivity
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import com.ixnelin.moment.widget.StatusTextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.event.GroupCreatedEvent
import app.util.ChatHelper
import app.net.DataConverter
import app.net.ResultCallback
import i.f.a.decor.SimpleTextWatcher
import i.f.a.decor.StickyHeaderDecoration
import app.util2.TimeUtils
import app.util2.Utils

import androidx.core.content.ContextCompat

import org.greenrobot.eventbus.EventBus

import okhttp3.FormBody

class SelectFriendsActivity : BaseAct() {
    private var uid: String? = null

    /**
     * Guards onCreateClick so only one create request is in flight; it is set before the post and
     * cleared on every callback path except the one that finishes the activity.
     */
    @Volatile
    private var isRequesting = false
    /**
     * Rows the contact list currently shows, either a full copy of originalRes or a filtered
     * subset; the sticky header decoration reads it by adapter position, so it must change only
     * together with an adapter notification.
     */
    private val mData: ArrayList<ExtUserBean> by lazy {
        ArrayList()
    }
    /**
     * Users ticked in this screen, in tap order; topAdapter renders it directly and
     * buildMemberJson sends it.
     */
    private val selectedList: ArrayList<ExtUserBean> by lazy {
        ArrayList()
    }
    /**
     * Full friend list as fetched; it is never filtered, so the clear, empty-text and search paths
     * all rebuild mData from it.
     */
    private val originalRes: ArrayList<ExtUserBean> by lazy { ArrayList() }
    private lateinit var adapter: BaseHeaderQuickAdapter<ExtUserBean>
    private lateinit var topAdapter: BaseHeaderQuickAdapter<ExtUserBean>
    override fun initData() {
        uid = intent.getStringExtra("uid")
        // Horizontal strip of selected avatars; it is bound to selectedList itself, so changing
        // that list plus a notify call is all it needs.
        topAdapter = object :
            BaseHeaderQuickAdapter<ExtUserBean>(this, R.layout.item_circle_avatar, selectedList) {
            override fun convert(holder: SparseViewHolder?, bean: ExtUserBean?) {

                Glide.with(this@SelectFriendsActivity)
                    .asBitmap()
                    .load(ChatHelper.replaceCdnHosts(bean!!.avatar))
                    .apply(
                        RequestOptions()
                            .centerCrop()
                            .error(R.mipmap.icon_default_avatar)
                            .placeholder(R.mipmap.icon_default_avatar)
                    )
                    .into(holder!!.getImageView(R.id.ivAvatar))
            }
        }
        findViewById<RecyclerView>(R.id.topList)!!.adapter = topAdapter
        adapter = object :
            BaseHeaderQuickAdapter<ExtUserBean>(this, R.layout.item_contact, mData) {
            @SuppressLint("SetTextI18n")
            override fun convert(holder: SparseViewHolder?, bean: ExtUserBean?) {
                val thi = this@SelectFriendsActivity
                // The checkbox is shown but disabled; its look is driven through isSelected, which
                // the row click updates.
                holder!!.getView(R.id.checkbox).visibility = View.VISIBLE
                holder!!.getView(R.id.checkbox).isEnabled = false
                Glide.with(this@SelectFriendsActivity)
                    .load(ChatHelper.replaceCdnHosts(bean!!.avatar))
                    .apply(
                        RequestOptions()
                            .placeholder(R.mipmap.icon_default_avatar)
                            .centerCrop()
                            .error(R.mipmap.icon_default_avatar)
                    )
                    .into(holder!!.getImageView(R.id.ivAvatar))


                // A non-empty remark is shown instead of the nickname; filterFriends matches
                // against the same two fields.
                holder!!.getTextView(R.id.tvName).text =
                    if (TextUtils.isEmpty(bean!!.remark)) bean!!.nickname else bean!!.remark
                // isSelected is true when the user is not online, so viewOnline's selected state
                // draws the offline look.
                holder!!.getView(R.id.viewOnline).isSelected = bean!!.state != "online"
                holder!!.getView(R.id.viewOnline).visibility = View.VISIBLE
                holder!!.getTextView(R.id.tvOriginalName).visibility = View.VISIBLE
                // Online users get a fixed literal label; others get TimeUtils.formatOnlineStatus
                // of the current time in seconds minus logout_timestamp, e.g. 1000 − 400 passes
                // 600.
                holder!!.getTextView(R.id.tvOriginalName).text =
                    if (bean!!.state == "online")
                        "在线"
                    else (TimeUtils.formatOnlineStatus(System.currentTimeMillis() / 1000 - bean.logout_timestamp))
                // Members already in the chat are shown checked and dimmed
                if (bean!!.isGroupMenu) {
                    holder!!.getView(R.id.checkbox).isSelected = true
                    holder!!.getView(R.id.checkbox).alpha = 0.5f
                    holder!!.getView(R.id.cardLayout).alpha = 0.5f
                    holder!!.getView(R.id.tvName).alpha = 0.5f
                } else {
                    holder!!.getView(R.id.checkbox).isSelected = bean.isSelected
                    holder!!.getView(R.id.checkbox).alpha = 1f
                    holder!!.getView(R.id.cardLayout).alpha = 1f
                    holder!!.getView(R.id.tvName).alpha = 1f
                }

                holder!!.itemView.isEnabled = !bean!!.isGroupMenu
                // Whether this tap adds or removes is decided by membership in selectedList.
                // bean.isSelected is kept in step so the checkbox is redrawn correctly when the
                // row is rebound or the list is filtered.
                holder!!.itemView.setOnClickListener {
                    val flag = !selectedList.contains(bean)
                    if (flag) {
                        bean.isSelected = true
                        selectedList.add(bean)
                        holder!!.getView(R.id.checkbox).isSelected = true
                        // After an add the new avatar is the last item, so only that position is
                        // reported as inserted.
                        topAdapter.notifyItemInserted(topAdapter.itemCount - 1)
                        findViewById<RecyclerView>(R.id.topList)!!.scrollToPosition(selectedList.size - 1)
                    } else {
                        bean.isSelected = false
                        selectedList.remove(bean)
                        holder!!.getView(R.id.checkbox).isSelected = false
                        // A removal can happen at any position in the strip, so the whole strip is
                        // refreshed.
                        topAdapter.notifyDataSetChanged()
                    }
                    // The button's selected state works as its enabled flag: onCreateClick ignores
                    // taps unless it is selected, i.e. unless at least one friend is picked.
                    findViewById<StatusTextView>(R.id.tvCreate)!!.isSelected =
                        selectedList.size != 0
                    // The count suffix is hidden while nothing is selected
                    findViewById<StatusTextView>(R.id.tvCreate)!!.text =
                        (thi.getString(R.string.string_complete) + "(${selectedList.size})").replace(
                            "(0)",
                            ""
                        )
                }
            }
        }
        findViewById<RecyclerView>(R.id.contactList)!!.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.contactList)!!.adapter = adapter
        val decoration =
            object : StickyHeaderDecoration(this) {
                // Header text is the row's letter; a null letter throws here, so each fetched user
                // must carry one.
                override fun getHeaderText(position: Int): String {
                    return mData[position].letter!!
                }
            }
        decoration.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.color_new_bg
            )
        )
        findViewById<RecyclerView>(R.id.contactList)!!.addItemDecoration(
            decoration
        )
        // Type 0 loads the friend list; type 1 is the create-group request.
        requestData(
            0
        )
    }

    override fun initListeners() {
        findViewById<StatusTextView>(R.id.tvCreate)!!.setOnClickListener {
            onCreateClick(
                it
            )
        }
        findViewById<ImageView>(R.id.tvBack)!!.setOnClickListener(
            {
                onBackClick(
                    it
                )
            }
        )
        findViewById<EditText>(R.id.etContent)!!.setOnEditorActionListener(
            { v, actionId, event ->
                onEditorAction(
                    v,
                    actionId,
                    event
                )
            }
        )
        findViewById<EditText>(R.id.etContent)!!.addTextChangedListener(
            object : SimpleTextWatcher() {
                // Typing does not filter live; only the search action does. Emptying the box hides
                // the clear icon and restores the full list, and any exception in this watcher is
                // swallowed.
                override fun afterTextChanged(s: Editable?) {
                    try {
                        findViewById<ImageView>(R.id.iv_clear)!!.visibility =
                            if (s!!.isEmpty()) View.GONE else View.VISIBLE
                        if (s.isEmpty()) {
                            mData.clear()
                            mData.addAll(originalRes)
                            adapter.notifyDataSetChanged()
                            findViewById<TextView>(R.id.tvEmpty)!!.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        )
        findViewById<ImageView>(R.id.iv_clear)!!.setOnClickListener(
            {
                onClearClick(
                    it
                )
            }
        )
    }

    override fun initViews() {
        findViewById<RecyclerView>(R.id.topList)!!.visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.group_bottom)!!.visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.topList)!!.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<TextView>(R.id.tvTitle)!!.text = getString(R.string.string_create_group_chat)
    }

    private fun onBackClick(
        view: View
    ) = finish()

    private fun onEditorAction(
        v: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        // Only the search IME action is handled, and it filters only when
        // Utils.isInputValid(etContent, 0) returns false. Every other case returns false so
        // default handling applies.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!Utils.isInputValid(findViewById<EditText>(R.id.etContent)!!, 0)) {
                filterFriends(findViewById<EditText>(R.id.etContent)!!.text.toString().trim())
                return true
            }
        }
        return false
    }

    private fun onClearClick(view: View) {
        // setText("") also fires the text watcher, which performs the same restore of mData from
        // originalRes.
        findViewById<EditText>(R.id.etContent)!!.setText("")
        mData.clear()
        mData.addAll(
            originalRes
        )
        adapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.tvEmpty)!!.visibility = View.GONE
    }

    /**
     * Case-insensitive substring match on nickname or remark over the full list. For example,
     * keyword "an" keeps nickname "Dana" or remark "ANNA", and a null field counts as no match.
     */
    private fun filterFriends(keyword: String) {
        val filteredList: MutableCollection<ExtUserBean> = ArrayList()
        originalRes.forEach {
            try {
                if (it.nickname?.contains(keyword, true) == true || it.remark?.contains(
                        keyword,
                        true
                    ) == true
                ) {
                    filteredList.add(it)
                }
            } catch (e: Exception) {

            }
        }
        // The filtered rows replace mData in place because the adapter and the header decoration
        // both hold this same list object.
        mData.clear()
        mData.addAll(filteredList)
        adapter.notifyDataSetChanged()
        // With no matches, the keyword is formatted into the empty-result string resource and the
        // result is parsed as HTML.
        if (mData.isEmpty()) {
            findViewById<TextView>(R.id.tvEmpty)!!.visibility = View.VISIBLE
            // The Html.fromHtml overload that takes a mode flag exists only from API 24, so older
            // devices use the one-argument form.
            findViewById<TextView>(R.id.tvEmpty)!!.text = if (isAtLeastN()) {
                Html.fromHtml(
                    String.format(
                        resources.getString(
                            R.string.string_search_empty_user_regex
                        ), keyword
                    ), Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                Html.fromHtml(
                    String.format(
                        resources.getString(
                            R.string.string_search_empty_user_regex
                        ), keyword
                    )
                )
            }
        } else {
            findViewById<TextView>(R.id.tvEmpty)!!.visibility = View.GONE
        }
    }

    private fun onCreateClick(view: View) {
        // Requires the button to be selected, which holds only while selectedList is non-empty, so
        // an empty member list is never sent from here.
        if (!isRequesting && view.isSelected) {
            isRequesting = true
            requestData(1)
        }
    }

    private fun requestData(
        type: Int
    ) {
        when (type) {
            0 -> {
                OkClientHelper.instance.get(
                    this,
                    "get_friend_list",
                    FriendArraysData::class.java,
                    object : ResultCallback {
                        // In this call onSuccess only reveals the content. The list itself is
                        // applied in onFailure, which casts its argument to the parsed
                        // FriendArraysData.
                        override fun onSuccess(data: Any?) {
                            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        }

                        override fun onFailure(data: Any?) {
                            val result = (data as FriendArraysData).data
                            if (result != null) {
                                // mData and originalRes receive the same object references, so the
                                // isGroupMenu flag set below is seen through either list and
                                // survives filtering.
                                mData.addAll(result.list)
                                // The current chat partner is already a member
                                for (it in mData) {
                                    if (it.uid == uid) {
                                        it.isGroupMenu = true
                                    }
                                }
                                originalRes.addAll(result.list)
                                adapter.notifyDataSetChanged()
                            }
                            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        }
                    }
                )
            }

            1 -> {
                // The progress view covers the screen until one of the callbacks shows the content
                // again.
                findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
                OkClientHelper.instance.post(
                    this,
                    "create_group",
                    FormBody.Builder()
                        .add(
                            "members",
                            buildMemberJson()
                        )
                        .build(),
                    CreateGroupData::class.java,
                    object : ResultCallback {
                        // This path clears the request flag so the user can tap create again, and
                        // shows whatever message DataConverter extracts from the response.
                        override fun onSuccess(data: Any?) {
                            isRequesting = false
                            showToast(
                                DataConverter.toMessage(data)
                            )
                            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        }

                        override fun onFailure(data: Any?) {
                            data as CreateGroupData
                            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                            // On code 200 the open one-to-one chat screens are closed and the new
                            // group is announced with id "group-<gid>". TeamChatActivity is then
                            // opened with gid and name, and this screen finishes. isRequesting
                            // stays set because the activity is going away.
                            if (data!!.code == 200) {
                                P2PActivity.instance?.finish()
                                P2PDetailsActivity.getInstance()?.finish()
                                showToast(
                                    "创建成功"
                                )
                                EventBus.getDefault()
                                    .post(
                                        GroupCreatedEvent(
                                            "group-${data!!.data!!.gid}"
                                        )
                                    )
                                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                                    this@SelectFriendsActivity,
                                    TeamChatActivity::class.java,
                                    arrayOf(
                                        "gid" to data!!.data!!.gid,
                                        "name" to data!!.data!!.groupname
                                    )
                                )
                                finish()
                            } else {
                                // On any other code the server message is shown and the flag is
                                // cleared so the user can retry.
                                showToast(
                                    data.msg
                                )
                                isRequesting = false
                            }
                        }
                    }
                )
            }

            else -> {
            }
        }
    }

    /**
     * Member list is the intent uid first, then each selected uid in tap order. For example, uid
     * "u1" with selections u7 then u3 serializes to ["u1","u7","u3"].
     */
    private fun buildMemberJson(): String {
        val arr = JSONArray()
        arr.add(uid)
        selectedList.forEach { arr.add(it.uid) }
        return arr.toJSONString()
    }

    override fun getLayoutId(): Int = R.layout.activity_operator_friend_with_search

}
