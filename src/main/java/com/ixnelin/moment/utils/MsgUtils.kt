/*
 * Reads a per-type boolean preference under the key "dev" followed by the type, passing false as
 * the default.
 */
package com.ixnelin.moment.utils

import android.content.Context
import app.util2.PrefsUtils

class MsgUtils {
    companion object {
        fun getAutoClean(context: Context?, type: String): Boolean {
            return PrefsUtils.getBoolean2(
                context,
                "dev$type",
                false
            )
        }
    }


}
