/*
 * Notice dialog that cannot be cancelled, with a title that can be replaced through the chainable
 * setTitle. A null or empty title keeps the layout text.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import android.text.TextUtils

import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog
import kotlinx.android.synthetic.main.dialog_system.*

class DialogSystem(context: Context) : BaseDialog(context, R.style.CenterDialog) {
    private var title: String? = null

    override fun initView() {
        if (!TextUtils.isEmpty(title)) tvTitle.text = title
        setCancelable(false)
        // Confirm only dismisses and calls no listener, and since cancelling is disabled it is the
        // user's way to close the notice.
        tvConfirm.setOnClickListener {
            dismiss()
        }
        fillWidth()
    }

    fun setTitle(title: String): DialogSystem {
        this.title = title
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_system
    }
}
