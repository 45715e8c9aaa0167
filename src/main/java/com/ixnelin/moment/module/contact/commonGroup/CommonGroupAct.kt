/*
 * Finds which of my groups also contain one given friend and lists them, and each row opens that
 * group's chat. initData reads the uid and attaches the adapter, then loadGroups asks for all my
 * groups and sends one member request per group. Each member reply that contains the uid appends
 * its group on the UI thread. Without a uid extra no request is sent and the list stays empty.
 */
package com.ixnelin.moment.module.contact.commonGroup

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.ResultCallback
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util.ChatHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.GroupDetailsBean
import com.ixnelin.moment.entity.group.AllGroupUserData
import com.ixnelin.moment.entity.group.GroupListData
import com.ixnelin.moment.module.chat.TeamChatActivity
import com.ixnelin.moment.net.OkClientHelper
import org.jetbrains.anko.startActivity

/**
 * The groups that I share with one friend (extra "uid"), opened from the friend's profile: my
 * groups (lists_group) whose member list (lists_member_group/{gid}) holds that friend. A row
 * opens the group chat.
 */
class CommonGroupAct : BaseAct() {
    private val mData by lazy { arrayListOf<GroupDetailsBean>() }
    private lateinit var adapter: BaseHeaderQuickAdapter<GroupDetailsBean>
    /**
     * The friend's uid from the extras; checkMember compares every member's uid against it.
     */
    private var uid: String? = null

    override fun getLayoutId(): Int = R.layout.activity_common_group

    override fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(this)
    }

    override fun initData() {
        uid = intent.getStringExtra("uid")
        adapter = object : BaseHeaderQuickAdapter<GroupDetailsBean>(this, R.layout.layout_search_content_item, mData) {
            override fun convert(holder: SparseViewHolder, item: GroupDetailsBean) {
                Glide.with(this@CommonGroupAct).load(ChatHelper.replaceCdnHosts(item.avatar)).apply(
                    RequestOptions().centerCrop().placeholder(R.mipmap.icon_default_group_avatar)
                        .error(R.mipmap.icon_default_group_avatar)
                ).into(holder.getImageView(R.id.ivAvatar))
                holder.getTextView(R.id.tvName).text = item.groupname
                holder.getTextView(R.id.tvTitle).visibility = View.GONE
                holder.itemView.setOnClickListener {
                    startActivity<TeamChatActivity>("gid" to item.gid, "name" to item.groupname)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
        // Loading starts only after the adapter is attached, because each match calls
        // notifyDataSetChanged on it.
        if (uid != null) loadGroups()
    }

    override fun initListener() {
        findViewById<View>(R.id.ivBack)!!.setOnClickListener { finish() }
    }

    private fun loadGroups() {
        OkClientHelper.get(this, "lists_group", GroupListData::class.java, object : ResultCallback {
            // The group list is handled here. A null or non-GroupListData result adds nothing, and
            // each group sends its own member request, so 3 groups mean 3 requests.
            override fun onFailure(data: Any?) {
                (data as? GroupListData)?.data?.forEach { checkMember(it) }
            }

            override fun onSuccess(data: Any?) {
            }
        })
    }

    /** Adds the group when the friend is among its members. */
    private fun checkMember(group: GroupDetailsBean) {
        OkClientHelper.get(this, "lists_member_group/${group.gid}", AllGroupUserData::class.java, object : ResultCallback {
            @SuppressLint("NotifyDataSetChanged")
            override fun onFailure(data: Any?) {
                val members = (data as? AllGroupUserData)?.data ?: return
                // The friend may be in any of the three member lists. orEmpty turns a null list
                // into an empty one, so the sum never fails on null.
                val all = (members.lists.orEmpty() + members.manager.orEmpty() + members.supervise.orEmpty())
                // The gid check keeps a group from being added twice when the same gid comes back
                // more than once.
                if (all.any { it.uid == uid } && mData.none { it.gid == group.gid }) {
                    // Rows are appended one reply at a time, so the title count grows as matches
                    // come in; a friend found in 2 of 3 groups ends with a count of 2.
                    runOnUiThread {
                        mData.add(group)
                        adapter.notifyDataSetChanged()
                        // The title is set only on a match, so with no shared group it keeps the
                        // layout's text.
                        findViewById<TextView>(R.id.tvTitle)!!.text = "共同群聊(${mData.size})"
                    }
                }
            }

            override fun onSuccess(data: Any?) {
            }
        })
    }
}
