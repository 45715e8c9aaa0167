/*
 * Lets the user pick one or more recent chats and forward messages to them. initData collects the
 * messages to send, either one parcelable message from the "data" extra or the stored messages
 * whose ids arrive comma-separated in "forwards". It then builds the adapter and fills dataList
 * and originalList from the local recent-chat table. Row taps either open the confirm dialog at
 * once (single mode) or toggle membership in selectedList (multiple mode, switched by the
 * text_right button). Confirming in the dialog serializes shareList and selectedList to JSON and
 * posts them to message/forward, closing the screen on code 200.
 */
package com.ixnelin.moment.module.chat

import android.annotation.SuppressLint
import android.app.Dialog
import android.text.Editable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.entity.msg.RecentChatBean
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout

import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.ui.dialog.ForwardDialog
import app.util.ChatHelper
import i.f.a.decor.SimpleTextWatcher
import app.net.ResultCallback
import app.net.UrlChecker
import app.util2.PrefsUtils
import app.util2.Utils

import org.jetbrains.anko.internals.AnkoInternals

import okhttp3.FormBody

class ForwardActivity : BaseAct() {

    private lateinit var adapter: BaseHeaderQuickAdapter<RecentChatBean>
    private lateinit var headView: View

    /**
     * Rows the RecyclerView currently shows; search replaces its contents with matches and
     * clearing the search refills it from originalList.
     */
    private val dataList by lazy { ArrayList<RecentChatBean>() }
    /**
     * Messages to be forwarded; when empty, every send path stops with a toast instead of opening
     * the dialog.
     */
    private val shareList by lazy { ArrayList<MsgBean>() }
    /**
     * Chats chosen as targets; single mode keeps at most one entry, while multiple mode is capped
     * by the forward_chat_count preference.
     */
    private val selectedList by lazy { ArrayList<RecentChatBean>() }
    /**
     * Full loaded chat list, holding the same objects as dataList, so isSelected flags survive
     * filtering and restoring.
     */
    private val originalList by lazy { ArrayList<RecentChatBean>() }
    private var singleMode: Boolean = true
    private var shareDialog: Dialog? = null
    /**
     * Stays null when a "data" message was passed, which is how show_contacts decides which extra
     * to hand on.
     */
    private var forwardIds: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_forword
    }

    override fun initData() {
        intent.getParcelableExtra<MsgBean>("data")?.let {
            shareList.add(it)
        } ?: run {
            forwardIds = intent.getStringExtra("forwards")
            val list = ArrayList<String>()
            // Empty pieces are dropped, so "12,,34," yields ["12","34"]; a null or blank extra
            // yields an empty list and closes the screen below.
            forwardIds?.split(",")?.forEach {
                if (it.isNotEmpty() && it != ",") {
                    list.add(it)
                }
            }

            if (list.isEmpty()) {
                showToast("数据异常")
                finish()
                return
            }
            // A null result leaves shareList empty, so later taps show the failure toast rather
            // than forwarding nothing.
            val msgList = DbDao.getInstance(applicationContext).getMessagesByMids(list)
            msgList?.let {
                shareList.addAll(it)
            }
        }



        // headView is lateinit and is inflated in initViews, so that method must already have run
        // or this line throws.
        adapter = object : BaseHeaderQuickAdapter<RecentChatBean>(this, R.layout.item_contact, dataList, headView) {

            @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
            override fun convert(helper: SparseViewHolder?, item: RecentChatBean?) {
                helper!!.getView(R.id.checkbox).visibility = if (singleMode) View.GONE else View.VISIBLE
                // The checkbox is display-only; selection changes go through the row click
                // listener below.
                helper.getView(R.id.checkbox).isEnabled = false
                Glide.with(this@ForwardActivity).asBitmap().load(ChatHelper.replaceCdnHosts(item!!.avatar))
                    .apply(RequestOptions().centerCrop().placeholder(if (item.type == "friend") R.mipmap.icon_default_avatar else R.mipmap.icon_default_group_avatar))
                    .into(helper.getImageView(R.id.ivAvatar))
                helper.getTextView(R.id.tvName).text = item.name
                helper.getView(R.id.checkbox).isSelected = item.isSelected

                // 设置点击事件
                helper.itemView.setOnClickListener {
                    if (singleMode) {
                        // Single mode replaces any earlier choice, so the dialog always gets
                        // exactly one target.
                        selectedList.clear()
                        if (shareList.isEmpty()) {
                            showToast("转发失败")
                            return@setOnClickListener
                        }
                        selectedList.add(item)
                        showShareDialog()
                    } else {

                        if (selectedList.contains(item)) {
                            selectedList.remove(item)
                        } else {
                            // The limit is read from preferences with 20 as fallback; with limit
                            // 20 and 20 already chosen, the 21st tap is refused with a toast.
                            if (selectedList.size >= PrefsUtils.getInt2(applicationContext, "forward_chat_count", 20)) {
                                showToast("最多选择${PrefsUtils.getInt2(applicationContext, "forward_chat_count", 20)}条")
                                return@setOnClickListener
                            }
                            selectedList.add(item)
                        }
                        // Flipping isSelected here keeps the flag in step with selectedList
                        // membership, which the checkbox state in convert relies on.
                        item.isSelected = !item.isSelected
                        helper.getView(R.id.checkbox).isSelected = item.isSelected
                        if (selectedList.isNotEmpty()) {
                            // The label shows the count, for example send(3) after three chats are
                            // picked; an empty selection falls back to the single-mode label.
                            findViewById<TextView>(R.id.text_right)!!.text = getString(R.string.string_send) + "(" + selectedList.size + ")"
                        } else {
                            findViewById<TextView>(R.id.text_right)!!.text = "单选"
                        }
                    }
                }
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter

        loadChats()
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun bindListeners() {
        findViewById<ImageView>(R.id.back)!!.setOnClickListener {
            finish()
        }


        // Leaving for a new chat resets to single mode and clears all selection flags, so the list
        // is clean on return.
        findViewById<RelativeLayout>(R.id.show_contacts)!!.setOnClickListener {
            singleMode = true
            findViewById<TextView>(R.id.text_right)!!.text = getString(R.string.string_multiple_selected)

            dataList.forEach {
                it.isSelected = false
            }

            selectedList.clear()
            adapter.notifyDataSetChanged()
            // Passes the message list itself when there are no ids, otherwise the raw id string,
            // matching the two inputs initData accepts.
            AnkoInternals.internalStartActivity(
                this, ForwardNewChatActivity::class.java, arrayOf(if (forwardIds.isNullOrEmpty()) "data" to shareList else "forwards" to forwardIds)
            )
        }

        findViewById<TextView>(R.id.text_right)!!.setOnClickListener {


            // In multiple mode the button sends when chats are chosen, or returns to single mode
            // when none are; in single mode it switches to multiple mode with an empty selection.
            if (!singleMode) {
                if (selectedList.isEmpty()) {
                    dataList.forEach {
                        it.isSelected = false
                    }

                    singleMode = true
                    findViewById<TextView>(R.id.text_right)!!.text = getString(R.string.string_multiple_selected)

                } else {
                    showShareDialog()
                }

            } else {
                selectedList.clear()
                findViewById<TextView>(R.id.text_right)!!.text = "单选"
                singleMode = !singleMode
            }

            adapter.notifyDataSetChanged()

        }

        // 设置搜索功能
        findViewById<EditText>(R.id.etContent)!!.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Returning true consumes the search action only when there is text; an empty
                // field falls through to default IME handling.
                if (!Utils.isInputEmpty(findViewById<EditText>(R.id.etContent)!!, 0)) {
                    // 筛选数据
                    val query = findViewById<EditText>(R.id.etContent)!!.text.toString().trim()
                    filterChats(query)
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }
        findViewById<EditText>(R.id.etContent)!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                try {
                    findViewById<ImageView>(R.id.iv_delete)!!.visibility = if (s!!.isEmpty()) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }

                    // Only an emptied field restores the list; non-empty text waits for the search
                    // action before filtering.
                    if (s.isNotEmpty()) {
                        return
                    }

                    // Restores every loaded chat and hides the no-result notice, the same reset
                    // the delete icon performs.
                    dataList.clear()
                    dataList.addAll(originalList)
                    findViewById<TextView>(R.id.tv_no_result)!!.visibility = View.GONE
                    adapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    return
                }
            }

        })


        findViewById<ImageView>(R.id.iv_delete)!!.setOnClickListener {
            findViewById<EditText>(R.id.etContent)!!.setText("")
            dataList.clear()
            dataList.addAll(originalList)
            findViewById<TextView>(R.id.tv_no_result)!!.visibility = View.GONE
            adapter.notifyDataSetChanged()
        }
    }


    @SuppressLint("NotifyDataSetChanged")
    private fun filterChats(query: String) {
        val filteredList = ArrayList<RecentChatBean>()

        for (item in originalList) {
            try {
                // Case-insensitive match on name or nickname, so "an" finds both "Anna" and a chat
                // whose nickname is "Dan"; a null nickname counts as no match.
                if (item.name.contains(query, ignoreCase = true) || item.nickname?.contains(query, ignoreCase = true) == true
                ) {

                    filteredList.add(item)
                }
            } catch (_: Exception) {
            }
        }

        dataList.clear()
        dataList.addAll(filteredList)
        adapter.notifyDataSetChanged()

        if (dataList.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_no_result)!!.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_no_result)!!.visibility = View.VISIBLE

            // The localized template takes the query in its %s and is rendered as HTML; API 24+
            // uses the flag-taking overload.
            findViewById<TextView>(R.id.tv_no_result)!!.text = if (isAtLeastN()) Html.fromHtml(
                String.format(
                    resources.getString(R.string.string_search_empty_user_regex),  // 传入的字符串模板
                    query // query 会替换字符串中的 %s
                ), Html.FROM_HTML_MODE_LEGACY
            ) else Html.fromHtml(String.format(
                resources.getString(R.string.string_search_empty_user_regex),  // 传入的字符串模板
                query // query 会替换字符串中的 %s
            ))
        }
    }

    override fun initViews() {
        initStatusBar(true)
        findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(this)

        // Inflated against the RecyclerView without attaching it, so the adapter can add it as a
        // header.
        headView = LayoutInflater.from(this).inflate(R.layout.head_layout_create_new_chat, findViewById(R.id.recyclerView), false)
    }

    private fun loadChats() {
        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
        DbDao.getInstance(applicationContext).getRecentChats(null)?.let {

            // Own chat is excluded; unpinned chats keep their stored order, while pinned ones are
            // sorted by topTime and put first.
            val orderList1 = it.filter { it.id != App.uid }.filter { it.is_top == 0 }
            dataList.addAll(orderList1)
            val orderList2 = it.filter { it.id != App.uid }.filter { it.is_top != 0 }
                .sortedWith { item1, item2 -> compareByTopTime(item1, item2) }
            // With unpinned [A,B] and pinned C (topTime 3) and D (topTime 5), the list becomes
            // [D,C,A,B].
            dataList.addAll(0, orderList2)
            dataList.forEach {
                it.isSelected = false
            }
            // The snapshot is taken after sorting and flag reset, so restoring the search shows
            // the same order.
            originalList.addAll(dataList)
        }
        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
    }

    private fun compareByTopTime(item1: RecentChatBean, item2: RecentChatBean): Int {
        val topTime1: Long = item1.topTime
        val topTime2: Long = item2.topTime
        // Compares topTime2 with topTime1, so the larger topTime sorts first: with topTime 5 and 3 the
        // result is negative, and the chat with topTime 5 goes ahead.
        return topTime2.compareTo(topTime1)
    }


    /**
     * Produces an array such as [{"id":…,"type":"friend"}], one object per selected chat in
     * selection order.
     */
    fun getSelectedIdsJson(): String {
        val jsonArray = JSONArray()
        selectedList.forEach { item ->
            val jsonObject = JSONObject()
            jsonObject["id"] = item.id
            jsonObject["type"] = item.type
            jsonArray.add(jsonObject)
        }
        return jsonArray.toJSONString()
    }

    fun getMessagesJson(): String {
        val jsonArray = JSONArray()
        shareList.forEach { item ->
            val jsonObject = JSONObject()
            // For media messages a web URL in content is sent as is; otherwise localAudioPath is
            // sent in its place.
            if (item.content_type == "video" || item.content_type == "voice" || item.content_type == "img" || item.content_type == "file") {
                jsonObject["content"] = if(UrlChecker.isWebUrl(item.content)){
                    item.content
                }else{
                    item.localAudioPath
                }
            } else {
                jsonObject["content"] = item.content
            }

            jsonObject["content_type"] = item.content_type
            // A null remark is sent as an empty string so each object carries all three keys.
            jsonObject["remark"] = item.remark ?: ""
            jsonArray.add(jsonObject)
        }
        return jsonArray.toJSONString()
    }


    fun forwardMessages(selectedIdsJson: Int) {
        // Builds both JSON payloads at call time, so it uses the selection and messages current
        // when the dialog is confirmed.
        OkClientHelper.post(
            this, "message/forward", FormBody.Builder().add("message", getMessagesJson()).add("uniqueId", "").add("verify", "").add("to", getSelectedIdsJson()).build(), BaseResData::class.java, object : ResultCallback {
                override fun onFailure(o: Any?) {
                    shareDialog?.dismiss()
                }

                override fun onSuccess(o: Any?) {
                    shareDialog?.dismiss()
                    val data = o as BaseResData
                    // Only code 200 closes the screen; any other code shows the server message and
                    // keeps the selection for a retry.
                    if (data.code == 200) {
                        finish()
                    } else {
                        showToast(data.msg)
                    }
                }

            }
        )
    }


    private fun showShareDialog() {
        // Guards against an empty shareList, e.g. when no stored message matched the given ids.
        if (shareList.isEmpty()) {
            showToast("转发失败")
            return
        }
        val dialog = ForwardDialog(this)
        // A message preview is passed only for a single message; selectedList[0] is safe because
        // both callers reach here with at least one chat selected.
        dialog.setData(
            if (shareList.size == 1) shareList[0] else null,
            selectedList.map { it.avatar }.toTypedArray(),
            selectedList[0].name,
            shareList.size,
            selectedList.map { if (it.type == "friend") R.mipmap.icon_default_avatar else R.mipmap.icon_default_group_avatar },
            null
        )
        // Confirming runs parseForwardMsg on the messages first and sends only from its callback.
        dialog.setClickListener {
            parseForwardMsg(shareList) {
                forwardMessages(0)
            }
        }
        // Kept so both network callbacks can dismiss the dialog once the request ends.
        shareDialog = dialog
        dialog.show()
    }

}
