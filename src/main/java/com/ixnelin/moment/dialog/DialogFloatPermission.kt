/*
 * Shows a non-cancelable prompt asking whether to grant the draw-over-other-apps permission so
 * live streams can be watched in a floating window. The commit button opens a system overlay
 * settings screen, or calls MiPermission.req, depending on API level and MiPermission.rom(). It
 * then saves the checkImg selection under the floatingWindowPermission preference and dismisses.
 * The cancel button saves the same preference, forwards the click to onClickListener and
 * dismisses.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.LinearLayout
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog
import app.util2.PrefsUtils
import com.ixnelin.moment.utils.floatPermission.MiPermission
import com.ixnelin.moment.utils.floatPermission.PermissionCheck
import com.ixnelin.moment.widget.CustomCheckImageView

class DialogFloatPermission(context: Context) :
    BaseDialog(context, R.style.CenterDialog) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_day_hint_open_notify
    }

    override fun initView() {
        setCancelable(false)
        var tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "是否需要悬浮窗观看直播,但是需要您授权显示在最上层的权限"
        // Tapping the row flips only its own selected state; the value saved later is read from
        // the checkImg view, not from this row.
        findViewById<LinearLayout>(R.id.linearIgnore).setOnClickListener {
            findViewById<LinearLayout>(R.id.linearIgnore).isSelected =
                !findViewById<LinearLayout>(R.id.linearIgnore).isSelected
        }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            PrefsUtils.putBoolean(
                context,
                "floatingWindowPermission",
                findViewById<CustomCheckImageView>(R.id.checkImg).isSelected
            )
            onClickListener?.onClick(it)
            dismiss()
        }

        findViewById<TextView>(R.id.tvCommit).setOnClickListener {
            // Any exception from the permission check or from starting an activity is swallowed,
            // so the preference write and dismiss below still run.
            try {
                // When PermissionCheck already reports the permission nothing is opened, but the
                // preference is still written and the dialog still dismissed.
                if (!PermissionCheck.hasPermission(context)) {
                    // From API 25 upward the standard overlay settings screen is used whatever
                    // MiPermission.rom() returns.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        // 跳转到 android.settings.action.MANAGE_OVERLAY_PERMISSION，可以设置应用的悬浮窗开关。
                        val intent1 = Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context.packageName)
                        )
                        context.startActivity(intent1)
                    } else if (MiPermission.rom()) {
                        // Reached only below API 25: API 23 and 24 still use the settings screen,
                        // and anything older falls to MiPermission.req.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            val intent1 = Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.packageName)
                            )
                            context.startActivity(intent1)
                        } else {
                            MiPermission.req(context)
                        }
                    } else {
                        // On this branch nothing is opened below API 23. This intent is the only
                        // one here that adds FLAG_ACTIVITY_NEW_TASK.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                            intent.data = Uri.parse("package:" + context.packageName)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(intent)
                        }
                    }
                }
            } catch (ignored: java.lang.Exception) {
            }


            // Written after the settings screen is launched, so it records the checkbox state
            // only, not whether permission was actually granted.
            PrefsUtils.putBoolean(
                context,
                "floatingWindowPermission",
                findViewById<CustomCheckImageView>(R.id.checkImg).isSelected
            )

            dismiss()
        }

        fillWidth()
    }
}
