/*
 * Confirms a deletion. setTitle can replace the title and the delete button text, and null or
 * empty strings keep the layout's text. Delete forwards the click to onClickListener and
 * dismisses, while cancel only dismisses.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import android.text.TextUtils
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog
import kotlinx.android.synthetic.main.dialog_delete_friends.*

class DialogDeleteFriends(context: Context) :
    BaseDialog(context, R.style.CenterDialog) {

    private var title: String? = null
    private var btn1: String? = null

    override fun initView() {
        // TextUtils.isEmpty treats null and "" alike, so an unset field changes nothing.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.text = title
        }
        if (!TextUtils.isEmpty(btn1)) {
            tvDelete.text = btn1
        }

        tvDelete.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        tvCancel.setOnClickListener {
            dismiss()
        }
        fillWidth()
    }


    // Values are applied only when initView runs. Returns this for chaining.
    fun setTitle(title: String, btn1: String): DialogDeleteFriends {
        this.title = title
        this.btn1 = btn1
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_delete_friends
    }
}
