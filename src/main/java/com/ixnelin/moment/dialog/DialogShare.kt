/*
 * Share sheet with five target rows. Each row passes its own view to the inherited onClickListener
 * and then dismisses, so the listener picks the platform by which view it receives.
 */
package com.ixnelin.moment.dialog

import android.content.Context

import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog
import kotlinx.android.synthetic.main.dialog_share.*

class DialogShare(context: Context) : BaseDialog(context, R.style.FullDialogTheme) {
    override fun initView() {
        linearWeChat.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        linearMoment.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        linearQQ.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        linearQZone.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        linearWeiBo.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        // Cancel bypasses the listener, so callers get no event when the sheet is closed this way.
        tvCancel.setOnClickListener { dismiss() }
        initSystem()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_share
    }
}
