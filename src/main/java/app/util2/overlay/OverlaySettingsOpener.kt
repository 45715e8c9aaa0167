package app.util2.overlay

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.util2.RomUtils

/**
 * Before Android M the floating-window switch lives in the phone maker's own security app
 * (MIUI, EMUI, Flyme, ...). needsCustomSettings / isCustomRom / isSupported tell whether this
 * phone has one; openSettings / open show it, or the app's details page elsewhere.
 */
object OverlaySettingsOpener {
    @JvmStatic
    fun needsCustomSettings() = RomUtils.isMiui() || RomUtils.isEmui() || RomUtils.isFlyme() ||
            RomUtils.isVivo() || RomUtils.isOppo()

    @JvmStatic
    fun isCustomRom() = needsCustomSettings()

    @JvmStatic
    fun isSupported() = needsCustomSettings()

    @JvmStatic
    fun open(context: Context) = openSettings(context)

    @JvmStatic
    fun openSettings(context: Context) {
        val pkg = context.packageName
        val intent = when {
            RomUtils.isMiui() -> Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", pkg)
            RomUtils.isEmui() -> Intent().setComponent(ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"))
            RomUtils.isFlyme() -> Intent("com.meizu.safe.security.SHOW_APPSEC").putExtra("packageName", pkg)
            else -> Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$pkg"))
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$pkg"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
