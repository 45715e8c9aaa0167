/*
 * Lets the user pick one or more contacts and forward a set of chat messages to them. initData
 * builds msgList either from a serialized "data" extra or by looking up a comma-separated
 * "forwards" id string in the local database. It then wires the adapter and requests the friend
 * list; the server list, or the local database list on failure, is sorted off the UI thread and
 * copied into mData and originalRes. A search replaces mData with matches taken from originalRes,
 * and clearing the search restores it. Row taps and the top-right button share singleSelectMode
 * and selectedList, and both end in shareMore, whose confirm dialog leads to the forward POST in
 * performRequest(1).
 */
package com.ixnelin.moment.module.chat

import android.annotation.SuppressLint
import android.app.Dialog
import android.text.Editable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.ui.dialog.ForwardDialog
import app.net.ResultCallback
import app.util.ChatHelper
import app.util2.ActivityTracker
import app.util2.LetterComparator
import com.ixnelin.moment.utils.TopSmoothScroller
import app.util2.PrefsUtils
import app.util2.Utils
import i.f.a.decor.SimpleTextWatcher
import i.f.a.decor.StickyHeaderDecoration

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.entity.user.BaseUserBean
import com.ixnelin.moment.entity.user.FriendsRequestData
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.SideBar

import kotlinx.android.synthetic.main.activity_forword.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.FormBody

import org.jetbrains.anko.startActivity

import java.util.ArrayList
import java.util.Collections

class ForwardNewChatActivity : BaseAct() {

    /**
     * True means a row tap forwards at once to that contact; false means taps toggle the contact's
     * membership in selectedList. Starts true.
     */
    private var singleSelectMode = true
    /**
     * The same list instance is handed to the adapter, so clearing and refilling it and then
     * notifying updates the rows. RecyclerView position 0 is headView, so adapter position p maps
     * to mData[p - 1].
     */
    private val mData: ArrayList<BaseUserBean> by lazy { ArrayList() }
    /**
     * Full sorted contact list, kept so a search can filter from it and the clear actions can put
     * it back into mData.
     */
    private val originalRes: ArrayList<BaseUserBean> by lazy { ArrayList() }
    /**
     * Chosen recipients; getSelectedUsersJson serializes them, and shareMore uses all their
     * avatars and the first one's nickname.
     */
    private val selectedList: ArrayList<BaseUserBean> by lazy { ArrayList() }
    private lateinit var adapter: BaseHeaderQuickAdapter<BaseUserBean>
    /**
     * Must be assigned in initViews before initData builds the adapter, which takes it as a
     * constructor argument; reading it earlier throws because it is lateinit.
     */
    private lateinit var headView: View

    /**
     * Messages to forward; when null or empty, row taps and the send button show a failure toast
     * instead of opening the dialog.
     */
    private var msgList: List<MsgBean>? = null

    /**
     * Raw comma-separated message ids from the intent; when present, this string rather than
     * msgList is passed on to ForwardGroupActivity.
     */
    private var forwards: String? = null
    /**
     * Confirm dialog created by shareMore, dismissed by both outcomes of the forward request.
     */
    private var dialog: Dialog? = null

    override fun getLayoutId(): Int = R.layout.activity_forword

    override fun initData() {
        // A non-empty "forwards" extra takes priority; otherwise the message list comes serialized
        // under "data".
        forwards = intent.getStringExtra("forwards")
        if (forwards.isNullOrEmpty()) {
            msgList = intent.getSerializableExtra("data") as ArrayList<MsgBean>
        } else {
            val msgIdList = ArrayList<String>()
            // Example: "a,,b," splits into ["a", "", "b", ""]; the empty parts are skipped,
            // leaving ["a", "b"] for the database lookup.
            forwards!!.split(",").forEach { id ->
                if (id.isNotEmpty() && id != ",") {
                    msgIdList.add(id)
                }
            }
            msgList = DbDao.getInstance(applicationContext).getMessagesByMids(msgIdList)
        }

        adapter = object : BaseHeaderQuickAdapter<BaseUserBean>(
            this@ForwardNewChatActivity,
            R.layout.item_contact,
            mData,
            headView,
        ) {
            @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
            override fun convert(
                d: SparseViewHolder?, t: BaseUserBean?,
            ) {
                // The checkbox is shown only when singleSelectMode is false, i.e. in the mode
                // where several recipients are picked before sending.
                d!!.getView(R.id.checkbox).isVisible = !singleSelectMode
                d.getView(R.id.checkbox).isEnabled = false
                d.getView(R.id.checkbox).isEnabled = false

                // The avatar URL first goes through ChatHelper.replaceCdnHosts; the default avatar
                // serves as both placeholder and error image.
                Glide.with(
                    this@ForwardNewChatActivity
                ).asBitmap()
                    .load(ChatHelper.replaceCdnHosts(t!!.avatar))
                    .apply(
                        RequestOptions().centerCrop()
                            .error(R.mipmap.icon_default_avatar)
                            .placeholder(R.mipmap.icon_default_avatar)
                    )
                    .into(d.getImageView(R.id.ivAvatar))
                // A non-empty remark is shown in place of the nickname.
                d.getTextView(R.id.tvName).text =
                    if (t.remark.isNullOrEmpty()) t.nickname
                    else t.remark
                // Set from the bean on every bind, so recycled rows show the right checked state.
                d.getView(R.id.checkbox).isSelected = t.isChecked
                try {
                    // The tag holds the row's data index (BaseQuickAdapter sets it; the header is
                    // not counted), so mData[position - 1] is the contact above this one. A
                    // missing or non-Int tag lands in the catch and hides the line.
                    val position = d.itemView.tag as Int
                    // Draws a divider above the first contact of each letter group. Example:
                    // letters A, A, B give line, no line, line.
                    if (position == 0 || mData[position - 1].letter != t.letter)
                        d.getView(R.id.viewTopLine).visibility = View.VISIBLE
                    else d.getView(R.id.viewTopLine).visibility = View.GONE
                } catch (e: Exception) {
                    d.getView(R.id.viewTopLine).visibility = View.GONE
                }
                // The listener is replaced on each bind, so it always captures the bean currently
                // shown in this row.
                d.itemView.setOnClickListener {
                    // With singleSelectMode true a tap forwards straight to this one user, so any
                    // earlier selection is dropped first.
                    if (singleSelectMode) {
                        selectedList.clear()

                        if (msgList.isNullOrEmpty()) {
                            showToast("转发失败")
                            return@setOnClickListener
                        }

                        selectedList.add(t)
                        shareMore()
                    } else {
                        if (selectedList.contains(t)) {
                            selectedList.remove(t)
                        } else {
                            // The limit is read from prefs key "forward_chat_count", default 20.
                            // With 20 already selected, a 21st tap shows the toast and leaves the
                            // selection unchanged.
                            if (selectedList.size >= PrefsUtils.getInt2(this@ForwardNewChatActivity.applicationContext,
                                    "forward_chat_count",20)
                            ) {
                                showToast("最多选择${
                                    PrefsUtils.getInt2(this@ForwardNewChatActivity.applicationContext,
                                        "forward_chat_count",20)
                                }条")
                                return@setOnClickListener
                            }
                            selectedList.add(t)
                        }
                        // Toggled only after the add or remove succeeds, so isChecked stays in
                        // step with membership in selectedList.
                        t.isChecked = !t.isChecked
                        d.getView(R.id.checkbox).isSelected = t.isChecked

                        // The button shows the send label with the count, e.g. "(3)" for three
                        // picks. With nothing selected it shows the same label that tvRight sets
                        // on entering selection mode.
                        if (selectedList.isNotEmpty()) {
                            tvRight.text =
                                getString(R.string.string_send) + "(" + selectedList.size + ")"
                        } else {
                            tvRight.text = "单选"
                        }
                    }
                }
            }
        }

        val itemDecoration =
            object : StickyHeaderDecoration(this@ForwardNewChatActivity) {
                // The header row gets no sticky letter; other positions use the letter of
                // mData[position - 1], the same one-row offset used in binding and sidebar
                // scrolling.
                override fun getHeaderText(position: Int): String? {
                    return if (position == 0) null
                    else mData[position - 1].letter
                }
            }
        itemDecoration.setTextSize(Utils.dpToPx(this@ForwardNewChatActivity, 12f).toInt())
        itemDecoration
            .setBackgroundColor(ContextCompat.getColor(this@ForwardNewChatActivity, R.color.colorTransparent))
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(itemDecoration)
        // Step 0 starts the friend-list request; its callback fills the list.
        performRequest(0)
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun initEvent() {

        ivBack.setOnClickListener { finish() }

        // Resets to single-select mode and clears every check before handing off. The input is
        // passed on in the same form and under the same key it arrived with: the id string or the
        // message list.
        forwardGroupChat.setOnClickListener {
            singleSelectMode = true
            tvRight.text = getString(R.string.string_multiple_selected)
            selectedList.forEach { it.isChecked = false }
            selectedList.clear()
            adapter.notifyDataSetChanged()

            val map =
                if (forwards.isNullOrEmpty())
                    Pair("data", msgList)
                else
                    Pair("forwards", forwards)

            startActivity<ForwardGroupActivity>(map)
        }


        // With singleSelectMode true this enters selection mode. In selection mode an empty
        // selection switches back, and a non-empty one opens the confirm dialog.
        tvRight.setOnClickListener {
            if (singleSelectMode) {
                selectedList.clear()
                tvRight.text = "单选"
                // Enters selection mode; the notify at the end of this listener makes the
                // checkboxes appear.
                singleSelectMode = !singleSelectMode
            } else {
                if (selectedList.isEmpty()) {
                    singleSelectMode = true
                    tvRight.text = getString(R.string.string_multiple_selected)
                } else {
                    if (msgList.isNullOrEmpty()) {
                        showToast("分享失败")
                        return@setOnClickListener
                    }
                    shareMore()
                }
            }
            // Rebinds all rows so checkbox visibility and checked state follow the new mode and
            // selection.
            adapter.notifyDataSetChanged()
        }

        etContent.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH && !Utils.isInputEmpty(etContent, 0)) {
                filterUsers(etContent.text.toString().trim())
                true
            } else {
                false
            }
        }

        // Typing does not filter by itself. Only emptying the field restores the full list and
        // hides the empty-result text, while the clear icon tracks whether any text is present.
        etContent.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                try {
                    ivClear.visibility =
                        if (s!!.isEmpty()) View.GONE else View.VISIBLE
                    if (s.isNotEmpty()) return
                    mData.clear()
                    mData.addAll(originalRes)
                    tvEmpty.isVisible = false
                    adapter.notifyDataSetChanged()
                } catch (e: Exception) {
                }
            }
        })
        // Setting empty text also fires afterTextChanged, which performs the same restore; both
        // leave mData equal to originalRes.
        ivClear.setOnClickListener {
            etContent.setText("")
            mData.clear()
            mData.addAll(originalRes)
            tvEmpty.isVisible = false
            adapter.notifyDataSetChanged()
        }
        // While the finger moves over the sidebar, onTouchingLetterChanged jumps to the letter's
        // group at once. On release, onUpEvent smooth-scrolls to it with TopSmoothScroller.
        sidebar.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onUpEvent(s: String) {
                lifecycleScope.launch(Dispatchers.Default) {
                    // Waits 100 ms off the main thread, then switches to Main because views may
                    // only be touched there.
                    delay(100)
                    launch(Dispatchers.Main) {
                        try {
                            if (mData.isNotEmpty()) {
                                val bean = mData.firstOrNull { user ->
                                    user.letter == s
                                }
                                if (bean != null) {
                                    // The +1 skips the header row. Example: the first "C" contact
                                    // at mData index 4 is adapter position 5.
                                    val mTargetPosition = mData.indexOf(bean) + 1

                                    val linearSmoothScroller =
                                        TopSmoothScroller(this@ForwardNewChatActivity)
                                    linearSmoothScroller.targetPosition = mTargetPosition
                                    recyclerView.layoutManager?.startSmoothScroll(linearSmoothScroller)
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }

            override fun onTouchingLetterChanged(s: String) {
                try {
                    if (mData.isNotEmpty()) {
                        val bean = mData.firstOrNull { user ->
                            user.letter == s
                        }
                        if (bean != null) {
                            // A letter with no matching contact leaves the scroll position
                            // unchanged.
                            recyclerView.layoutManager?.scrollToPosition(mData.indexOf(bean) + 1)
                        }
                    }
                } catch (e: Exception) {
                }
            }
        })
    }

    override fun initViews() {
        initStatusBar(true)
        recyclerView.layoutManager =
            LinearLayoutManager(this@ForwardNewChatActivity)
        headView =
            LayoutInflater.from(this@ForwardNewChatActivity)
                .inflate(R.layout.head_layout_create_new_chat, recyclerView, false)
        // The shared header layout's title is hidden on this screen.
        headView.findViewById<TextView>(R.id.tvHeadTitle)!!.visibility = View.GONE
        tvTitle.text = getString(R.string.string_select_group_title)
        forwardDefineGroup.text = getString(R.string.string_choose_friend)
        sidebar.setTextView(tvLetter)
        sidebar.visibility = View.VISIBLE
    }

    /**
     * Fallback used when the friend-list request fails. Users are sorted the same way as server
     * data, and the content view is shown even if the database read throws.
     */
    private fun loadLocalContacts() {
        try {
            val localUsers = DbDao
                .getInstance(this@ForwardNewChatActivity)
                .getAllBaseUsers()
            localUsers?.let {
                sortAndDisplayUsers(it)
            }
        } catch (e: Exception) {
        }

        multipleLayoutView.showContent()
    }

    /**
     * Produces one {"id": uid, "type": "friend"} object per selected user, in selection order, for
     * the "to" field of the forward request.
     */
    fun getSelectedUsersJson(): String {
        return JSONArray().apply {
            selectedList.forEach {
                val child = JSONObject()
                child["id"] = it.uid
                child["type"] = "friend"
                add(child)
            }
        }.toJSONString()
    }

    /**
     * For video, voice, img and file messages, content is sent when it already starts with "http",
     * otherwise localAudioPath is sent. Other types send content unchanged, and a null remark
     * becomes "".
     */
    fun getForwardMessagesJson(): String {
        return JSONArray().apply {
            msgList?.forEach {
                val child = JSONObject()
                child["content"] =
                    if (it.content_type == "video" || it.content_type == "voice" || it.content_type == "img" || it.content_type == "file") {
                        if (it.content?.startsWith("http") == true) it.content
                        else it.localAudioPath
                    } else {
                        it.content
                    }
                child["content_type"] = it.content_type
                child["remark"] = it.remark ?: ""
                add(child)
            }
        }.toJSONString()
    }

    /**
     * 过滤用户列表
     * 根据搜索关键词过滤用户
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun filterUsers(keyword: String) {
        // Case-insensitive substring match on nickname or remark against the full list; e.g.
        // keyword "an" matches nickname "Anna". A null field counts as no match.
        val filteredList = ArrayList<BaseUserBean>()

        originalRes.forEach { user ->
            try {
                val nicknameMatch = user.nickname?.contains(keyword, ignoreCase = true) ?: false
                val remarkMatch = user.remark?.contains(keyword, ignoreCase = true) ?: false

                if (nicknameMatch || remarkMatch) {
                    filteredList.add(user)
                }
            } catch (e: Exception) {
            }
        }

        mData.clear()
        mData.addAll(filteredList)
        adapter.notifyDataSetChanged()

        // The empty message is the keyword formatted into a string resource and parsed as HTML.
        // API 26 and up uses the two-argument fromHtml with legacy mode; older versions use the
        // single-argument form.
        val showEmptyView = mData.isEmpty()
        if (showEmptyView) {
            tvEmpty.visibility = View.VISIBLE
            tvEmpty.text = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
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
            tvEmpty.visibility = View.GONE
        }
    }

    /**
     * Step 0 loads friends and step 1 posts the forward; any other value does nothing.
     */
    private fun performRequest(step: Int) {
        when (step) {
            0 -> {
                OkClientHelper.get(
                    this, "get_friend_lists",
                    FriendsRequestData::class.java, object : ResultCallback {
                        override fun onFailure(o: Any?) {
                            // On network failure the list comes from the local database instead.
                            loadLocalContacts()
                        }

                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(o: Any?) {
                            (o as FriendsRequestData).data?.let {
                                sortAndDisplayUsers(it)
                            }
                        }
                    })
            }

            1 -> {
                // The form carries the messages JSON and recipients JSON; uniqueId and verify are
                // sent as empty strings.
                OkClientHelper.post(
                    this,
                    "message/forward",
                    FormBody.Builder().apply {
                        add("message", getForwardMessagesJson())//多个消息body
                        add("uniqueId", "")
                        add("verify", "")
                        add("to", getSelectedUsersJson())//多个发送人body
                    }.build(), BaseResData::class.java, object : ResultCallback {
                        override fun onFailure(o: Any?) {
                            dialog?.dismiss()
                        }

                        override fun onSuccess(o: Any?) {
                            dialog?.dismiss()
                            val data = o as BaseResData
                            // Code 200 closes this screen and also the activity tracked as
                            // "ForwardActivity"; any other code shows the server's msg and keeps
                            // this screen open.
                            if (data.code == 200) {
                                ActivityTracker.getInstance().finishActivity("ForwardActivity")
                                finish()
                            } else {
                                showToast(data.msg)
                            }
                        }
                    })
            }
        }
    }

    /**
     * The lock covers only creating and starting the thread; the sort and UI update run after it
     * is released.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Synchronized
    private fun sortAndDisplayUsers(list: List<BaseUserBean>) {
        //按首字母排序

        // Sorting runs on a background thread, and the passed list is sorted in place. mData and
        // originalRes are filled and the adapter notified on the UI thread, and only while the
        // activity is not destroyed.
        Thread {
            try {
                Collections.sort(list, LetterComparator())
                runOnUiThread {
                    // Skips touching views and the adapter if the activity was destroyed while
                    // sorting.
                    if (!isDestroyed) {
                        mData.clear()
                        mData.addAll(list)
                        // Copies the sorted contacts into originalRes so a later search clear can
                        // restore them.
                        originalRes.addAll(mData)
                        adapter.notifyDataSetChanged()
                    }
                }
            } catch (e: Exception) {
            }
        }.start()

    }

    /**
     * Callers ensure msgList is non-empty and selectedList has at least one entry, since both are
     * dereferenced here. The dialog previews the message itself only when there is exactly one,
     * otherwise null plus the count.
     */
    private fun shareMore() {
        val forwardDialog = ForwardDialog(this)
        forwardDialog.setData(
            if (msgList!!.size == 1) msgList!![0] else null,
            selectedList.map { it.avatar }.toTypedArray(),
            selectedList[0].nickname,
            msgList!!.size,
            null,
            "friend"
        )
        forwardDialog.setClickListener {
            // The forward request is sent only from the parseForwardMsg callback, after the
            // user confirms.
            parseForwardMsg(msgList!!) {
                performRequest(1)
            }
        }
        // Kept in the field so the forward request callbacks can dismiss it.
        dialog = forwardDialog
        dialog?.show()
    }
}
