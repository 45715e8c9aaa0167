/*
 * Shows a full-width bottom dialog with a wheel of text values from setValues, and on confirm
 * reports the chosen index and text. The values are applied only in initView and only when the
 * list is not empty. Both setters return the dialog for chaining.
 */
package app.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import app.common.ui.BaseDialog
import com.ixnelin.moment.R
import com.ixnelin.moment.widget.NumberPickerView

/**
 * 数字选择对话框
 */
class NumberPickerDialog(context: Context) : BaseDialog(context, R.style.FullDialogTheme) {

    var values:List<String>? = null//内容值
    var listener: OnValueSelectedListener? = null//监听

    interface OnValueSelectedListener {
        fun onValueSelected(value:Int,text:String)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_wheel
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener(this@NumberPickerDialog::onCancelClick)
        findViewById<TextView>(R.id.tvConfirm)!!.setOnClickListener(this@NumberPickerDialog::onConfirmClick)

        // A null or empty list leaves the picker with its own values.
        values?.let {
            if (it.isNotEmpty()) {
                val picker = findViewById<NumberPickerView>(R.id.numberPicker)
                picker!!.setDisplayedValues(it.toTypedArray(), 0, true)
            }
        }

        setBottomFullWidth()
    }

    fun onCancelClick(view: View) {
        dismiss()
    }

    fun onConfirmClick(view: View) {
        // getOrNull turns an index outside values, or a null list, into an empty string instead of
        // throwing.
        listener?.onValueSelected(findViewById<NumberPickerView>(R.id.numberPicker)!!.value
        , values?.getOrNull(findViewById<NumberPickerView>(R.id.numberPicker)!!.value) ?: "")

        dismiss()
    }

    fun setValues(values: List<String>?): NumberPickerDialog {
        this.values = values

        return this
    }

    fun setOnValueSelectedListener(listener: OnValueSelectedListener): NumberPickerDialog {
        this.listener = listener

        return this
    }

}
