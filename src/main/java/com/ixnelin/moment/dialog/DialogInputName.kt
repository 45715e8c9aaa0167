/*
 * Shows a non-cancelable dialog for editing a name, prefilled through setCurrentName before
 * initView runs. Confirm passes the trimmed text to the OnResultListener set by
 * setOnResultListener. Cancel notifies onClickListener instead, and both buttons dismiss.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog

class DialogInputName(context: Context) : BaseDialog(context, R.style.CenterDialog) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_input_name
    }

    private var name: String? = null
    override fun initView() {
        setCancelable(false)
        if (!TextUtils.isEmpty(name)) {
            findViewById<EditText>(R.id.etContent)!!.setText(name)
            // Puts the cursor at the end of the prefilled name.
            findViewById<EditText>(R.id.etContent)!!.setSelection(name?.length ?: 0)
        }
        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        findViewById<TextView>(R.id.tvConfirm)!!.setOnClickListener {
            // Because of the trim, "  abc " arrives as "abc" and blank input arrives as an empty
            // string; with no listener set, the text is dropped.
            resultListener?.result(findViewById<EditText>(R.id.etContent)!!.text.toString().trim())
            dismiss()
        }

        fillWidth()
    }

    private var resultListener: OnResultListener? = null

    interface OnResultListener {
        fun result(name: String)
    }

    fun setOnResultListener(listener: OnResultListener): DialogInputName {
        this.resultListener = listener
        return this
    }

    fun setCurrentName(name: String?): DialogInputName {
        this.name = name
        return this
    }


}
