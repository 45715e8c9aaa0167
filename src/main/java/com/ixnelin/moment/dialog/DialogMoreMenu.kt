/*
 * Shows a popup menu of three rows. Each row forwards the tapped view to the same inherited
 * onClickListener, which must tell the rows apart by view id, and then closes the menu. Because
 * dismiss also calls the listener with null, a row tap gives two callbacks: first the view, then
 * null.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.LinearLayout
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog
import app.util2.Utils

class DialogMoreMenu(context: Context) : BaseDialog(context, R.style.CenterAnimDialog) {
    override fun initView() {
        findViewById<LinearLayout>(R.id.linearAddTeam)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        findViewById<LinearLayout>(R.id.linearAddFriends)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        findViewById<LinearLayout>(R.id.linearScan)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }

        window!!.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_more_menu
    }

    fun setLocation(y: Int):DialogMoreMenu{
        val window = window
        val wlp = window!!.attributes
        window.setBackgroundDrawable(ColorDrawable(0))
        window.setGravity(Gravity.LEFT or Gravity.TOP)
        var x = Utils.getScreenWidth(context)
        // The left edge sits 152dp in from the right screen edge, which leaves room for a wider
        // menu than the 110dp live popups.
        wlp.x = (x - Utils.dpToPx(context, 152f) + 0.5f).toInt()
        wlp.y = y
        window.attributes = wlp
        return this
    }

    override fun dismiss() {
        // The listener's null callback comes only after the superclass dismiss has run.
        super.dismiss()
        // Notify the listener with a null view when the menu closes
        onClickListener?.onClick(null)
    }
}
