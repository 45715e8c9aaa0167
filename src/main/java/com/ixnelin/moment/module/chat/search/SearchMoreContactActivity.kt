/*
 * Searches local user records by keyword and lists matching contacts. initData puts the "tag"
 * extra into the search field, builds the adapter over mData and runs the first search. search
 * queries DbDao.searchBaseUsers, replaces mData and refreshes the list. It also stores the term so
 * that rows highlight it. Tapping a contact opens a one-to-one chat with that user.
 */
package com.ixnelin.moment.module.chat.search

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.util.ChatHelper
import i.f.a.decor.SimpleTextWatcher
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.user.BaseUserBean
import com.ixnelin.moment.module.chat.P2PActivity
import com.ixnelin.moment.widget.SpanTextView
import kotlinx.android.synthetic.main.activity_search_result.*

class SearchMoreContactActivity : BaseAct() {
    private var keyword: String? = null
    // Shared by the adapter and the click handler; positions index straight into it.
    private val mData by lazy { arrayListOf<BaseUserBean>() }
    private lateinit var adapter: BaseHeaderQuickAdapter<BaseUserBean>
    override fun getLayoutId(): Int {
        return R.layout.activity_search_result
    }

    override fun initViews() {
        rlv.layoutManager = LinearLayoutManager(this)
        tvMore.visibility = View.VISIBLE
    }

    override fun initData() {
        keyword = intent.getStringExtra("tag")
        etContent.setText(keyword)
        try {
            keyword?.let {
                etContent.setSelection(it.length)
            }
        }catch (e:Exception){}
        adapter = object : BaseHeaderQuickAdapter<BaseUserBean>(this, R.layout.layout_search_content_item, mData){
            @SuppressLint("SetTextI18n")
            override fun convert(d: SparseViewHolder?, item: BaseUserBean?) {
                // keyword!! holds here because search sets keyword to a non-null string before any
                // rows exist. The remark is shown only if it is non-empty and contains the keyword
                // ignoring case; otherwise the nickname is shown. For example, remark "Bob Work"
                // with keyword "bob" shows the remark, but with "ali" shows the nickname.
                com.bumptech.glide.Glide.with(this@SearchMoreContactActivity)
                    .asBitmap()
                    .load(ChatHelper.replaceCdnHosts(item!!.avatar))
                    .apply(com.bumptech.glide.request.RequestOptions()
                        .error(R.mipmap.icon_default_avatar)
                        .placeholder(R.mipmap.icon_default_avatar))
                    .into(d!!.getImageView(R.id.ivAvatar))
                (d.getTextView(R.id.tvName) as SpanTextView).setHighlightedText(
                    if (!TextUtils.isEmpty(item.remark)) if (item.remark.contains(keyword!!, true)) item.remark else item.nickname
                    else item.nickname, keyword!!)
                d.getTextView(R.id.tvTitle).text = "星河号：${item.username}"
            }
        }
        rlv.adapter = adapter
        this.search(etContent.text.toString().trim())
    }

    override fun initListeners() {
        // The uid is passed as stored, with no prefix stripping as in chat search.
        adapter.setOnItemClickListener { v, position ->
            val remark = mData[position].remark
            // A non-empty remark is passed as the name; otherwise the nickname is used.
            val name = if (!TextUtils.isEmpty(remark)) remark else mData[position].nickname
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, P2PActivity::class.java, arrayOf("uid" to mData[position].uid, "name" to name))
        }
        tvCancel.setOnClickListener {
            finish()
        }
        // Blank or whitespace-only input is ignored. The handler always returns false, so the key
        // event is never consumed, even after a search.
        etContent.setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                if (!TextUtils.isEmpty(etContent.text.toString().trim())) {
                    hideKeyboard()
                    this.search(etContent.text.toString().trim())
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
        // Clears only the results; this handler leaves the typed text as it is.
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
        // A null result leaves the current list unchanged; unlike the chat search, entries are
        // added without filtering nulls.
        DbDao.getInstance(applicationContext).searchBaseUsers(text)?.let {
            mData.clear()
            mData.addAll(it)
            adapter.notifyDataSetChanged()
        }

    }
}
