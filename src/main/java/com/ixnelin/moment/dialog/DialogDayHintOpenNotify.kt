/*
 * Asks the user to turn on notifications. Showing the dialog saves today's date under a key
 * suffixed with App.uid, and both buttons save the "don't remind" toggle. Only confirm forwards
 * the click to onClickListener.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseDialog
import app.util2.PrefsUtils
import com.ixnelin.moment.utils.TimeTools
import kotlinx.android.synthetic.main.dialog_day_hint_open_notify.*

class DialogDayHintOpenNotify(context: Context) :
    BaseDialog(context, R.style.CenterDialog) {

    override fun initView() {
        // With back press and outside touch disabled, the dialog closes only through a button, and
        // each button saves the ignore flag.
        setCancelable(false)
        // 记录本次请求通知权限的日期
        PrefsUtils.putString(context, "isRequestNotification${App.uid}", TimeTools.getYMD(System.currentTimeMillis()))
        linearIgnore.setOnClickListener {
            // The selection state of linearIgnore serves as the checkbox value that both buttons
            // read.
            it.isSelected = !it.isSelected
        }
        tvCancel.setOnClickListener {
            // 设置不再提示
            PrefsUtils.putBoolean(context, "ignoreNotification${App.uid}", linearIgnore.isSelected)
            dismiss()
        }
        tvCommit.setOnClickListener {
            // 设置不再提示
            PrefsUtils.putBoolean(context, "ignoreNotification${App.uid}", linearIgnore.isSelected)
            onClickListener?.onClick(it)
            dismiss()
        }
        fillWidth()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_day_hint_open_notify
    }
}
