/*
 * Shows a group's members, minus the current user and members without a uid, as a letter-grouped,
 * searchable picker, and returns the chosen member's uid and display name through setResult.
 * initData builds the adapter and sticky letter headers, fills the list from the local database
 * through filterUsers, then calls loadMembers for the server copy, which rewrites the local cache
 * and decides whether the current user is a manager. mData is the one list shared by the adapter,
 * headers, side bar and click handler, so each refill clears, refills, sorts with LetterComparator
 * and notifies in that order. Managers also see a header row that returns uid "0" for everyone.
 */
package com.ixnelin.moment.module.chat

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.db.GroupUserTable
import com.ixnelin.moment.entity.group.GroupUserTableData
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.SideBar
import com.ixnelin.moment.widget.SpanTextView

import kotlinx.android.synthetic.main.activity_group_at_list.*

import i.f.a.decor.SimpleTextWatcher
import i.f.a.decor.StickyHeaderDecoration
import app.util.ChatHelper
import app.net.ResultCallback
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util2.Utils
import app.util2.TimeUtils

import java.util.Collections

class GroupAtActivity : BaseAct() {

    /**
     * Backing list for the adapter; the divider logic, the letter headers and the side bar all
     * assume it stays sorted by LetterComparator.
     */
    private val mData by lazy { arrayListOf<GroupUserTable>() }
    private lateinit var adapter: BaseHeaderQuickAdapter<GroupUserTable>
    private var groupId: String? = null
    /**
     * Set only after the server reply; it controls the header row and whether sticky header
     * positions are shifted by one.
     */
    private var isManager: Boolean = false
    private lateinit var headView: View

    /**
     * Shows progress and requests the member list parsed as GroupUserTableData; the member data is
     * handled in onFailure, while onSuccess only restores the content view.
     */
    fun loadMembers(p: Int) {
        multipleLayout.showProgress()
        OkClientHelper.request(
            this,
            "lists_member_group/${groupId}",
            GroupUserTableData::class.java,
            object : ResultCallback {
                override fun onSuccess(data: Any?) {
                    multipleLayout.showContent()
                }

                @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
                override fun onFailure(data: Any?) {
                    (data as GroupUserTableData).data?.let {
                        // 保存到本地数据库
                        DbDao.getOrCreate(applicationContext).saveGroupUsers(groupId!!, it.lists)

                        //群成员
                        mData.clear()
                        // Uses the same filter as filterUsers, so server and cached refills agree.
                        mData.addAll(it.lists.filter { friend ->
                            friend.uid != App.uid && friend.uid.isNullOrBlank().not()
                        }) // 去除自己和没有uid的成员

                        //判断是否是管理员
                        isManager = try {
                            // Manager uids plus supervise uids when that list is non-empty; a null
                            // list gives null and then false through the elvis, and any exception
                            // gives false. Example: manager [a], supervise empty, current uid b
                            // gives false.
                            val manager = it.manager?.map { m -> m.uid }
                            val supervise = it.supervise.takeIf { it.isNullOrEmpty().not() }
                                ?.map { s -> s.uid }
                            val list = if (supervise != null) manager?.plus(supervise) else manager
                            list?.contains(App.uid)
                        } catch (e: Exception) {
                            false
                        } ?: false

                        // 判断是否是群管理员，管理员显示@所有人
                        if (isManager) {
                            // Non-managers get the header turned off at the adapter level rather
                            // than only hidden.
                            headView.visibility = View.VISIBLE
                        } else adapter.isHeaderVisible = false

                        //排序规则
                        Collections.sort(mData, LetterComparator())
                        adapter.notifyDataSetChanged()
                        multipleLayout.showContent()
                        // Returns early because the content view is already shown; the line after
                        // the block covers a null data field.
                        return
                    }
                    multipleLayout.showContent()
                }
            })
    }

    override fun getLayoutId() = R.layout.activity_group_at_list

    override fun initData() {
        groupId = intent.getStringExtra("gid")

        // headView is passed as the adapter's header row, so adapter positions include it when it
        // is visible.
        adapter = object : BaseHeaderQuickAdapter<GroupUserTable>(this, R.layout.item_group_at_details, mData, headView) {
            @SuppressLint("SetTextI18n")
            override fun convert(holder: SparseViewHolder?, item: GroupUserTable?) {
                com.bumptech.glide.Glide.with(this@GroupAtActivity)
                    .asBitmap()
                    .load(ChatHelper.replaceCdnHosts(item!!.avatar))
                    .apply(
                        com.bumptech.glide.request.RequestOptions()
                            .centerCrop()
                            .error(R.mipmap.icon_default_avatar)
                            .placeholder(R.mipmap.icon_default_avatar)
                    )
                    .into(holder!!.getImageView(R.id.ivAvatar))


                holder.getTextView(R.id.tvName).text = ""
                (holder.getTextView(R.id.tvName) as SpanTextView).run {
                    // Display name prefers remarks, then user_remark, then nickname, with the
                    // current search keyword highlighted.
                    setHighlightedText(
                        when {
                            !TextUtils.isEmpty(item.remarks) -> item.remarks
                            !TextUtils.isEmpty(item.user_remark) -> item.user_remark
                            else -> item.nickname
                        }, searchKeyword
                    )
                }

                // Offline text uses seconds since logout: for example, now 1000 s and
                // logout_timestamp 400 gives 600 s passed to formatOnlineStatus.
                holder.getTextView(R.id.tvOriginalName).text =
                    if (item.state == "online") "在线" else
                        TimeUtils.formatOnlineStatus(System.currentTimeMillis() / 1000 - item.logout_timestamp)
                holder.getView(R.id.viewOnline).visibility = View.VISIBLE
                // Selected means offline, so the dot's drawable can switch on the selected state.
                holder.getView(R.id.viewOnline).isSelected = item.state != "online"

                try {
                    // The item tag is read as a position; a divider shows on the first item or
                    // where the letter changes from the previous item, and a missing or non-Int
                    // tag hides it.
                    val index = holder.itemView.tag as Int
                    if (index == 0) {
                        holder.getView(R.id.viewTopLine).visibility = View.VISIBLE
                    } else if (this@GroupAtActivity.mData[index - 1].letter != item.letter) {
                        holder.getView(R.id.viewTopLine).visibility = View.VISIBLE
                    } else {
                        holder.getView(R.id.viewTopLine).visibility = View.GONE
                    }
                } catch (e: Exception) {
                    // 取不到位置时隐藏分隔线
                    holder.getView(R.id.viewTopLine).visibility = View.GONE
                }
            }
        }

        recyclerView.adapter = adapter
        // Fills the list from the local cache at once, before the network reply arrives.
        filterUsers("")

        // 侧滑按字母索引
        val headersDecor =
            object : StickyHeaderDecoration(this) {
                override fun getHeaderText(position: Int) =
                    try {
                        // The header row gets no letter; for managers, positions are shifted by
                        // one to skip it, so position 3 reads mData[2]. An out-of-range index
                        // falls to null.
                        if (adapter.isHeader(position) && isManager) null else if (isManager) mData[position - 1].letter else mData[position].letter
                    } catch (e: Exception) {
                        null
                    }
            }
        headersDecor.setHeaderHeight(Utils.dpToPx(this, 29f).toInt())
        headersDecor.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorWhite))
        recyclerView.addItemDecoration(headersDecor)

        // Runs after the cached fill, so the server list replaces it when it arrives.
        loadMembers(0)
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener { finish() }
        // The returned name prefers user_remark over nickname, unlike the list, which checks
        // remarks first.
        adapter.setOnItemClickListener { _, position ->
            setResult(RESULT_OK, Intent().putExtra("uid", mData[position].uid).putExtra("name", if (TextUtils.isEmpty(mData[position].user_remark)) mData[position].nickname else mData[position].user_remark))
            finish()
        }

        sideBar.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String?) {
                // Finds the first member whose letter matches the touched one and scrolls to its
                // index; no match means no scroll.
                val firstVisiableChar =
                    mData.takeIf { it.isNotEmpty() }?.firstOrNull { it.letter == s }
                firstVisiableChar?.let {
                    recyclerView.smoothScrollToPosition(
                        mData.indexOf(firstVisiableChar)
                    )
                }
            }

            override fun onUpEvent(s: String?) {}
        })
        etSearch.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Each edit re-queries the database and refills mData with matches.
                filterUsers(s!!.toString())
            }
        })

        headView.setOnClickListener {
            // uid "0" with the name 所有人 stands for @everyone.
            setResult(RESULT_OK, Intent().putExtra("uid", "0").putExtra("name", "所有人"))
            finish()
        }
    }

    override fun initUi() {
        initStatusBar(true)
        tvTitle.text = getString(R.string.string_at_list)

        sideBar.visibility = View.VISIBLE
        //将listview索引设置给sidebar引用
        sideBar.setTextView(tvLetter)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Inflated with recyclerView as parent only for layout params; the adapter attaches it.
        headView = LayoutInflater.from(this).inflate(R.layout.layout_at_head, recyclerView, false)

    }

    private var searchKeyword: String = ""

    @SuppressLint("NotifyDataSetChanged")
    private fun filterUsers(keyword: String) {
        // Stored before the refill so convert highlights the new keyword.
        searchKeyword = keyword

        // A null search result leaves mData and the view as they were.
        DbDao.getOrCreate(applicationContext)
            .searchGroupUsers(groupId!!, keyword)
            ?.filter {
                it.uid != App.uid && it.uid.isNullOrBlank().not()
            }
            ?.let {
                mData.clear()
                mData.addAll(it) // 去除自己
                //排序规则
                Collections.sort(mData, LetterComparator())
                adapter.notifyDataSetChanged()
                // When nothing matches, the empty view shows the trimmed search text in an HTML
                // string, using FROM_HTML_MODE_LEGACY on Android N and newer.
                if (mData.isEmpty()) {
                    multipleLayout.showEmpty()
                    (multipleLayout.findViewById<TextView>(R.id.tvEmpty) as TextView).text =
                        if (isAtLeastN()) Html.fromHtml(
                            String.format(
                                resources.getString(R.string.string_search_empty_user),
                                etSearch.text.toString().trim()
                            ), Html.FROM_HTML_MODE_LEGACY
                        ) else Html.fromHtml(
                            String.format(
                                resources.getString(R.string.string_search_empty_user),
                                etSearch.text.toString().trim()
                            )
                        )
                } else multipleLayout.showContent()
            }
    }

    // "@" 排在最前，"#" 排在最后
    class LetterComparator : Comparator<GroupUserTable> {

        /**
         * Equal letters tie; "@" sorts first and "#" last, else plain string order. Examples: "@"
         * vs "A" gives -1, "A" vs "#" gives -1, "#" vs "B" gives 1. A null item or letter gives 0
         * via the catch.
         */
        override fun compare(o1: GroupUserTable?, o2: GroupUserTable?) = try {
            when {
                o1!!.letter == o2!!.letter -> 0
                o1.letter == "@" || o2.letter == "#" -> -1
                o1.letter == "#" || o2!!.letter == "@" -> 1
                else -> o1.letter.compareTo(o2!!.letter)
            }
        } catch (e: Exception) {
            0
        }
    }
}
