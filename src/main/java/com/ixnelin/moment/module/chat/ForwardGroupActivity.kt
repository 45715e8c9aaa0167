/*
 * Lets the user pick one or more groups from a searchable list and forward a set of chat messages
 * to them. The messages come from the serialized "data" extra, or from the local database when the
 * "forwards" extra holds comma-separated ids. The group list fills mData, which the adapter
 * renders, and originalRes keeps an unfiltered copy for search. In single-select mode a row tap
 * opens the confirmation dialog at once; tvRight switches to multi-select, where taps build
 * selectedList up to a preference-set cap and tvRight then opens the dialog. Confirming posts the
 * messages and targets as JSON, and a response code of 200 closes this screen and two related
 * forward screens.
 */
package com.ixnelin.moment.module.chat

import android.annotation.SuppressLint
import android.app.Dialog
import android.text.Editable
import android.text.Html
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
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.db.GroupDetailsBean
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.group.GroupListData
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.net.OkClientHelper
import com.bumptech.glide.Glide
import i.f.a.decor.SimpleTextWatcher
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.net.ResultCallback
import app.net.UrlChecker
import app.ui.dialog.ForwardDialog
import app.util.ChatHelper
import app.util2.ActivityTracker
import app.util2.PrefsUtils
import app.util2.Utils
import okhttp3.FormBody

class ForwardGroupActivity : BaseAct() {

    /**
     * Comma-separated message ids from the "forwards" extra; when null or empty, initData reads
     * the messages from the "data" extra instead.
     */
    private var forwardIds: String? = null
    /**
     * Messages to forward. Click handlers check that it is non-empty before calling shareMore,
     * which dereferences it with !!.
     */
    private var forwardMessages: List<MsgBean>? = null
    /**
     * Rows the adapter shows. It is replaced by search results and restored from originalRes when
     * the query is cleared.
     */
    private val mData: ArrayList<GroupDetailsBean> by lazy { ArrayList<GroupDetailsBean>() }
    /**
     * Unfiltered group list, used by filterGroups as its source and copied back into mData when
     * the search is cleared.
     */
    private val originalRes: ArrayList<GroupDetailsBean> by lazy { ArrayList() }
    /**
     * Target groups read by shareMore and buildTargetGroupJson. In single-select mode it holds
     * only the tapped group.
     */
    private val selectedList: ArrayList<GroupDetailsBean> by lazy { ArrayList() }
    /**
     * Starts true, so a row tap forwards immediately; the tvRight handler flips it.
     */
    private var singleSelectMode = true;
    private lateinit var adapter: BaseHeaderQuickAdapter<GroupDetailsBean>
    /**
     * Holds the ForwardDialog once shown, so the forward request callbacks can dismiss it.
     */
    private var loadingDialog: Dialog? = null;


    override fun initData() {
        forwardIds = intent.getStringExtra("forwards");
        if (forwardIds.isNullOrEmpty()) {
            forwardMessages = intent.getSerializableExtra("data") as ArrayList<MsgBean>;
        } else {
            forwardMessages =
                DbDao.getInstance(applicationContext).getMessagesByMids(forwardIds!!.split(",").filter {
                    it.isNotEmpty() && it != ","
                })
        }
        adapter = object :
            BaseHeaderQuickAdapter<GroupDetailsBean>(
                this,
                R.layout.item_contact,
                mData,
            ) {
            @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
            override fun convert(holder: SparseViewHolder?, item: GroupDetailsBean?) {
                // The checkbox shows only in multi-select mode. It is disabled so the row click
                // listener, not the checkbox, toggles selection.
                holder!!.getView(R.id.checkbox)
                    .setVisibility(if (singleSelectMode) View.GONE else View.VISIBLE);
                holder.getView(R.id.checkbox).setEnabled(false)
                Glide.with(this@ForwardGroupActivity).asBitmap().load(
                    ChatHelper.replaceCdnHosts(
                        item!!.avatar
                    )
                ).apply(
                    com.bumptech.glide.request.RequestOptions()
                        .error(R.mipmap.icon_default_group_avatar)
                        .placeholder(R.mipmap.icon_default_group_avatar)
                ).into(
                    holder.getImageView(R.id.ivAvatar)
                )
                // Renders as name plus member total, e.g. "Team (12)".
                holder.getTextView(R.id.tvName).text = "${item.groupname} (${item.total})"
                holder.getView(R.id.checkbox).setSelected(item.isSelected)
                holder.itemView.setOnClickListener {
                    if (singleSelectMode) {
                        // Single-select replaces any earlier choice, so exactly one group is sent
                        // to shareMore.
                        selectedList.clear()
                        if (forwardMessages.isNullOrEmpty()) {
                            showToast("转发失败")
                            return@setOnClickListener
                        }
                        selectedList.add(item)
                        shareMore()
                    } else {
                        if (selectedList.contains(item)) {
                            selectedList.remove(item)
                        } else {
                            // Cap comes from the "forward_chat_count" preference, default 20; with
                            // 20 already selected, a 21st tap shows the limit toast and changes
                            // nothing.
                            if (selectedList.size >= PrefsUtils.getInt2(
                                    applicationContext, "forward_chat_count", 20
                                )
                            ) {
                                showToast(
                                    "最多选择${
                                        PrefsUtils.getInt2(
                                            applicationContext, "forward_chat_count", 20
                                        )
                                    }条"
                                )
                                return@setOnClickListener
                            }
                            selectedList.add(item)
                        }
                        // The flag is flipped only after selectedList is updated, so the checkbox
                        // state and list membership stay in step.
                        item.isSelected = !item.isSelected
                        holder.getView(R.id.checkbox).setSelected(item.isSelected)
                        // The label shows the send text with a count, e.g. three picks give "(3)";
                        // with none left it reverts to the single-select label, and tapping it
                        // then returns to single-select mode.
                        if (!selectedList.isEmpty()) {
                            findViewCached<TextView>(R.id.tvRight)!!.text =
                                "${getString(R.string.string_send)}(${selectedList.size})"
                        } else {
                            findViewCached<TextView>(R.id.tvRight)!!.text = "单选"
                        }
                    }
                }
            }
        }
        findViewCached<RecyclerView>(R.id.recyclerView)!!.setAdapter(adapter)
        performStep(0)
    }

    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    override fun bindListeners() {
        findViewCached<ImageView>(R.id.ivBack)!!.setOnClickListener {
            finish()
        }
        // Three cases: single mode switches to multi and clears selectedList; multi mode with
        // picks forwards them; multi mode with no picks returns to single mode and clears every
        // row's flag. Each case ends in a full redraw so checkbox visibility follows the mode.
        findViewCached<TextView>(R.id.tvRight)!!.setOnClickListener {
            if (singleSelectMode) {
                singleSelectMode = !singleSelectMode
                findViewCached<TextView>(R.id.tvRight)!!.text = "单选"
                selectedList.clear()
            } else {
                if (!selectedList.isEmpty()) {
                    if (forwardMessages.isNullOrEmpty()) {
                        showToast("分享失败")
                        return@setOnClickListener
                    }
                    shareMore()
                } else {
                    singleSelectMode = !singleSelectMode
                    findViewCached<TextView>(R.id.tvRight)!!.text =
                        "${getString(R.string.string_multiple_selected)}"
                    mData.forEach { it.isSelected = false }
                }
            }
            adapter.notifyDataSetChanged()
        }
        // Filters only on the search action and when Utils.isInputValid(field, 0) returns false;
        // returning true consumes the action, otherwise the default handling runs.
        findViewCached<EditText>(R.id.etContent)!!.setOnEditorActionListener { v, actionId, event -> // TextView v 实际上是 EditText
            if (actionId == EditorInfo.IME_ACTION_SEARCH &&
                !Utils.isInputValid(
                    findViewCached<EditText>(R.id.etContent)!!, 0
                )
            ) {
                filterGroups(
                    findViewCached<EditText>(R.id.etContent)!!.text.toString().trim()
                )
                return@setOnEditorActionListener true
            }
            false
        }
        findViewCached<EditText>(R.id.etContent)!!.addTextChangedListener(object : SimpleTextWatcher() {
            // An empty query restores the full list and hides the empty notice; any exception here
            // is swallowed.
            override fun afterTextChanged(s: Editable?) {
                try {
                    findViewCached<ImageView>(R.id.ivClear)!!.visibility =
                        if (s!!.isEmpty()) View.GONE else View.VISIBLE
                    if (s.isEmpty()) {
                        mData.clear()
                        mData.addAll(originalRes)
                        findViewCached<TextView>(R.id.tvEmpty)!!.visibility = View.GONE
                        adapter.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                }
            }
        })
        findViewCached<ImageView>(R.id.ivClear)!!.setOnClickListener {
            // setText("") also triggers the watcher's restore; the explicit restore below repeats
            // it.
            findViewCached<EditText>(R.id.etContent)!!.setText("")
            mData.clear()
            mData.addAll(originalRes)
            findViewCached<TextView>(R.id.tvEmpty)!!.visibility = View.GONE
            adapter.notifyDataSetChanged()
        }
    }

    override fun initViews() {
        initStatusBar(true)
        findViewCached<RecyclerView>(R.id.recyclerView)!!
            .setLayoutManager(LinearLayoutManager(this))
        findViewCached<TextView>(R.id.tvTitle)!!.text = "选择群"
        findViewCached<RelativeLayout>(R.id.rlHeader)!!.visibility = View.GONE;
    }

    @Suppress("UNCHECKED_CAST")
    protected fun <T : View> findViewCached(id: Int): T? {
        // getOrPut stores a found view. When findViewById returns null, the lambda returns null
        // from the whole function, so a missing id is not cached and is looked up again on the
        // next call.
        return viewCache.getOrPut(id) { findViewById<View>(id)?.apply { viewCache[id] = this } ?: return null } as T
    }

    override fun getLayoutId(): Int = R.layout.activity_forword


    /**
     * Step 0, called from initData, loads the group list. Step 1, run from the dialog's confirm
     * path, posts the forward request.
     */
    private fun performStep(step: Int) {
        when (step) {
            0 -> OkClientHelper.get(this, "lists_group", GroupListData::class.java, object :
                ResultCallback {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(response: Any?) {
                    try {
                        // This path ignores the response and reads all groups from the local
                        // database; a null result leaves the list empty.
                        val groupDetailsBeans =
                            DbDao.getInstance(applicationContext).getAllGroupDetails()
                                ?: return
                        // Both callbacks append without clearing first, so this step expects to
                        // run once per screen.
                        mData.addAll(groupDetailsBeans)
                        originalRes.addAll(groupDetailsBeans)
                        adapter.notifyDataSetChanged()
                    } catch (ignored: Exception) {
                    }
                }

                @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
                override fun onFailure(response: Any?) {
                    // This path takes the groups from the response body; a null data list leaves
                    // the screen empty.
                    val groupListData = response as GroupListData
                    groupListData.data?.let {
                        mData.addAll(it)
                        originalRes.addAll(mData)
                        adapter.notifyDataSetChanged()
                    }
                }
            })

            1 -> {
                // The form sends the message array, empty uniqueId and verify fields, and the
                // target array.
                OkClientHelper.post(
                    this,
                    "message/forward",
                    FormBody.Builder()
                        .add("message", buildMessageJson())
                        .add("uniqueId", "")
                        .add(
                            "verify", ""
                        )
                        .add("to", buildTargetGroupJson())
                        .build(),
                    BaseResData::class.java,
                    object : ResultCallback {
                        override fun onSuccess(response: Any?) {
                            loadingDialog?.dismiss()
                        }

                        override fun onFailure(response: Any?) {
                            // The result is decided by data.code: 200 closes ForwardActivity and
                            // ForwardNewChatActivity by name through ActivityTracker, then this
                            // screen; any other code shows data.msg.
                            loadingDialog?.dismiss()
                            val data = response as BaseResData
                            if (data.code == 200) {
                                ActivityTracker.getInstance()
                                    .finishActivity("ForwardActivity")
                                ActivityTracker.getInstance()
                                    .finishActivity("ForwardNewChatActivity")
                                finish()
                            } else {
                                showToast(data.msg)
                            }
                        }
                    })
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun filterGroups(query: String) {
        // Case-insensitive substring match on group names: query "dev" keeps "DevOps" and "mydev".
        // An entry whose check throws is left out.
        val filteredList = originalRes.filter {
            try {
                it.groupname.contains(query, ignoreCase = true)
            } catch (e: Exception) {
                false
            }
        }
        mData.clear()
        mData.addAll(filteredList)
        adapter.notifyDataSetChanged()
        if (mData.isEmpty()) {
            findViewCached<TextView>(R.id.tvEmpty)!!.visibility =
                View.VISIBLE
            // On API N and up the HTML uses legacy mode; older versions use the single-argument
            // fromHtml. Both insert the query into the empty-result string.
            findViewCached<TextView>(R.id.tvEmpty)!!.text = if (isAtLeastN()) {
                Html.fromHtml(
                    java.lang.String.format(
                        resources.getString(R.string.string_search_empty_user_regex),
                        query
                    ), Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                Html.fromHtml(
                    java.lang.String.format(
                        resources.getString(R.string.string_search_empty_user_regex),
                        query
                    )
                )
            }
        } else {
            findViewCached<TextView>(R.id.tvEmpty)!!.visibility =
                View.GONE
        }
    }

    /**
     * Expects selectedList to hold at least one group and forwardMessages to be non-null.
     */
    private fun shareMore() {
        val forwardDialog =
            ForwardDialog(this)
        var message: MsgBean? = null
        // A preview message is passed only when exactly one message is forwarded; otherwise it
        // stays null and the dialog receives only the count.
        if (forwardMessages!!.size == 1) {
            message = forwardMessages!![0]
        }
        forwardDialog.setData(
            message,
            selectedList.map { it.avatar }.toTypedArray(),
            selectedList[0].groupname,
            forwardMessages!!.size,
            null,
            "group"
        )
        forwardDialog.setClickListener {
            // On confirm the messages go to parseForwardMsg, whose callback starts the post in
            // step 1.
            parseForwardMsg(
                forwardMessages!!
            ) {
                performStep(1)
            }
        }
        loadingDialog = forwardDialog
        loadingDialog?.show()
    }

    private fun buildMessageJson(): String {
        val msgArray = JSONArray()
        forwardMessages?.forEach {
            val jsonObject: JSONObject = JSONObject()
            // For video, voice, img and file messages, a content value that is a web URL is sent
            // as is; otherwise localAudioPath is sent for all four types.
            if (it.content_type == "video" || it.content_type == "voice" || it.content_type == "img" || it.content_type == "file") {
                jsonObject.put(
                    "content", if (UrlChecker.isWebUrl(it.content)) {
                        it.content
                    } else {
                        it.localAudioPath
                    }
                )
            } else {
                jsonObject.put("content", it.content)
            }
            jsonObject.put("content_type", it.content_type)
            // A null remark becomes "", so every object carries all three keys.
            jsonObject.put("remark", it.remark ?: "")
            msgArray.add(jsonObject)
        }
        // E.g. one image message with a web URL gives a one-element array holding that URL,
        // content_type "img" and remark "".
        return msgArray.toJSONString()
    }

    private fun buildTargetGroupJson(): String {
        val toArray = JSONArray()
        // Each selected group becomes one object with its gid and type "group", so two targets
        // give a two-element array.
        selectedList.forEach {
            val jsonObject: JSONObject = JSONObject()
            jsonObject.put("id", it.gid)
            jsonObject.put("type", "group")
            toArray.add(jsonObject)
        }
        return toArray.toJSONString()
    }
}
