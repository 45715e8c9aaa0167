/*
 * Shows the groups that lists_group returns and opens the group chat for a tapped row. initData
 * builds the row adapter over mData and attaches it, then sends the one request. The parsed result
 * replaces mData and refreshes both the adapter and the title count.
 */
package com.ixnelin.moment.module.contact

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
import com.ixnelin.moment.entity.group.GroupListData
import com.ixnelin.moment.module.chat.TeamChatActivity
import com.ixnelin.moment.net.OkClientHelper
import org.jetbrains.anko.startActivity

/**
 * My groups (lists_group), opened from the contact list's "my groups" row. A row opens the group
 * chat. Same list as CommonGroupAct, without the member filter.
 */
class GroupManagerActivity : BaseAct() {
    /**
     * The list handed to the adapter; the request handler refills this same list in place rather
     * than assigning a new one.
     */
    private val mData by lazy { arrayListOf<GroupDetailsBean>() }
    private lateinit var adapter: BaseHeaderQuickAdapter<GroupDetailsBean>

    override fun getLayoutId(): Int = R.layout.activity_common_group

    override fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(R.id.tvTitle)!!.text = "我的群聊"
    }

    override fun initData() {
        // The adapter is assigned before the request at the end of initData, so this lateinit is
        // already set when the handler calls notifyDataSetChanged on it.
        adapter = object : BaseHeaderQuickAdapter<GroupDetailsBean>(this, R.layout.layout_search_content_item, mData) {
            override fun convert(holder: SparseViewHolder, item: GroupDetailsBean) {
                // A null or failing avatar falls back to the default group image through
                // placeholder and error.
                Glide.with(this@GroupManagerActivity).load(ChatHelper.replaceCdnHosts(item.avatar)).apply(
                    RequestOptions().centerCrop().placeholder(R.mipmap.icon_default_group_avatar)
                        .error(R.mipmap.icon_default_group_avatar)
                ).into(holder.getImageView(R.id.ivAvatar))
                holder.getTextView(R.id.tvName).text = item.groupname
                // The row's own tvTitle is hidden, so a row shows only the avatar and the group
                // name.
                holder.getTextView(R.id.tvTitle).visibility = View.GONE
                holder.itemView.setOnClickListener {
                    // The tapped group's gid and name go to the chat as extras.
                    startActivity<TeamChatActivity>("gid" to item.gid, "name" to item.groupname)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
        OkClientHelper.get(this, "lists_group", GroupListData::class.java, object : ResultCallback {
            override fun onSuccess(data: Any?) {
            }

            // The parsed list arrives here, as in ContactListFrag.
            @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
            override fun onFailure(data: Any?) {
                // Anything other than a GroupListData with code 200 and non-null data returns
                // early, leaving the rows and the title as they were.
                val list = (data as? GroupListData)?.takeIf { it.code == 200 }?.data ?: return
                mData.clear()
                mData.addAll(list)
                adapter.notifyDataSetChanged()
                // An empty list still clears the rows, and the title then shows a count of 0.
                findViewById<TextView>(R.id.tvTitle)!!.text = "我的群聊(${mData.size})"
            }
        })
    }

    override fun initListener() {
        findViewById<View>(R.id.ivBack)!!.setOnClickListener { finish() }
    }
}
