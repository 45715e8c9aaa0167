/*
 * Shows a positioned popup listing LiveTypeBean names and passes the tapped entry's type string to
 * an OnItemSelectedListener before closing. The builder-style setters return the dialog for
 * chaining. The adapter receives mData when initView creates it, so setData has to come before
 * that.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog
import com.ixnelin.moment.core.adapter.BaseAdapterHelper
import com.ixnelin.moment.core.adapter.BaseQuickAdapter
import com.ixnelin.moment.core.adapter.QuickAdapter
import com.ixnelin.moment.entity.live.LiveTypeData
import app.util2.Utils

/**
 * Marked deprecated with the message "unused", so the compiler warns at every use.
 */
@Deprecated("unused")
class DialogLiveSelector(context: Context) : BaseDialog(context) {
    private var itemListener: OnItemSelectedListener? = null
    private var mData: ArrayList<LiveTypeData.LiveTypeBean>? = null
    private lateinit var adapter: QuickAdapter<LiveTypeData.LiveTypeBean>

    override fun initView() {
        findViewById<RecyclerView>(R.id.recyclerType).layoutManager = LinearLayoutManager(context)
        adapter = object : QuickAdapter<LiveTypeData.LiveTypeBean>(context, R.layout.item_live_type_name, mData) {
            override fun convert(helper: BaseAdapterHelper, item: LiveTypeData.LiveTypeBean) {
                helper.getTextView(R.id.tvName).text = item.name
            }
        }
        findViewById<RecyclerView>(R.id.recyclerType).adapter = adapter
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(view: View, i: Int) {
                // A null type means no callback fires, though the dialog is dismissed in either
                // case.
                mData?.get(i)?.type?.let { itemListener?.onItemSelected(it) }
                dismiss()
            }
        })

    }

    interface OnItemSelectedListener {
        fun onItemSelected(type: String)
    }

    fun setOnItemClick(listener: OnItemSelectedListener): DialogLiveSelector {
        this.itemListener = listener
        return this
    }

    fun setData(data: ArrayList<LiveTypeData.LiveTypeBean>): DialogLiveSelector {
        this.mData = data
        return this
    }

    fun setLocation(y: Int): DialogLiveSelector {
        val window = window
        val wlp = window!!.attributes
        window.setBackgroundDrawable(ColorDrawable(0))
        window.setGravity(Gravity.LEFT or Gravity.TOP)
        var x = Utils.getScreenWidth(context)
        // Places the left edge 110dp in from the right screen edge, measured from the top-left
        // under LEFT|TOP gravity. Adding 0.5f before truncating rounds a positive result to the
        // nearest pixel.
        wlp.x = (x - Utils.dpToPx(context, 110f) + 0.5f).toInt()
        wlp.y = y
        window.attributes = wlp
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_live_selector
    }
}
