/*
 * Shows either the user agreement or the privacy policy as a full text taken from string
 * resources, with a matching title. One button closes it. The layout is stretched to full width.
 * setType must be called before initView runs, because the type is read only there.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog

@Deprecated("未使用")
class DialogArgument(context: Context) : BaseDialog(
    context,
    R.style.CenterDialog
) {
    private var type = 0

    override fun initView() {
        // Only 1 selects the user agreement. 0 and every other value show the privacy policy.
        if (type == 1) {

            findViewById<TextView>(R.id.tvArgument)!!.text = context.resources.getString(
                R.string.string_user_protocol
            )
            findViewById<TextView>(R.id.tvTitle)!!.text = "使用协议"
        } else {
            findViewById<TextView>(R.id.tvArgument)!!.text = context.resources.getString(
                R.string.string_privacy_policy
            )
            findViewById<TextView>(R.id.tvTitle)!!.text = "隐私政策"
        }

        findViewById<TextView>(R.id.tvDismiss)!!.setOnClickListener { dismiss() }
        fillWidth()
    }

    fun setType(type: Int): DialogArgument {
        this.type = type
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_argument
    }
}
