/*
 * Lists fans using the same item_attention row layout as the attention list, adapted per row. The
 * WeChat block, user name and status are hidden, and tvFansName is shown. initView sets a vertical
 * LinearLayoutManager, then initData fills mData and attaches the adapter. A tap on tvAttention
 * opens the same confirmation dialog.
 */
package com.ixnelin.moment.module.user.userInfo.attention

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.BaseLazyFragment
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.ui.dialog.DeleteFriendsDialog
import com.ixnelin.moment.R

class FragUserFans : BaseLazyFragment() {


    private val mData by lazy { arrayListOf<String>() }
    /**
     * Created in initData and set on mRecycler there.
     */
    private lateinit var adapter: BaseHeaderQuickAdapter<String>

    override fun getLayoutId(): Int = R.layout.frag_recycler

    override fun initData() {
        // Four empty placeholder rows
        mData.add("")
        mData.add("")
        mData.add("")
        mData.add("")
        adapter = object : BaseHeaderQuickAdapter<String>(activity, R.layout.item_attention, mData) {
            override fun convert(helper: SparseViewHolder, item: String?) {
                // Visibility is set explicitly on each bind, so rows recycled by the RecyclerView
                // always show the fan variant of the shared layout.
                helper.getView(R.id.linearWeChat).visibility=View.GONE
                helper.getView(R.id.tvUserName).visibility=View.GONE
                helper.getView(R.id.tvFansName).visibility=View.VISIBLE
                helper.getView(R.id.tvStatus).visibility=View.GONE
                helper.getView(R.id.tvAttention).setOnClickListener { showCancelDialog(it) }
            }

            private fun showCancelDialog(view: View) {
                // activity!! throws if the fragment has been detached by the time the row is
                // tapped.
                val dialog = DeleteFriendsDialog(this@FragUserFans.activity!!)
                val string = getString(R.string.string_confirm)
                dialog.setTexts("确定取消对该主播的关注？", string)
                dialog.setClickListener { onDialogConfirm(it) }
                dialog.show()
            }

            private fun onDialogConfirm(view: View) {
            }
        }
        requireView().findViewById<RecyclerView>(R.id.mRecycler)!!.adapter = adapter
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.mRecycler)!!.layoutManager =
            LinearLayoutManager(activity)
    }

    override fun initListener() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
