/*
 * Shows a non-cancellable confirmation whose title comes from either a plain string or a formatted
 * resource. If both are set, title wins over lightTitle. lightTitle is inserted into
 * string_transfer_group and the result is rendered as HTML. Confirm forwards the click to
 * onClickListener, and cancel only dismisses.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import android.text.Html
import android.text.TextUtils
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog
import kotlinx.android.synthetic.main.dialog_exit_login.*

class DialogExit(context: Context) :
    BaseDialog(context, R.style.CenterDialog) {

    private var title: String? = null
    private var btnTitle: String? = null
    private var lightTitle: String? = null

    override fun initView() {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.text = title
        } else if (!TextUtils.isEmpty(lightTitle)) {
            // The formatted resource string is parsed as HTML, so markup in it shows as styled
            // text.
            tvTitle.text = Html.fromHtml(
                String.format(
                    context.resources.getString(R.string.string_transfer_group),
                    lightTitle
                )
            )
        }
        if (!TextUtils.isEmpty(btnTitle)) {
            tvConfirm.text = btnTitle
        }

        // Back press and outside touches don't close it, so the user must pick a button.
        setCancelable(false)
        tvCancel.setOnClickListener {
            dismiss()
        }
        tvConfirm.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        fillWidth()
    }


    // A null btnTitle, the default, keeps the layout's confirm text.
    fun setMsgTitle(title: String, btnTitle: String? = null): DialogExit {
        this.title = title
        this.btnTitle = btnTitle
        return this
    }

    fun setLightTitle(lightTitle: String): DialogExit {
        this.lightTitle = lightTitle
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_exit_login
    }
}
