/*
 * Shows a message with a single button that only dismisses. setMsg supplies the title and button
 * text, which initView applies when they are non-empty. The dialog uses BaseDialog's constructor
 * without a style.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import android.text.TextUtils
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog
import kotlinx.android.synthetic.main.dialog_empty_search_user.*

class DialogEmptyUser(context: Context) :
    BaseDialog(context) {

    private var title: String? = null
    private var btnTitle: String? = null

    override fun initView() {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.text = title
        }
        if (!TextUtils.isEmpty(btnTitle)) {
            tvDismiss.text = btnTitle
        }

        // Unlike the other dialogs, this button never calls onClickListener.
        tvDismiss.setOnClickListener {
            dismiss()
        }
    }

    fun setMsg(title: String, btnTitle: String): DialogEmptyUser {
        this.title = title
        this.btnTitle = btnTitle
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_empty_search_user
    }
}
