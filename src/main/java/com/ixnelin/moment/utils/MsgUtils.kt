package com.ixnelin.moment.utils

import android.content.Context

class MsgUtils {
    companion object {
        /**
         * Looks up key "dev" plus type, e.g. "x" reads "devx"; default false.
         */
        fun getAutoClean(context: Context?, type: String): Boolean {
            return SPUtils.getBoolean(
                context,
                "dev$type",
                false
            )
        }
    }


}
