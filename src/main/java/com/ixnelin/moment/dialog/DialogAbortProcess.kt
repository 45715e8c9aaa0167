/*
 * Shows a confirmation dialog that cannot be dismissed with the back key and warns that refusing
 * storage or phone permission closes the app. One button only closes the dialog, and the other
 * ends the app's own process. The window gets a transparent background and is stretched to the
 * display width.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Process
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog

class DialogAbortProcess(context: Context) : BaseDialog(context) {
    override fun initView() {
        //不支持返回键dismiss
        setCancelable(false)

        findViewById<TextView>(R.id.tv_content)!!.text = "不开启存储权限或手机权限将会\n关闭App，确定不开启吗?"
        // The labels cross the ids: tv_Commit shows the cancel text and only dismisses, while
        // tv_Cancel shows the confirm text and ends the process.
        findViewById<TextView>(R.id.tv_Commit)!!.text = "取消"
        findViewById<TextView>(R.id.tv_Cancel)!!.text = "确定"

        findViewById<TextView>(R.id.tv_Commit)!!.setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.tv_Cancel)!!.setOnClickListener {
            // Kills the current process at once, so the app closes without any normal activity
            // teardown.
            Process.killProcess(Process.myPid())
        }
        window!!.run {
            setBackgroundDrawable(ColorDrawable(0))
            val windowManager = this.windowManager
            val display = windowManager.defaultDisplay
            val lp = attributes
            // Display width in pixels, so the dialog spans the full screen width.
            lp.width = display.width //设置宽度
            attributes = lp
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_hint_change_set
    }
}
