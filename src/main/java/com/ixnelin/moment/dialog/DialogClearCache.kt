/*
 * Asks the user to confirm clearing the cache. Cancel only dismisses, while confirm passes the
 * click to onClickListener before dismissing, so the caller decides what happens.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog
import kotlinx.android.synthetic.main.dialog_clean_cache.*

class DialogClearCache(context: Context) :
    BaseDialog(context, R.style.CenterDialog) {

    override fun initView() {
        tvCancel.setOnClickListener {
            dismiss()
        }
        tvCommit.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        fillWidth()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_clean_cache
    }
}
