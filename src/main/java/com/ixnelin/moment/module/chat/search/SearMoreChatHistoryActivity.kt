/*
 * Searches locally stored text messages for a keyword and lists one row per conversation, with
 * each row counting how many messages matched. initData reads the keyword from the "tag" extra,
 * binds the adapter to mData and runs searchMessages. Results are observed on the main thread,
 * split into groups by groupByKey, copied into mData, and the adapter is refreshed. Tapping a row
 * opens SearchChatResultActivity with that group's first message and the current keyword. initData
 * must run before initListeners, because initListeners reads the lateinit adapter and would throw
 * if it were unassigned.
 */
package com.ixnelin.moment.module.chat.search

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager

import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.msg.MsgBean

import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util.ChatHelper
import i.f.a.decor.SimpleTextWatcher

import kotlinx.android.synthetic.main.activity_search_result.*

class SearMoreChatHistoryActivity : BaseAct() {

    // Each inner list holds the matches sharing one key. The adapter, the click handler and
    // searchMessages all read and replace this same list.
    private val mData: ArrayList<List<MsgBean>> by lazy { ArrayList() }
    lateinit var adapter: BaseHeaderQuickAdapter<List<MsgBean>>
    // Updated on every search, so a row click forwards the most recently searched text.
    private var keyword: String? = null
    override fun getLayoutId(): Int = R.layout.activity_search_result
    override fun initData() {
        keyword = intent.getStringExtra("tag")
        etAccount.setText(keyword)
        try {
            // Puts the cursor after the text, or at 0 when no "tag" extra was given.
            etAccount.setSelection(keyword?.length ?: 0)
        } catch (ignored: Exception) {
        }
        adapter = object : BaseHeaderQuickAdapter<List<MsgBean>>(
            this@SearMoreChatHistoryActivity,
            R.layout.layout_search_content_item,
            mData
        ) {
            // Reads only list[0], so each group must be non-empty. For a group chat, or a message
            // sent by App.uid, the row shows the receiver; otherwise it shows the sender.
            @SuppressLint("SetTextI18n")
            override fun convert(holder: SparseViewHolder?, list: List<MsgBean>?) {
                // Private chats show the peer's avatar; groups and own messages show the receiver's
                com.bumptech.glide.Glide.with(this@SearMoreChatHistoryActivity)
                    .asBitmap()
                    .load(
                        ChatHelper.replaceCdnHosts(
                            if (list!![0].type == "group" || list[0].from == App.uid) list[0].to_avatar else list[0].avatar
                        )
                    )
                    .apply(
                        com.bumptech.glide.request.RequestOptions()
                            .centerCrop()
                            .error(if (list[0].type == "group") R.mipmap.icon_default_group_avatar else R.mipmap.icon_default_avatar)
                            .placeholder(if (list[0].type != "group") R.mipmap.icon_default_avatar else R.mipmap.icon_default_group_avatar)
                    )
                    .into(
                        holder!!.getImageView(
                            R.id.ivAvatar
                        )
                    )
                // The elvis applies only in the else branch: a null nickname falls back to
                // from_name, while to_name is used as is.
                val name = if (list[0].type == "group" || list[0].from == App.uid) list[0].to_name else list[0].nickname ?: list[0].from_name
                holder.getTextView(R.id.tvName)
                    .text = name
                // Shows the group size, so three matches render as "3条相关聊天记录".
                holder.getTextView(
                    R.id.tvTitle
                ).text = "${list.size}条相关聊天记录"
            }
        }
        rvSearchResult.adapter = adapter
        searchMessages(etAccount.text.toString().trim())
    }

    override fun initListeners() {
        tvCancel.setOnClickListener { finish() }
        // pos indexes mData directly, so the row order must match mData.
        adapter.setOnItemClickListener { _, pos ->
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                this@SearMoreChatHistoryActivity, SearchChatResultActivity::class.java, arrayOf(
                    "data" to mData[pos][0],
                    "tag" to keyword
                )

            )
        }
        // Searches only on the IME search action with non-blank text. Returning false keeps the
        // default editor handling.
        etAccount.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(
                    v.text
                        .toString()
                        .trim()
                )
            ) {
                hideKeyboard()
                searchMessages(etAccount.text.toString().trim())
            }
            false
        }
        etAccount.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                try {
                    // A null s throws here and is caught, leaving the visibility unchanged.
                    v_delete.visibility = if (s!!.isNotEmpty()) View.VISIBLE else View.GONE
                } catch (ignored: Exception) {
                }
            }
        })
        // Empties the result list only; the text in etAccount stays.
        v_delete.setOnClickListener {
            mData.clear()
            adapter.notifyDataSetChanged()
        }
    }

    override fun initViews() {
        rvSearchResult.layoutManager = LinearLayoutManager(this)
        tvTitle.visibility = View.VISIBLE
        tvTitle.text = "聊天记录"
    }

    @SuppressLint("CheckResult")
    private fun searchMessages(text: String) {
        // Stored before the query so the keyword matches the results that arrive.
        keyword = text
        // Each call makes a new subscription. If any step in the chain returns null, the search
        // silently does nothing, and every emission replaces mData wholesale.
        DbDao.getOrCreate(applicationContext)
            .searchTextMessages(text)
            ?.list()
            ?.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            ?.subscribe {
                mData.clear()
                mData.addAll(
                    groupByKey(
                        it
                    )
                )
                adapter.notifyDataSetChanged()
            }
    }

    private fun hideKeyboard() {
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            etAccount.windowToken
            , 0
        )
    }


    // Groups keep the order in which their key first appears, and items keep their input order.
    // Keys a, b, a, c give [[a1, a3], [b], [c]]. Each key rescans the whole list.
    fun groupByKey(list: List<MsgBean>): List<List<MsgBean>> {
        // 使用映射操作来提取出所有的 key
        val keys = list.map { it.key }.distinct()

        // 将每个 key 相同的 MsgBean 存入对应的 list 中
        val result = mutableListOf<List<MsgBean>>()
        for (key in keys) {
            val group = mutableListOf<MsgBean>()
            for (item in list) {
                if (item.key == key) {
                    group.add(item)
                }
            }
            // Every key came from list, so each group has at least one item. This keeps convert's
            // list[0] valid.
            if (group.isNotEmpty()) {
                result.add(group)
            }
        }

        return result
    }
}
