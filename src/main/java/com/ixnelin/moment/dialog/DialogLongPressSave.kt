/*
 * Shows a full-screen save/cancel prompt. A tap on save goes to the inherited onClickListener, and
 * both buttons close the dialog.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import android.text.TextUtils
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog

class DialogLongPressSave(context: Context) : BaseDialog(context, R.style.FullDialogTheme) {
    private var title: String? = null
    override fun initView() {
        // An empty or unset title leaves the save button's layout text in place.
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.tvSave)!!.text = title
        }
        findViewById<TextView>(R.id.tvSave)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }

        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener {
            dismiss()
        }
        initSystem()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_long_press_save
    }

    /**
     * The title is only read in initView, so it must be set before that runs.
     */
    fun setTitle(title: String):DialogLongPressSave{
        this.title = title
        return this
    }
}
