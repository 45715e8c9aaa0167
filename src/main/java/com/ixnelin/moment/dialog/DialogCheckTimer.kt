/*
 * Lets the user pick an auto-lock interval, in seconds, from eight picker positions and saves it
 * per user. initView reads the stored value under a key suffixed with App.uid and turns it into a
 * picker index with getAutoTime. On confirm, getTime turns the index back into seconds, which are
 * saved and also assigned to App.lastActiveTime; the click is then forwarded to onClickListener
 * and the dialog dismisses. The two mapping functions must stay in step.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseDialog
import app.util2.PrefsUtils
import kotlinx.android.synthetic.main.dialog_check_timer.*

class DialogCheckTimer(context: Context) :
    BaseDialog(context, R.style.FullDialogTheme) {

    override fun initView() {
        numberPicker.minValue = 0
        numberPicker.maxValue = 7
        // A stored value outside the table, including the default 0, shows position 0.
        numberPicker.value =
            getAutoTime(PrefsUtils.getLong2(context, "autoLockTime${App.uid}", 0L))

        tvCancel.setOnClickListener {
            dismiss()
        }
        tvCommit.setOnClickListener {
            // 设置自动锁屏时间
            PrefsUtils.putLong2(context, "autoLockTime${App.uid}", getTime(numberPicker.value))
            // Receives the same seconds value that was just saved.
            App.lastActiveTime = getTime(numberPicker.value)
            onClickListener?.onClick(it)
            dismiss()
        }
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        initSystem()
    }

    private fun getAutoTime(time: Long): Int {
        // For example, 1800 maps to 4; any unmatched value, such as 60, maps to 0.
        return when (time) {
            300L -> 1
            600L -> 2
            900L -> 3
            1800L -> 4
            3600L -> 5
            3600L * 5 -> 6
            3600L * 12 -> 7
            else -> 0
        }
    }

    private fun getTime(index: Int): Long {
        // Index 0 and any out-of-range index give 60, and getAutoTime(60) returns 0, so the round
        // trip holds; for example, 4 gives 1800.
        return when (index) {
            1 -> 60 * 5L
            2 -> 60 * 10L
            3 -> 60 * 15L
            4 -> 60 * 30L
            5 -> 60 * 60L
            6 -> 60 * 60 * 5L
            7 -> 60 * 60 * 12L
            else -> 60L
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_check_timer
    }
}
