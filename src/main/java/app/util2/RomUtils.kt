package app.util2

import android.os.Build

/**
 * Tells the phone maker's system (MIUI, EMUI, Funtouch, ColorOS, Flyme, Smartisan) from the build
 * properties; the chat input and notification screens work around their navigation bar and
 * notification quirks with it. Each pair of names asks the same question.
 */
object RomUtils {
    private fun maker(vararg names: String): Boolean =
        names.any { Build.MANUFACTURER.equals(it, true) || Build.BRAND.equals(it, true) }

    @JvmStatic fun isMiui() = maker("xiaomi", "redmi")
    @JvmStatic fun isXiaomi() = isMiui()
    @JvmStatic fun isXiaomiRom() = isMiui()
    @JvmStatic fun isEmui() = maker("huawei", "honor")
    @JvmStatic fun isHuawei() = isEmui()
    @JvmStatic fun isHuaweiRom() = isEmui()
    @JvmStatic fun isVivo() = maker("vivo")
    @JvmStatic fun isVivoRom() = isVivo()
    @JvmStatic fun isOppo() = maker("oppo", "realme", "oneplus")
    @JvmStatic fun isOppoRom() = isOppo()
    @JvmStatic fun isFlyme() = maker("meizu") || Build.DISPLAY.contains("flyme", true)
    @JvmStatic fun isMeizuRom() = isFlyme()
    @JvmStatic fun isSmartisan() = maker("smartisan")
}
