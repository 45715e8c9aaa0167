package app.util2.overlay

import android.app.AppOpsManager
import android.content.Context
import android.os.Binder
import android.os.Build
import android.provider.Settings

/** Whether the app may draw floating windows (the call and video float windows). */
object OverlayPermissionChecker {
    @JvmStatic
    fun hasPermission(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return Settings.canDrawOverlays(context)
        // Below M the ROMs keep the switch in app-ops (OP_SYSTEM_ALERT_WINDOW = 24).
        return try {
            val ops = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val check = AppOpsManager::class.java.getMethod("checkOp", Int::class.java, Int::class.java, String::class.java)
            check.invoke(ops, 24, Binder.getCallingUid(), context.packageName) as Int == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            true
        }
    }
}
