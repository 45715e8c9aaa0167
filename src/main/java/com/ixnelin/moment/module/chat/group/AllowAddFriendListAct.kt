/*
 * Lists the users a group currently allows to add friends and lets the viewer revoke each one.
 * initView reads the "gid" extra, builds the row adapter over the shared `list` and starts the
 * first load. initListener must run after initView, because it uses the lateinit adapter.
 * loadAllowList appends server results to `list` and moves the MultipleLayout between its loading,
 * content, empty and error states. disallowAddFriend posts a revoke request and drops the row on
 * success. The adapter, the row click handler and both requests all read or change the same
 * `list`.
 */
package com.ixnelin.moment.module.chat.group

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.entity.user.FriendsRequestData
import com.ixnelin.moment.module.contact.UserDetailsActivity
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.util.ChatHelper
import app.net.DataConverter
import app.net.ResultCallback
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util2.Utils
import app.util2.TimeUtils
import okhttp3.FormBody

class AllowAddFriendListAct : BaseAct() {

    private var groupId: String? = null
    private lateinit var adapter: BaseHeaderQuickAdapter<ExtUserBean>

    /**
     * Backing list handed to the adapter. Requests change it in place with addAll and remove, so
     * the adapter's reference stays valid and notifyDataSetChanged is enough to refresh.
     */
    private val list: ArrayList<ExtUserBean> by lazy { ArrayList() }


    override fun getLayoutId(): Int {
        return R.layout.activity_forbidden
    }

    override fun initTitle() {
        initStatusBar(true)
        findViewById<TextView>(R.id.tvTitle)!!.text =
            getString(R.string.string_allow_add_permission_list)
    }

    override fun initView() {
        groupId = intent.getStringExtra("gid")
        adapter = object : BaseHeaderQuickAdapter<ExtUserBean>(
            this,
            R.layout.item_allow_add_friend, list
        ) {
            // Binds one row. The avatar URL goes through ChatHelper.replaceCdnHosts, and the
            // default avatar image is used both while loading and on error. The subtitle and
            // indicator both depend on whether state equals "online".
            override fun convert(viewHolder: SparseViewHolder?, bean: ExtUserBean?) {
                Glide.with(this@AllowAddFriendListAct)
                    .asBitmap()
                    .load(ChatHelper.replaceCdnHosts(bean!!.avatar))
                    .apply(
                        RequestOptions().centerCrop()
                            .error(R.mipmap.icon_default_avatar)
                            .placeholder(R.mipmap.icon_default_avatar)
                    )
                    .into(viewHolder!!.getImageView(R.id.ivAvatar))
                viewHolder.getTextView(R.id.tvName).text = bean.nickname
                // The selected state marks a user who is not online, so an "online" user gets
                // isSelected false.
                viewHolder.getView(R.id.viewOnline).isSelected = !(bean.state == "online")
                viewHolder.getView(R.id.viewOnline).visibility = View.VISIBLE
                viewHolder.getTextView(R.id.tvOriginalName).visibility = View.VISIBLE
                viewHolder.getTextView(R.id.tvOriginalName).text = if (bean.state == "online") {
                    "在线"
                } else {
                    // Elapsed offline time in seconds, since logout_timestamp is compared with the
                    // current time divided by 1000. For example, now = 1,000,100 s and
                    // logout_timestamp = 1,000,000 gives 100.
                    TimeUtils.formatOnlineStatus(
                        (System.currentTimeMillis() / 1000) - bean.logout_timestamp
                    )
                }
                // The listener is set again on every bind, so a recycled row always revokes the
                // bean it currently shows.
                viewHolder.getView(R.id.tvUnBind).setOnClickListener {
                    disallowAddFriend(bean)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler)!!.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler)!!.adapter = adapter
        findViewById<MultipleLayout>(R.id.multipleLayout)!!.findViewById<TextView>(R.id.tvEmptyHint)!!
            .text = "暂无可添加用户"
        loadAllowList(0)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener { finish() }
        // Opens UserDetailsActivity with the tapped entry's uid as the "uid" extra, taking the
        // entry from `list` by the adapter position.
        adapter.setOnItemClickListener { _, position ->
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                this@AllowAddFriendListAct,
                UserDetailsActivity::class.java,
                arrayOf("uid" to list[position].uid)
            )
        }
    }


    /**
     * Shows loading, then GETs the allow list with groupId in the query string. Results are
     * appended and never replace existing entries.
     */
    fun loadAllowList(mode: Int) {
        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showLoading()
        OkClientHelper.get(
            this, "group/get_allow_friend_list?gid=" + groupId, FriendsRequestData::class.java,
            object : ResultCallback {
                override fun onFailure(obj: Any?) {
                    showToast(DataConverter.convert(obj))
                    // The error layout is shown only when there is no network; other failures show
                    // a toast and leave the content or empty view.
                    if (!Utils.isNetworkAvailable(this@AllowAddFriendListAct)) {
                        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showError()
                    } else if (list.isEmpty()) {
                        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showEmpty()
                    } else {
                        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                    }
                }

                override fun onSuccess(obj: Any?) {
                    val data = obj as FriendsRequestData
                    // A non-200 code or null data leaves the list unchanged, but the checks below
                    // still clear the loading state to either empty or content.
                    if (data.code == 200 && data.data != null) {
                        list.addAll(data.data)
                        adapter.notifyDataSetChanged()
                    }
                    if (list.isEmpty()) {
                        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showEmpty()
                    } else {
                        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                    }
                }
            })
    }

    /**
     * Posts the user's uid as "id" together with the group id. Failure only restores the content
     * view, with no message and the list unchanged.
     */
    fun disallowAddFriend(bean: ExtUserBean) {
        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showLoading()
        OkClientHelper.post(
            this,
            "group/allow_add_friend_off",
            FormBody.Builder()
                .add("id", bean.uid)
                .add("gid", "" + groupId)
                .build(),
            BaseResData::class.java,
            object : ResultCallback {
                override fun onFailure(obj: Any?) {
                    findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                }

                override fun onSuccess(obj: Any?) {
                    findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                    val data = obj as BaseResData
                    if (data.code == 200) {
                        // Removes the first element equal to the bound bean. When that was the
                        // last entry, the empty state replaces the content view.
                        list.remove(bean)
                        adapter.notifyDataSetChanged()
                        if (list.isEmpty()) {
                            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showEmpty()
                        }
                    }
                }
            }
        )

    }


}
