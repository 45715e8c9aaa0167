/*
 * Shows an operation menu for one chat room user. It has a mute button and a delete button that
 * pass the clicked view to onClickListener and then dismiss, and a cancel button that only
 * dismisses. The header is built from a format resource filled with the user name and rendered as
 * HTML.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import android.text.Html
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog

class DialogChatRoomOperator(context: Context) :
    BaseDialog(context, R.style.FullDialogTheme) {
    private var userName: String? = null
    override fun initView() {
        // If setOperatorUser was not called before initView, the header keeps its text from the
        // layout.
        if (userName != null){
            val format = context.resources.getString(R.string.string_forbidden)
            // The user name replaces the placeholder in string_forbidden. The result is then
            // parsed as HTML, so markup in the resource renders as styled text.
            val format1 = String.format(format, userName)
            findViewById<TextView>(R.id.tvOperatorUser)!!.text = Html.fromHtml(format1)
        }

        findViewById<TextView>(R.id.tvForbidden)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }

        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener { dismiss() }

        findViewById<TextView>(R.id.tvDelete)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        initSystem()
    }

    /**
     * Must be called before initView, because the name is read only there.
     */
    fun setOperatorUser(userName: String): DialogChatRoomOperator {
        this.userName = userName
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_chat_room_operator
    }
}
