/*
 * Shows an action menu for a collected item whose visible buttons depend on a type string set
 * through setEditType. Every action button passes its own view to the same onClickListener and
 * then dismisses, so the caller tells actions apart by the view. Cancel only dismisses.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import android.view.View
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog
import kotlinx.android.synthetic.main.dialog_collection.*

class DialogCollection(context: Context) :
    BaseDialog(context, R.style.FullDialogTheme) {

    // The default "txt" leaves every button as the layout defines it. setEditType must be called
    // before initView runs for another type to take effect.
    private var type: String = "txt"

    override fun initView() {
        // "img" and "video" hide copy and edit and show save. "voice" and "file" hide copy, edit
        // and forward. Any other value keeps the layout defaults.
        when (type) {
            "img", "video" -> {
                tvCopy.visibility = View.GONE
                tvEdit.visibility = View.GONE
                tvSave.visibility = View.VISIBLE
            }
            "voice", "file" -> {
                tvCopy.visibility = View.GONE
                tvEdit.visibility = View.GONE
                tvForward.visibility = View.GONE
            }
        }

        tvCopy.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        tvForward.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        tvEdit.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        tvDelete.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        tvSave.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        tvCancel.setOnClickListener {
            dismiss()
        }
        tvSend.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        initSystem()

    }

    // Returns this so the call can be chained before showing.
    fun setEditType(type: String): DialogCollection {
        this.type = type
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_collection
    }
}
