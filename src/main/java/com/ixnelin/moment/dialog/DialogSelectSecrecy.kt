/*
 * Option sheet with one action row whose label can be replaced through the chainable setTitle.
 * Tapping that row passes the view to the inherited onClickListener and dismisses, while cancel
 * only dismisses.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import android.text.TextUtils

import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog
import kotlinx.android.synthetic.main.dialog_selector_secrecy.*

class DialogSelectSecrecy(context: Context) : BaseDialog(context, R.style.FullDialogTheme) {
    private var title: String? = null

    override fun initView() {
        // A null or empty title keeps the layout's default label.
        if (!TextUtils.isEmpty(title)) tvGesture.text = title
        tv_Cancel.setOnClickListener {
            dismiss()
        }
        tvGesture.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        initSystem()
    }

    fun setTitle(title: String): DialogSelectSecrecy {
        this.title = title
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_selector_secrecy
    }
}
