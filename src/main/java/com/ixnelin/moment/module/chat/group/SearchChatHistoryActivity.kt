/*
 * Searches the locally stored messages of one chat for a typed keyword and lists the matching
 * messages with the keyword highlighted. The chat id comes from the "id" extra. Pressing the
 * keyboard's search action clears the shared results list, queries DbDao, refills the list and
 * refreshes the adapter, and shows a no-result hint when nothing matches. Tapping a result opens
 * it in SearchChatListActivity, and long-pressing copies its text. Other entries open file search,
 * image search or, for group ids only, wider group-record search. The adapter is lateinit, so
 * initData must run before setListener.
 */
package com.ixnelin.moment.module.chat.group

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.Editable
import android.text.Html
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import i.f.a.decor.SimpleTextWatcher
import app.ui.dialog.LongPressSaveDialog
import app.util.ChatHelper
import app.util2.Utils
import app.util2.TimeUtils
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.module.chat.chatHistory.SearchFilesActivity
import com.ixnelin.moment.module.chat.chatHistory.SearchGroupChatActivity
import com.ixnelin.moment.module.chat.chatHistory.SearchImageActivity
import com.ixnelin.moment.module.chat.saerchResult.SearchChatListActivity
import com.ixnelin.moment.widget.SpanTextView

class SearchChatHistoryActivity : BaseAct() {

    /**
     * Created in initData and used by the item click and long-press listeners registered in
     * setListener.
     */
    private lateinit var adapter : BaseHeaderQuickAdapter<MsgBean>
    /**
     * Replaced in initData by the "id" extra, which may be null; an id containing "group" marks a
     * group chat.
     */
    private var targetId: String? = "friend"
    /**
     * The single backing list for results; each search clears and refills it in place, and
     * positions passed to the click listeners index into it.
     */
    private val messages by lazy {
        arrayListOf<MsgBean>()
    }
    /**
     * Set just before each database query; rows are only added after it is set, so convert can
     * rely on it being non-null.
     */
    private var searchKeyword : String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_search_chat_history
    }

    override fun initData() {
        targetId = intent.getStringExtra("id")
        // Only group chats get the entry for searching more records, which later sends this id
        // with "group" removed.
        if (targetId?.contains("group") == true) {
            findViewById<TextView>(R.id.tv_search_record)!!.visibility = View.VISIBLE // 搜索更多记录
        }
        // The adapter starts from the results list, which is still empty at this point.
        val data = getMessageList()
        // 获取要显示的列表结果
        adapter = object : BaseHeaderQuickAdapter<MsgBean>(
            this,
            R.layout.item_search_content,
            data
        ) {
            override fun convert(holder: SparseViewHolder?, bean: MsgBean?) {

                // ChatHelper rewrites the CDN hosts in the avatar URL before Glide loads it as a
                // bitmap into the row.
                com.bumptech.glide.Glide.with(this@SearchChatHistoryActivity).asBitmap()
                    .load(ChatHelper.replaceCdnHosts(bean!!.avatar)).into(holder!!.getImageView(R.id.ivAvatar))

                holder.getTextView(R.id.tvName).text = bean.nickname // 用户昵称
                holder.getTextView(R.id.tvContent).text = ""
                // 高亮搜索关键值
                val mSpanTextView = holder.getView(R.id.tvContent) as SpanTextView
                // Every visible row highlights the keyword from the latest search, not the text
                // currently typed in the field.
                mSpanTextView.setHighlightedText(bean.content, searchKeyword!!)
                holder.getTextView(R.id.tvTime).text = TimeUtils.formatTime(bean.timestamp)
            }

        }
        findViewById<RecyclerView>(R.id.rv_search_and_contact)!!.apply {
            adapter = this@SearchChatHistoryActivity.adapter // 数据源
        }

    }

    override fun setListener() {
        // 取消
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener {
            finish()
        }

        // 搜索框回车点击事件
        findViewById<EditText>(R.id.etContent)!!.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // When Utils.isInputValid reports true for the field, the action is consumed and
                // no search runs.
                if (Utils.isInputValid(findViewById<EditText>(R.id.etContent)!!, 0)) {
                    return@setOnEditorActionListener true
                }
                // Old results are dropped and redrawn before the id check, so a missing id leaves
                // the list empty.
                getMessageList().clear()
                adapter.notifyDataSetChanged()
                searchKeyword = findViewById<EditText>(R.id.etContent)!!.text.toString().trim()
                if (targetId.isNullOrEmpty()) {
                    showToast("数据异常")
                    return@setOnEditorActionListener true
                }
                // Queries with the trimmed field text, the same value just stored in
                // searchKeyword.
                val localRecords =
                    DbDao.getInstance(applicationContext).searchMessagesByKey(
                        targetId!!, findViewById<EditText>(R.id.etContent)!!.text.toString().trim(),
                    )
                // A null result leaves the list empty and skips the hint and panel updates.
                if (localRecords != null) {
                    // Null entries are filtered out because convert dereferences each bean with
                    // !!.
                    getMessageList().addAll(localRecords.filterNotNull())
                    adapter.notifyDataSetChanged()
                    if (getMessageList().isEmpty()) {
                        // The string resource is formatted with the keyword and then parsed as
                        // HTML; API 24 and later use the flag overload, older versions use the
                        // single-argument form.
                        val string = getString(R.string.string_search_empty_user_regex)
                        (findViewById<TextView>(R.id.tvNoResult))!!.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvNoResult)!!.text =
                            if (isAtLeastN()) {
                                Html.fromHtml(String.format(string, searchKeyword), Html.FROM_HTML_MODE_LEGACY)
                            } else {
                                Html.fromHtml(String.format(string, searchKeyword))
                            }
                    } else {
                        (findViewById<TextView>(R.id.tvNoResult))!!.visibility = View.GONE
                    }
                    // The join/create-group panel stays hidden while results are shown; clearing
                    // the field brings it back.
                    findViewById<ConstraintLayout>(R.id.cl_join_and_create_group)!!.visibility = View.GONE
                }
                // 隐藏键盘
                hideKeyboard()
                // Returns false even after a search, so the editor action is not reported as
                // consumed.
                return@setOnEditorActionListener false // 回车键
            }
            false
        }

        // 点击用户找到数据的回调
        adapter.setOnItemClickListener { itemView, position ->
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, SearchChatListActivity::class.java,
                arrayOf("key" to targetId, "data" to getMessageList()[position]))
        }

        // 搜索框监听
        findViewById<EditText>(R.id.etContent)!!.addTextChangedListener(object : SimpleTextWatcher() {
            // Only toggles the clear icon; a null Editable throws on s!!, and the exception is
            // swallowed, leaving the icon unchanged.
            override fun afterTextChanged(s: Editable?) {
                try {
                    findViewById<ImageView>(R.id.ivClear)!!.visibility =
                        if (s!!.isNotEmpty()) View.VISIBLE else View.GONE
                } catch (e: java.lang.Exception) {
                }
            }
        })

        // 清除搜索框
        findViewById<ImageView>(R.id.ivClear)!!.setOnClickListener {
            // Restores the pre-search state: an empty field, an empty list, the panel shown and
            // the hint hidden.
            findViewById<EditText>(R.id.etContent)!!.setText("")
            getMessageList().clear()
            adapter.notifyDataSetChanged()
            findViewById<ConstraintLayout>(R.id.cl_join_and_create_group)!!.visibility = View.VISIBLE
            (findViewById<TextView>(R.id.tvNoResult))!!.visibility = View.GONE
        }

        // 搜索文件
        (findViewById<TextView>(R.id.tv_search_file))!!.setOnClickListener {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this@SearchChatHistoryActivity, SearchFilesActivity::class.java,
                arrayOf("key" to targetId))
        }
        // 搜索图片
        (findViewById<TextView>(R.id.tv_search_photo))!!.setOnClickListener {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this@SearchChatHistoryActivity, SearchImageActivity::class.java,
                arrayOf("key" to targetId))
        }
        // 长按文字复制
        adapter.setOnItemLongClickListener { itemView, position ->
            val dialog = LongPressSaveDialog(this@SearchChatHistoryActivity)
            // Confirming copies the message text at this position to the clipboard as plain text;
            // returning true consumes the long press.
            dialog.setTitle(getString(R.string.string_copy))
            dialog.setClickListener {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Label", getMessageList()[position].content)
                clipboard.setPrimaryClip(clip)
                showToast("复制成功")
            }
            dialog.show()
            true
        }
        // 搜索更多聊天记录
        findViewById<TextView>(R.id.tv_search_record)!!.setOnClickListener {
            // Removes "group" from the chat id, so "group42" is sent as gid "42".
            val targetGid = targetId?.replace("group", "")
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                this@SearchChatHistoryActivity,
                SearchGroupChatActivity::class.java, arrayOf("gid" to targetGid)
            )
        }

        // 返回
        (findViewById<ImageView>(R.id.backBtn))!!.setOnClickListener {
            finish()
        }
    }

    override fun initView() {
        // 浅色模式
        initStatusBar(true)

        // 设置RecyclerView的布局管理器
        findViewById<RecyclerView>(R.id.rv_search_and_contact)!!.layoutManager =
            LinearLayoutManager(this@SearchChatHistoryActivity)
    }


    /**
     * Returns the messages instance itself, so callers mutate the results the adapter displays.
     */
    fun getMessageList(): ArrayList<MsgBean> {
        return messages
    }

    // 隐藏键盘
    fun hideKeyboard(){
        // 隐藏软键盘
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the search field's window token; flag 0 hides the keyboard with no extra
        // conditions.
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.etContent)!!.windowToken,0)
    }
}
