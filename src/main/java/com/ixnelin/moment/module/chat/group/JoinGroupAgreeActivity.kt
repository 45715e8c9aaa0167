/*
 * Shows the pending join requests for the group passed as "gid" and lets the user agree to or
 * refuse each one. loadApplyList fetches "apply_list_group/<gid>" and appends the results to
 * mData, the list that backs the adapter. Each row shows an avatar and nickname, then either
 * action buttons or a status label, chosen by the request's operation field. agreeApply and
 * refuseApply post to an endpoint keyed by the request's nid. On code 200 they change that bean's
 * operation in place, refresh the list and post a ReconnectEvent. Tapping a row opens
 * UserDetailsActivity for that user.
 */
package com.ixnelin.moment.module.chat.group

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.event.ReconnectEvent
import app.net.DataConverter
import app.net.ResultCallback
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util.ChatHelper
import com.bumptech.glide.Glide
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.entity.user.FriendsRequestData
import com.ixnelin.moment.module.contact.UserDetailsActivity
import com.ixnelin.moment.net.OkClientHelper
import kotlinx.android.synthetic.main.activity_join_group.*
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class JoinGroupAgreeActivity : BaseAct() {
    /**
     * Assigned in initData; bindListeners reads it, so it relies on initData running first, since
     * lateinit throws if accessed unassigned.
     */
    private lateinit var adapter: BaseHeaderQuickAdapter<ExtUserBean>
    private var groupId: String? = null
    /**
     * The adapter keeps this same instance, so in-place edits here show after
     * notifyDataSetChanged.
     */
    private val mData: ArrayList<ExtUserBean> by lazy { ArrayList() }

    override fun getLayoutId() = R.layout.activity_join_group

    override fun initViews() {
        initStatusBar(true)
        rv_result.layoutManager = LinearLayoutManager(this)
    }

    override fun initData() {
        groupId = intent.getStringExtra("gid")
        adapter = object : BaseHeaderQuickAdapter<ExtUserBean>(this@JoinGroupAgreeActivity, R.layout.item_join_group, mData) {
            override fun convert(helper: SparseViewHolder, bean: ExtUserBean?) {
                Glide.with(this@JoinGroupAgreeActivity)
                        .asBitmap()
                        .load(ChatHelper.replaceCdnHosts(bean!!.avatar))
                        .into(helper.getImageView(R.id.ivAvatar))
                helper.getTextView(R.id.tvName).text = bean.nickname

                // Only "not_operated" shows the button container and hides the label; any other
                // value, including null, hides the buttons and shows the label.
                helper.getView(R.id.linear_Status).visibility = if (bean.operation == "not_operated") {
                    helper.getTextView(R.id.tvStatus).visibility = View.GONE
                    View.VISIBLE
                } else {
                    helper.getTextView(R.id.tvStatus).visibility = View.VISIBLE
                    View.GONE
                }
                // An unknown or null operation gets the third label text. The "not_operated" case
                // also maps there, but that label is hidden for it.
                helper.getTextView(R.id.tvStatus).text = when (bean.operation) {
                    "agree" -> "已同意"
                    "refuse" -> "已拒绝"
                    else -> "待处理"
                }

                // Listeners are set again on every bind, so each one targets the bean currently
                // shown in that row.
                helper.getView(R.id.tvIgnore).setOnClickListener {
                    refuseApply(bean)
                }

                helper.getView(R.id.tvAgree).setOnClickListener {
                    agreeApply(bean)
                }
            }
        }
        rv_result.adapter = adapter
        loadApplyList(0)
    }

    override fun bindListeners() {
        ivBack.setOnClickListener {
            finish()
        }
        adapter.setOnItemClickListener { _ , position ->
            startActivity<UserDetailsActivity>("uid" to mData[position].uid, "type" to 1)
        }
    }

    fun refuseApply(bean: ExtUserBean) {
        multipleLayout.showLoading()
        // The request is named only by its nid in the path; the form body is empty.
        OkClientHelper.post(this, "apply_refuse_group/" + bean.nid, FormBody.Builder().build(), BaseResData::class.java, object : ResultCallback {
            override fun onSuccess(data: Any?) {
                showToast(DataConverter.toMessage(data))
                multipleLayout.showContent()
            }

            override fun onFailure(data: Any?) {
                multipleLayout.showContent()
                val resData = data as BaseResData
                if (resData.code == 200) {
                    EventBus.getDefault().post(ReconnectEvent())
                    // The row is updated locally without reloading: after the refresh it hides the
                    // buttons and shows "已拒绝".
                    bean.operation = "refuse"
                    adapter.notifyDataSetChanged()
                } else showToast(resData.msg)


            }
        })
    }

    fun agreeApply(bean: ExtUserBean) {
        multipleLayout.showLoading()
        OkClientHelper.post(this, "apply_agree_group/" + bean.nid, FormBody.Builder().build(), BaseResData::class.java, object : ResultCallback {
            override fun onSuccess(data: Any?) {
                showToast(DataConverter.toMessage(data))
                multipleLayout.showContent()
            }

            override fun onFailure(data: Any?) {
                multipleLayout.showContent()
                val resData = data as BaseResData
                if (resData.code == 200) {
                    EventBus.getDefault().post(ReconnectEvent())
                    // Same local update as refuse, so the row then reads "已同意".
                    bean.operation = "agree"
                    adapter.notifyDataSetChanged()
                } else showToast(resData.msg)

            }
        })
    }

    fun loadApplyList(page: Int) {
        OkClientHelper.get(this, "apply_list_group/" + groupId, FriendsRequestData::class.java, object : ResultCallback {
            override fun onSuccess(data: Any?) {
                multipleLayout.showContent()
            }

            override fun onFailure(data: Any?) {
                val headerData = data as FriendsRequestData

                val list = headerData.data
                if (list != null) {
                    // Entries are appended and never cleared, so each call of this method adds the
                    // fetched list again.
                    mData.addAll(list)
                    adapter.notifyDataSetChanged()
                }
                // The empty view shows when the response had a null list and nothing was loaded
                // before.
                if (mData.isEmpty()) multipleLayout.showEmpty()
                else multipleLayout.showContent()
            }
        })
    }
}
