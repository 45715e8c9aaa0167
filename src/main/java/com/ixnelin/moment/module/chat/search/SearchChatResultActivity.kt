/*
 * Searches the messages of one chat session and lists the matches, highlighting the search term.
 * initData reads the keyword from the "tag" extra and a MsgBean from the "data" extra, and takes
 * the session key from the MsgBean. It then fills the header avatar and caption, builds the
 * adapter over mData and runs the first search. The adapter is lateinit and is set in initData, so
 * initListeners, which attaches handlers to it, needs initData to have run first. Tapping a result
 * opens the matching one-to-one or group chat, and a long press offers to copy the message text.
 */
package com.ixnelin.moment.module.chat.search

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.text.Editable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.dialog.LongPressSaveDialog
import app.util.ChatHelper
import i.f.a.decor.SimpleTextWatcher
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util2.Utils
import app.util2.TimeUtils
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.module.chat.P2PActivity
import com.ixnelin.moment.module.chat.TeamChatActivity
import com.ixnelin.moment.widget.SpanTextView
import kotlinx.android.synthetic.main.activity_search_result.*

class SearchChatResultActivity : BaseAct() {
    // Comes from the MsgBean passed in; search dereferences it with !!, so it must be set before
    // any search runs.
    private var sessionKey: String? = null
    private var keyword: String? = null
    // Backs the adapter; the click handlers index it by adapter position, so it must stay in step
    // with what is shown.
    private val mData by lazy { mutableListOf<MsgBean>() }
    private lateinit var adapter: BaseHeaderQuickAdapter<MsgBean>
    override fun getLayoutId(): Int {
        return R.layout.activity_search_result
    }

    override fun initViews() {
        rlv.layoutManager = LinearLayoutManager(this)
        llSearchParent.visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        keyword = intent.getStringExtra("tag")
        val msgBean = intent.getParcelableExtra<MsgBean?>("data")
        // Without the MsgBean there is no session to search, so the screen closes before any
        // adapter is built.
        if (msgBean==null){
            showToast("数据异常")
            finish()
            return
        }
        try {
            sessionKey = msgBean.key
            // The other party is shown: a group uses to_avatar, a message sent by the current user
            // also uses to_avatar, and any other message uses the sender's avatar; the caption
            // picks its name the same way, with nickname falling back to from_name.
            com.bumptech.glide.Glide.with(this)
                .load(
                    ChatHelper.replaceCdnHosts(
                        if (msgBean.type=="group") msgBean.to_avatar
                        else if (msgBean.from==App.uid) msgBean.to_avatar else msgBean.avatar
                    )
                )
                .into(ivAvatar)
            // 设置intro
            tvIntro.text = "\"${if (msgBean.type=="group") msgBean.to_name
                else if (msgBean.from==App.uid) msgBean.to_name else msgBean.nickname ?: msgBean.from_name
            }\"的聊天记录"
        }catch (e:Exception){}
        etContent.setText(keyword)
        try {
            // Puts the cursor after the prefilled text; a null keyword gives position 0.
            etContent.setSelection(keyword?.length ?: 0)
        }catch (e:Exception){}
        // keyword is read when each row binds, so rows refreshed after a search highlight the
        // latest term.
        adapter = object : BaseHeaderQuickAdapter<MsgBean>(this, R.layout.layout_search_content_item, mData){
            override fun convert(d: SparseViewHolder?, bean: MsgBean?) {
                com.bumptech.glide.Glide.with(this@SearchChatResultActivity)
                    .asBitmap()
                    .load(ChatHelper.replaceCdnHosts(bean!!.avatar)).into(d!!.getImageView(R.id.ivAvatar))
                (d.getView(R.id.tvName) as SpanTextView).setHighlightedText(bean.content, keyword ?: "")
                d.getTextView(R.id.tvTitle).visibility = View.GONE
                d.getView(R.id.tvTime).visibility = View.VISIBLE
                d.getTextView(R.id.tvTime).text = TimeUtils.formatTime(bean.timestamp)
            }
        }
        rlv.adapter = adapter
        // The first search uses the trimmed field text, e.g. "  hi " becomes "hi".
        this.search(etContent.text.toString().trim())
    }

    override fun initListeners() {
        tvCancel.setOnClickListener {
            finish()
        }
        // The id is the key with its type word removed, e.g. "friend123" gives uid "123"; any type
        // other than "friend" is treated as a group.
        adapter.setOnItemClickListener { v, position ->
            if (mData[position].type == "friend") {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, P2PActivity::class.java, arrayOf("uid" to mData[position].key.replace("friend", ""),
                    "geId" to mData[position].id,
                    "name" to (if (mData[position].from == App.uid) mData[position].to_name
                        else mData[position].nickname ?: mData[position].from_name)
                    ))
            }else{
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, TeamChatActivity::class.java, arrayOf("gid" to mData[position].key.replace("group", ""),
                    "geId" to mData[position].id,
                    "name" to mData[position].to_name
                ))
            }
        }
        // Returning true consumes the long press, so it does not also count as a click.
        adapter.setOnItemLongClickListener { _, position ->
            var dialog = LongPressSaveDialog(this)
            dialog!!.setTitle(getString(R.string.string_copy))
            dialog.setClickListener {
                val clip = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                clip.setPrimaryClip(ClipData.newPlainText("Label", mData[position].content))
                showToast("复制成功")
            }
            dialog.show()
            true

        }
        // Returns true only when it searched; otherwise false lets the key event be handled as
        // usual.
        etContent.setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH){
                if (!Utils.isInputEmpty(etContent, 0)) {
                    this.search(etContent.text.toString().trim())
                    // 关闭键盘
                    hideKeyboard()
                    return@setOnEditorActionListener true
                }
            }
            return@setOnEditorActionListener false
        }
        etContent.addTextChangedListener(object : SimpleTextWatcher(){
            override fun afterTextChanged(s: Editable?) {
                try {
                    ivClear.visibility = if (s!!.isNotEmpty()) View.VISIBLE else View.GONE
                }catch (e:Exception){}
            }
        })
        // Empties the result list only; this handler leaves the field text as it is.
        ivClear.setOnClickListener {
            // 清除 recyclerView 数据
            mData.clear()
            adapter.notifyDataSetChanged()

        }
    }


    private fun hideKeyboard() {
        val inputMethodManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(etContent.windowToken, 0)
    }

    private fun search(text: String) {
        keyword = text
        // A null result leaves the current list untouched; null entries inside a result are
        // dropped before display.
        DbDao.getInstance(applicationContext).searchMessagesByKey(sessionKey!!, text)?.let {
            mData.clear()
            mData.addAll(it.filterNotNull())
            adapter.notifyDataSetChanged()
        }
    }
}
