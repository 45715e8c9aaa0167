/*
 * Lists followed users in a vertical RecyclerView built from item_attention rows. initView
 * attaches a LinearLayoutManager, and initData builds the adapter over mData and sets it on
 * mRecycler. Tapping a row's tvAttention opens a confirmation dialog asking whether to stop
 * following that streamer.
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

class FragUserAttention : BaseLazyFragment() {

    private val mData by lazy { arrayListOf<String>() }
    /**
     * Assigned in initData; reading it earlier throws UninitializedPropertyAccessException.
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
                // The listener is set again on every bind, so recycled rows keep a working
                // listener.
                helper.getView(R.id.tvAttention).setOnClickListener { showCancelDialog(it) }
            }

            private fun showCancelDialog(view: View) {
                // activity!! throws if the fragment is no longer attached when the tap arrives.
                val dialog = DeleteFriendsDialog(this@FragUserAttention.activity!!)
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
