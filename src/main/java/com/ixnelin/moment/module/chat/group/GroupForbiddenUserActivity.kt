/*
 * Lists the members muted in a group and lets the user lift a mute from each row. initData reads
 * the group id from the "gid" extra, binds an adapter over mData and requests the muted list for
 * that group. The response callback appends the list to mData and switches the MultipleLayout
 * between content and empty states. Tapping a row's unmute label opens a confirm dialog, and on
 * confirm cancelForbidden calls setUserForbidden and, on code 200, removes that row locally
 * instead of reloading. groupId must be read before any request, because it goes into the request
 * path and is force-unwrapped in cancelForbidden.
 */
package com.ixnelin.moment.module.chat.group

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.net.ResultCallback
import app.net.toMessage
import app.ui.dialog.DeleteFriendsDialog
import app.util.ChatHelper
import app.util2.Utils
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.entity.user.ForbiddenListData
import com.ixnelin.moment.module.chat.setUserForbidden
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout

/*
 * 群组禁言管理
 */
class GroupForbiddenUserActivity : BaseAct() {

    /**
     * This is the same list instance the adapter is built on, so changes here appear only after
     * notifyDataSetChanged.
     */
    private val mData: ArrayList<ExtUserBean> by lazy { ArrayList() }
    private lateinit var adapter: BaseHeaderQuickAdapter<ExtUserBean>
    private var groupId: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_forbidden
    }

    override fun initData() {
        groupId = intent.getStringExtra("gid")
        adapter = object : BaseHeaderQuickAdapter<ExtUserBean>(this, R.layout.item_contact, mData) {
            override fun convert(holder: SparseViewHolder?, bean: ExtUserBean?) {
                com.bumptech.glide.Glide.with(this@GroupForbiddenUserActivity).asBitmap()
                    .load(ChatHelper.replaceCdnHosts(bean!!.avatar))
                    .apply(
                        com.bumptech.glide.request.RequestOptions().centerCrop().error(R.mipmap.icon_default_avatar)
                            .placeholder(R.mipmap.icon_default_avatar)
                    ).into(holder!!.getImageView(R.id.ivAvatar))
                // The unmute label is set visible explicitly on every bind rather than relying on
                // the layout's default.
                holder.getView(R.id.tvUnForbidden).visibility = View.VISIBLE
                holder.getTextView(R.id.tvName).text = bean.nickname
                holder.getView(R.id.tvUnForbidden).setOnClickListener {
                    val dialog = DeleteFriendsDialog(this@GroupForbiddenUserActivity)
                    dialog.setTexts(getString(R.string.string_confirm_unForbidden), getString(R.string.string_confirm))
                    dialog.setClickListener {
                        // The bean captured by this row's lambda is the one passed on and later
                        // removed from mData, so each dialog acts on the row it was opened from.
                        cancelForbidden(bean)
                    }
                    dialog.show()
                }
            }
        }
        findViewById<RecyclerView>(R.id.mRecyclerView)!!.adapter = adapter
        // Runs after the adapter is attached, so the callback can notify it directly.
        loadForbiddenUsers(0)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener {
            finish()
        }
        findViewById<MultipleLayout>(R.id.mTransLayout)!!.findViewById<View>(R.id.tvRetry)!!.setOnClickListener {
            // mData is not cleared before this reload, so the returned list is appended to
            // whatever entries are already present.
            loadForbiddenUsers(0)
        }
    }

    override fun initView() {
        initStatusBar(true)
        findViewById<RecyclerView>(R.id.mRecyclerView)!!.layoutManager = LinearLayoutManager(this)
        findViewById<ConstraintLayout>(R.id.constraintTop)!!.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorDividing))
    }

    /*
     * 取消群禁言
     */
    private fun cancelForbidden(bean: ExtUserBean) {
        findViewById<MultipleLayout>(R.id.mTransLayout)!!.showProgress()
        // Whatever the code, the callback restores the content view and shows msg; the list
        // changes only when code is 200.
        setUserForbidden(groupId!!, bean.uid, 0) { msg, code ->
            findViewById<MultipleLayout>(R.id.mTransLayout)!!.showContent()
            showToast(msg)
            if (code == 200) {
                // Removing locally avoids a refetch; if the last entry was removed, the empty
                // state replaces the content.
                mData.remove(bean)
                adapter.notifyDataSetChanged()
                if (mData.isEmpty()) findViewById<MultipleLayout>(R.id.mTransLayout)!!.showEmpty()
            }
        }
    }

    /*
     * 获取群内禁言用户集合
     */
    private fun loadForbiddenUsers(page: Int) {
        // If groupId is null, the Kotlin string template puts the text "null" into the path.
        OkClientHelper.get(this@GroupForbiddenUserActivity, "get_forbidden_users/$groupId", ForbiddenListData::class.java, object : ResultCallback {

            override fun onSuccess(model: Any?) {
                showToast(model.toMessage())
                // The offline state is shown only when the network check fails; otherwise only the
                // toast appears.
                if (Utils.isNetworkAvailable(this@GroupForbiddenUserActivity).not())
                    findViewById<MultipleLayout>(R.id.mTransLayout)!!.showOffline()
            }

            @SuppressLint("SetTextI18n")
            override fun onFailure(model: Any?) {
                // This cast throws ClassCastException if the callback delivers any other type.
                model as ForbiddenListData
                if (model.code == 200) {
                    // A null data leaves mData unchanged, so the state chosen below then depends
                    // only on entries already held.
                    model.data?.let {
                        mData.addAll(it.list)
                        adapter.notifyDataSetChanged()
                    }
                } else {
                    showToast(model.msg)
                }
                // For example, three users loaded gives the content view, while zero users gives
                // the empty view.
                if (mData.isEmpty()) findViewById<MultipleLayout>(R.id.mTransLayout)!!.showEmpty() else findViewById<MultipleLayout>(R.id.mTransLayout)!!.showContent()
            }
        })
    }
}
