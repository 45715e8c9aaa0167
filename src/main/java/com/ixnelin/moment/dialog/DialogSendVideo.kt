/*
 * Asks the user to confirm sending a video of a given size, and setTitle stores the size text
 * shown after the label. Cancel and commit both pass the tapped view to the inherited listener
 * before dismissing, so the caller tells them apart by view.
 */
package com.ixnelin.moment.dialog

import android.content.Context

import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog
import kotlinx.android.synthetic.main.dialog_send_video.*

class DialogSendVideo(context: Context) : BaseDialog(context) {
    private var title: String? = null
    override fun initView() {
        tvSize.text = "视频大小:$title"
        tvCancel.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        tvCommit.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        fillWidth()
    }

    fun setTitle(size: String): DialogSendVideo {
        this.title = size
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_send_video
    }
}
