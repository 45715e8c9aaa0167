/*
 * Shows a positioned popup listing LiveTimeData dates and sends the tapped row's position and date
 * to an OnTimeClickListener, then closes. The setters return the dialog so calls can be chained.
 * initView builds the adapter from whatever mData holds at that moment, so setData needs to run
 * before that.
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
import com.ixnelin.moment.entity.live.LiveTimeData
import app.util2.Utils

class DialogLiveDate(context: Context) : BaseDialog(context, R.style.CenterAnimDialog) {
    private var listener: OnTimeClickListener? = null
    private var mData: ArrayList<LiveTimeData>? = null
    private lateinit var adapter: QuickAdapter<LiveTimeData>

    override fun initView() {
        findViewById<RecyclerView>(R.id.recyclerDate)!!.layoutManager = LinearLayoutManager(context)
        adapter = object : QuickAdapter<LiveTimeData>(context, R.layout.item_live_date, mData) {
            override fun convert(helper: BaseAdapterHelper, item: LiveTimeData) {
                helper.getTextView(R.id.tvTime).text = item.date
                // Rows whose date equals "今天" hide the alarm icon, and every other row shows it.
                helper.getView(R.id.ivAlarm).visibility = if (item.date == "今天") View.GONE else View.VISIBLE
                try {
                    // Hide the divider on the last item
                    if (helper.itemView.tag as Int == ((mData?.size ?: 0) - 1)) {
                        helper.getView(R.id.viewLine).visibility = View.GONE
                    } else {
                        helper.getView(R.id.viewLine).visibility = View.VISIBLE
                    }
                }catch (e: Exception){}
            }

        }

        findViewById<RecyclerView>(R.id.recyclerDate)!!.adapter = adapter
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(view: View, i: Int) {
                // A null date skips the callback, but the dialog still closes.
                mData?.get(i)?.date?.let { listener?.onItemClick(i, it) }
                dismiss()
            }
        })

    }

    interface OnTimeClickListener {
        fun onItemClick(position: Int, time: String)
    }

    fun setOnItemClickListener(listener: OnTimeClickListener): DialogLiveDate {
        this.listener = listener
        return this
    }

    fun setData(arrayList: ArrayList<LiveTimeData>): DialogLiveDate {
        mData = arrayList
        return this
    }

    fun setLocation(y: Int): DialogLiveDate {
        val window = window
        val wlp = window!!.attributes
        window.setBackgroundDrawable(ColorDrawable(0))
        window.setGravity(Gravity.LEFT or Gravity.TOP)
        var x = Utils.getScreenWidth(context)
        // Under LEFT|TOP gravity, x and y are offsets from the top-left corner. For example, with
        // a 1080px-wide screen and 110dp equal to 330px, x is 1080 - 330 + 0.5 = 750.5, which
        // truncates to 750.
        wlp.x = (x - Utils.dpToPx(context, 110f) + 0.5f).toInt()
        wlp.y = y
        window.attributes = wlp
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_live_date
    }
}
