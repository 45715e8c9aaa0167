/*
 * Shows a confirm/cancel dialog with an optional title, which is set through setTitle before
 * initView runs. Confirm notifies onClickListener and then dismisses; cancel dismisses without
 * notifying.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog

class DialogGroupOperator(context: Context) :
    BaseDialog(context) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_operator_group
    }

    private var title: String? = null
    override fun initView() {
        // A null title leaves the layout's own title text in place.
        if (title != null) {
            findViewById<TextView>(R.id.tvTitle)!!.text = title
        }
        findViewById<TextView>(R.id.tvConfirm)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener { dismiss() }
        fillWidth()
    }


    fun setTitle(title: String): DialogGroupOperator {
        this.title = title
        return this
    }


}
