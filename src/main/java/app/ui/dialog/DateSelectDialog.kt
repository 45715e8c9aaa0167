package app.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import app.common.ui.BaseDialog
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.live.LiveTimeData
import com.ixnelin.moment.widget.NumberPickerView

/**
 * Shows a full-width bottom dialog with a wheel of dates taken from LiveTimeData and reports the
 * chosen one. The picker is filled only in initView, so setDates has to be called before that
 * runs; both setters return the dialog for chaining. Confirm passes the picker value as an index
 * together with that entry's date, then dismisses.
 */
class DateSelectDialog(context: Context) : BaseDialog(context, R.style.FullDialogTheme) {

    var dates: java.util.ArrayList<LiveTimeData>? = null
    var listener: OnDateSelectedListener? = null

    interface OnDateSelectedListener {
        fun onDateSelected(position: Int, item: String)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_live_date
    }

    override fun initView() {
        // With null dates the picker keeps its own values.
        dates?.let {
            val dateArray: MutableList<String?> = mutableListOf()
            it.forEach { data ->
                dateArray.add(data.date)
            }

            findViewById<NumberPickerView>(R.id.numberPicker)!!.setDisplayedValues(dateArray.toTypedArray(), 0, true)
        }

        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener(this@DateSelectDialog::onCancelClick)
        findViewById<TextView>(R.id.tvConfirm)!!.setOnClickListener(this@DateSelectDialog::onConfirmClick)

        setBottomFullWidth()
    }

    fun onCancelClick(view: View) {
        dismiss()
    }

    fun onConfirmClick(view: View) {
        // The picker value is used directly as the index into dates, so it must stay within the
        // list; a null list or a null date gives an empty string.
        listener?.onDateSelected(
        findViewById<NumberPickerView>(R.id.numberPicker)!!.value, dates?.get(
        findViewById<NumberPickerView>(R.id.numberPicker)!!.value)?.date?:"") //回调

        dismiss()
    }

    fun setDates(dates: ArrayList<LiveTimeData>?): DateSelectDialog {
        this.dates = dates

        return this
    }

    fun setOnDateSelectedListener(listener: OnDateSelectedListener): DateSelectDialog {
        this.listener = listener

        return this
    }
}
