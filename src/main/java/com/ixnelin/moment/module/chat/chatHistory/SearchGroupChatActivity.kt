/*
 * Shows a group's members as a letter-indexed list, filters them by keyword and opens a
 * member-specific chat search on tap. initData builds the adapter and sticky headers over the
 * shared memberList and fetches the full roster from the server. onSuccess stores that roster in
 * the local database and sorts it. Typing calls searchMembers, which queries that database copy
 * rather than the server, refills memberList with the filtered, sorted result and switches between
 * the empty and content views. The row binder, headers, side bar and click handler all read
 * memberList by position, so every refill is sorted and then notified.
 */
package com.ixnelin.moment.module.chat.chatHistory

import android.annotation.SuppressLint
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.db.GroupUserTable
import com.ixnelin.moment.entity.group.GroupUserTableData
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import com.ixnelin.moment.widget.SideBar
import com.ixnelin.moment.widget.SpanTextView
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import i.f.a.decor.SimpleTextWatcher
import i.f.a.decor.StickyHeaderDecoration
import app.util.replaceCdnHosts
import app.net.ResultCallback
import app.util2.TimeUtils
import app.util2.Utils
import org.jetbrains.anko.startActivity
import java.util.ArrayList
import kotlin.text.trim

class SearchGroupChatActivity : BaseAct() {

    /**
     * Created in initData; initListener registers its click handler on it, so it relies on
     * initData having run first.
     */
    private lateinit var adapter: BaseHeaderQuickAdapter<GroupUserTable>
    private var groupId: String? = null
    /**
     * The one backing list for the adapter, the header decoration and the side-bar lookup; it is
     * cleared and refilled in place so the adapter keeps the same reference.
     */
    private val memberList : ArrayList<GroupUserTable> by lazy { arrayListOf() }
    /**
     * Last text passed to searchMembers; convert reads it to highlight matches, and it starts
     * empty so the first roster has no highlight.
     */
    private var searchKeyword: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_group_at_list
    }

    override fun initData() {
        groupId = intent.getStringExtra(EXTRA_GROUP_ID)

        adapter = object : BaseHeaderQuickAdapter<GroupUserTable>(this, R.layout.item_group_at_details, memberList){
            @SuppressLint("SetTextI18n")
            override fun convert(helper: SparseViewHolder?, item: GroupUserTable?) {
                Glide.with(this@SearchGroupChatActivity)
                    .asBitmap()
                    .load(
                        item!!.avatar.replaceCdnHosts()
                    )
                    .apply(
                        RequestOptions()
                            .centerCrop()
                            .placeholder(R.mipmap.icon_default_avatar)
                            .error(R.mipmap.icon_default_avatar)
                    )
                    .into(helper!!.getImageView(R.id.ivAvatar))
                helper.getTextView(R.id.tvName).text = ""

                val tvName = helper.getTextView(R.id.tvName) as SpanTextView

                // 计算实际显示的名称
                val displayName = when {
                    !TextUtils.isEmpty(item.remarks) -> item.remarks
                    !TextUtils.isEmpty(item.user_remark) -> item.user_remark
                    else -> item.nickname
                }
                tvName.setHighlightedText(displayName, searchKeyword)
                // logout_timestamp is in seconds, so it is compared with currentTimeMillis / 1000;
                // a member who logged out 3600 seconds ago passes 3600 to the formatter.
                helper.getTextView(R.id.tvOriginalName).text =
                    if (item.state == "online") "在线"
                    else TimeUtils.formatOnlineStatus(System.currentTimeMillis() / 1000 - item.logout_timestamp)

                helper.getView(R.id.viewOnline).visibility = View.VISIBLE
                // The dot is always visible; selected marks an offline member.
                helper.getView(R.id.viewOnline).isSelected = item.state != "online"

                // The row position comes from the item view's tag; a missing or non-Int tag falls
                // into the catch and hides the divider.
                try {
                    val position = helper.itemView.tag as Int
                    if (position == 0) {
                        helper.getView(R.id.viewTopLine).visibility = View.VISIBLE
                    } else {
                        // A divider goes on row 0 and wherever the letter changes, e.g. letters A,
                        // A, B put dividers on rows 0 and 2.
                        if (memberList[position - 1].letter != item.letter) {
                            helper.getView(R.id.viewTopLine).visibility = View.VISIBLE
                        } else {
                            helper.getView(R.id.viewTopLine).visibility = View.GONE
                        }
                    }
                } catch (e: Exception) {
                    helper.getView(R.id.viewTopLine).visibility = View.GONE
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv)!!.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv)!!.adapter = adapter

        //配置吸顶
        findViewById<RecyclerView>(R.id.rv)!!.addItemDecoration(
            object : StickyHeaderDecoration(this){
                override fun getHeaderText(position: Int): String? {
                    // Headers follow each member's letter, so they group correctly only while
                    // memberList is sorted by letter.
                    return memberList[position].letter
                }
            }.apply {
                setHeaderHeight(Utils.dpToPx(this@SearchGroupChatActivity , 29f).toInt())
                setTextOffset(Utils.dpToPx(this@SearchGroupChatActivity ,12f).toInt())
                setBackgroundColor(
                    ContextCompat.getColor(
                        this@SearchGroupChatActivity,
                        R.color.colorWhite
                    )
                )
            }
        )

        loadMembers(0)
    }

    override fun initListener() {
        //返回
        findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener {
            finish()
        }
        //侧边字母索引
        findViewById<SideBar>(R.id.sideBar)!!.setOnTouchingLetterChangedListener(
            object : SideBar.OnTouchingLetterChangedListener {
                override fun onTouchingLetterChanged(s: String) {
                    // Jumps to the first member with the touched letter; a letter with no members
                    // does nothing.
                    memberList.firstOrNull {
                        it.letter == s
                    }?.let {
                        findViewById<RecyclerView>(R.id.rv)!!
                            .smoothScrollToPosition(
                            memberList.indexOf(it)
                        )
                    }
                }
                override fun onUpEvent(s: String) {}
            })

        // 添加搜索监听
        findViewById<EditText>(R.id.searchEdit)!!.addTextChangedListener(object : SimpleTextWatcher() {
            // Every edit reruns the database search, even for empty text; for an empty field
            // showContent then overrides any empty view that the search set.
            override fun afterTextChanged(s: Editable?) {
                //检索
                s?.let { searchMembers(it.toString()) }
                //清空
                if (s == null || s.isEmpty()) {
                    findViewById<MultipleLayout>(R.id.llStatus)!!.showContent()
                }
            }
        })

        // The uid is read from memberList at the tapped position, so it matches the currently
        // filtered list; the key joins "group" with the group id.
        adapter.setOnItemClickListener { _, position ->
            startActivity<SearchChatByMemberActivity>(
                "key" to "group${groupId}",
                "uid" to memberList[position].uid
            )
        }
    }

    override fun initView() {
        initStatusBar(true)
        findViewById<SideBar>(R.id.sideBar)!!.visibility = View.VISIBLE
        findViewById<SideBar>(R.id.sideBar)!!.setTextView(findViewById<TextView>(R.id.tvDialog))
        findViewById<TextView>(R.id.tvTitle)!!.text = getString(R.string.string_search_from_group_member)

    }

    /**
     * Fetches the roster from lists_member_group/<groupId>; on failure only the content view is
     * restored and memberList stays as it was.
     */
    fun loadMembers(p: Int) {
        OkClientHelper.request(
            this,
            "lists_member_group/" + groupId,
            GroupUserTableData::class.java,
            object : ResultCallback {
                override fun onFailure(result: Any?) {
                    findViewById<MultipleLayout>(R.id.llStatus)!!.showContent()
                }

                @SuppressLint("SetTextI18n")
                override fun onSuccess(result: Any?) {
                    (result as GroupUserTableData).data?.let {
                        // Saved to the database first because searchMembers later queries that
                        // copy, not memberList; groupId!! throws if the gid extra was absent.
                        DbDao.getInstance(applicationContext).saveGroupUsers(
                            groupId!!, it.lists
                        )
                        memberList.clear()
                        memberList.addAll(it.lists)
                        // "@" 排在最前，"#" 排在最后，其余按字母排序
                        java.util.Collections.sort(
                            memberList
                        ) { o1, o2 ->
                            try {
                                // "@" sorts first, "#" last, and other letters compare as strings;
                                // any exception during a comparison makes the pair count as equal.
                                if (o1.letter == o2.letter) 0
                                else if (o1.letter == "@"
                                    || o2.letter == "#"
                                ) -1
                                else if (o1.letter == "#"
                                    || o2.letter == "@"
                                ) 1
                                else o1.letter.compareTo(o2.letter)
                            } catch (e: Exception) {
                                0
                            }
                        }
                        adapter.notifyDataSetChanged()
                    }
                    // Runs whether or not data was present, so a response without data leaves the
                    // previous list on screen.
                    findViewById<MultipleLayout>(R.id.llStatus)!!.showContent()
                }
            }
        )


    }

    // 搜索方法
    private fun searchMembers(keyword: String) {
        // Stored before the query so the rows bound after the next notify highlight this keyword.
        searchKeyword = keyword
        // If the database returns null nothing changes, and the list and status view stay as they
        // were.
        DbDao.getInstance(applicationContext)
            .searchGroupUsers(groupId!!, searchKeyword)?.let { results ->
                // 过滤掉不符合条件的成员
                val filteredResults = results.filter { member ->
                    member.uid != App.uid && !member.uid.isNullOrBlank()
                }

                // The current user (App.uid) and members with a blank uid have already been
                // dropped before the results replace memberList.
                memberList.clear()
                memberList.addAll(filteredResults)
                // "@" 排在最前，"#" 排在最后，其余按字母排序
                java.util.Collections.sort(
                    memberList
                ) { o1, o2 ->
                    try {
                        // Same ordering as in loadMembers, so headers, dividers and side-bar jumps
                        // behave the same after a search.
                        if (o1.letter == o2.letter) 0
                        else if (o1.letter == "@"
                            || o2.letter == "#"
                        ) -1
                        else if (o1.letter == "#"
                            || o2.letter == "@"
                        ) 1
                        else o1.letter.compareTo(o2.letter)
                    } catch (e: Exception) {
                        0
                    }
                }
                adapter.notifyDataSetChanged()
                // With no matches the empty text is the resource string formatted with the trimmed
                // search text; when isAtLeastN is true the two-argument fromHtml with
                // FROM_HTML_MODE_LEGACY is used, otherwise the one-argument form.
                if (memberList.isEmpty()){
                    findViewById<MultipleLayout>(R.id.llStatus)!!.showEmpty()
                    findViewById<MultipleLayout>(R.id.llStatus)!!.findViewById<TextView>(R.id.tvEmpty)!!.text =
                        if (isAtLeastN())
                            Html.fromHtml(String.format(
                                resources.getString(R.string.string_search_empty_user),
                                findViewById<EditText>(R.id.searchEdit)!!.text.toString().trim()), Html.FROM_HTML_MODE_LEGACY)
                        else Html.fromHtml(String.format(resources.getString(R.string.string_search_empty_user),
                            findViewById<EditText>(R.id.searchEdit)!!.text.toString().trim()))
                } else {
                    findViewById<MultipleLayout>(R.id.llStatus)!!.showContent()
                }
            }
    }

    companion object {
        /**
         * Intent extra name that initData reads for the group id.
         */
        private const val EXTRA_GROUP_ID = "gid"
    }
}
