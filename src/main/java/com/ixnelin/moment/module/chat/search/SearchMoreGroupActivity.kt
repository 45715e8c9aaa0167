/*
 * Runs a group-chat search screen: it takes an initial keyword from the launching intent, puts it
 * in the search box and posts it to the "search_group" request. Each successful response replaces
 * the contents of mData, the list the adapter renders as avatar, highlighted group name and an
 * optional matched-name line. Tapping a row opens TeamChatActivity with that group's gid, and the
 * keyboard search action runs a new query. initListener reads the lateinit adapter, which is only
 * assigned in initData, so initData must run first.
 */
package com.ixnelin.moment.module.chat.search

import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.GroupDetailsBean
import com.ixnelin.moment.entity.group.GroupListData
import com.ixnelin.moment.module.chat.TeamChatActivity
import com.ixnelin.moment.net.OkClientHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import i.f.a.decor.SimpleTextWatcher
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.net.ResultCallback
import app.util.ChatHelper
import okhttp3.FormBody
import org.jetbrains.anko.startActivity

class SearchMoreGroupActivity : BaseAct() {

    /**
     * The one list shared by the adapter, the item click handler and the network callback, so a
     * row position is always an index into it.
     */
    private val mData by lazy {
        arrayListOf<GroupDetailsBean>()
    }
    private lateinit var adapter: BaseHeaderQuickAdapter<GroupDetailsBean>

    /**
     * Last query sent; convert reads it for highlighting, so rows bound after a new search
     * highlight the new term.
     */
    private var keyword: String? = null


    override fun getLayoutId(): Int = R.layout.activity_search_result

    override fun initData() {
        keyword = intent.getStringExtra("tag")
        findViewById<EditText>(R.id.etSearch)!!.setText(keyword)
        try {
            // A missing extra gives a null keyword and a cursor position of 0.
            findViewById<EditText>(R.id.etSearch)!!.setSelection(keyword?.length ?: 0) // 光标在尾部
        } catch (e: Exception) {
        }
        adapter = object : BaseHeaderQuickAdapter<GroupDetailsBean>(
            this,
            R.layout.layout_search_content_item,
            mData
        ) {
            override fun convert(holder: SparseViewHolder?, item: GroupDetailsBean?) {
                Glide.with(this@SearchMoreGroupActivity).load(ChatHelper.replaceCdnHosts(item!!.avatar)).apply(
                    RequestOptions().centerCrop().placeholder(R.mipmap.icon_default_group_avatar)
                        .error(R.mipmap.icon_default_group_avatar)
                ).into(holder!!.getImageView(R.id.ivAvatar))
                (holder.getView(R.id.tvName) as com.ixnelin.moment.widget.SpanTextView).setHighlightedText(
                    item.groupname,
                    keyword ?: ""
                )
                // tvTitle is hidden when the item has no name; otherwise it shows the prefixed
                // name with the keyword highlighted.
                holder.getTextView(R.id.tvTitle).visibility =
                    if (TextUtils.isEmpty(item.name)) View.GONE else View.VISIBLE
                (holder.getView(R.id.tvTitle) as com.ixnelin.moment.widget.SpanTextView).setHighlightedText(
                    if (!TextUtils.isEmpty(item.name)) "包含：${item.name}" else "",
                    keyword ?: ""
                )
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView)!!.apply {
            this.adapter = this@SearchMoreGroupActivity.adapter
        }
        // The first query is the intent keyword, trimmed, or an empty string when the extra is
        // absent.
        search(findViewById<EditText>(R.id.etSearch)!!.text.toString().trim())
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener {
            finish()
        }
        // pos indexes mData directly and relies on the adapter showing mData in order.
        adapter.setOnItemClickListener { _, pos ->
            startActivity<TeamChatActivity>(
                "gid" to mData[pos].gid
            )
        }
        findViewById<EditText>(R.id.etSearch)!!.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Blank or whitespace-only input runs no search, and the keyboard then stays open.
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.etSearch)!!.text.toString().trim())) {

                    hideKeyboard()
                    search(findViewById<EditText>(R.id.etSearch)!!.text.toString().trim())

                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return@setOnEditorActionListener false
        }

        findViewById<EditText>(R.id.etSearch)!!.addTextChangedListener(object :
            SimpleTextWatcher() {
            // The clear button is visible only while the box holds text.
            override fun afterTextChanged(s: Editable?) {
                try {
                    findViewById<ImageView>(R.id.clear_bt)!!.visibility =
                        if (s!!.isNotEmpty()) View.VISIBLE else View.GONE
                } catch (e: Exception) {
                }
            }
        })
        // Only the result list is emptied; the box text and keyword stay as they are.
        findViewById<ImageView>(R.id.clear_bt)!!.setOnClickListener {
            mData.clear()
            adapter.notifyDataSetChanged()
        }
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView)!!.apply {
            layoutManager = LinearLayoutManager(this@SearchMoreGroupActivity)
        }
        findViewById<TextView>(R.id.mineTv)!!.visibility = View.VISIBLE
        // Header label for the group-chat result section.
        findViewById<TextView>(R.id.mineTv)!!.text = "群聊"
    }

    fun search(tag: String) {
        requestSearch(tag)
    }

    fun requestSearch(tag: String) {
        // Drops any pending request with the same tag before posting, so only the latest query is
        // in flight under that tag.
        OkClientHelper.cancel("search_group")


        // Updated before the response arrives, so rebinding highlights the term just sent.
        keyword = tag
        OkClientHelper.post(
            this,
            "search_group",
            FormBody.Builder().add("keyword", tag).build(),
            GroupListData::class.java,
            object : ResultCallback {
                override fun onSuccess(`object`: Any?) {
                    // The old results are cleared before refilling; a null data field leaves the
                    // list empty.
                    mData.clear()
                    (`object` as GroupListData).data?.let {
                        mData.addAll(it)
                    }
                    adapter.notifyDataSetChanged()
                }

                // Failures are ignored and the previous results stay on screen.
                override fun onFailure(`object`: Any?) {
                }
            }

        )
    }


    fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the search box's window token, with flags 0.
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.etSearch)!!.windowToken, 0)
    }
}
