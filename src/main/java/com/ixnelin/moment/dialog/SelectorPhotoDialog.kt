/*
 * Offers a choice between camera and photo. Either tap passes the tapped view to the inherited
 * listener, if one is set, and then dismisses the dialog, so the receiver tells the choices apart
 * by view id. Cancel only dismisses.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog

class SelectorPhotoDialog(context: Context) :
    BaseDialog(context, R.style.FullDialogTheme) {
    override fun initView() {
        findViewById<TextView>(R.id.tvCamera)!!.setOnClickListener { v: View ->
            onClickListener?.onClick(v)
            this.dismiss()
        }
        findViewById<TextView>(R.id.tvPhoto)!!.setOnClickListener { v: View ->
            onClickListener?.onClick(v)
            this.dismiss()
        }
        findViewById<TextView>(R.id.tv_Cancel)!!.setOnClickListener {
            dismiss()
        }

        initSystem()
    }

    override fun getLayoutId(): Int = R.layout.dialog_selector_photo
}
