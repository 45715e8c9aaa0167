/*
 * Logging wrapper over android.util.Log for debug, info and error levels; each method checks one
 * compile-time flag, which is false, so no call reaches Logcat.
 */
package com.ixnelin.moment.utils

import android.util.Log

class LogUtils {
    companion object {
        /**
         * Read by all three methods, so switching it to true enables every level at once.
         */
        private const val debug = false

        @JvmStatic
        fun d(tag: String, text: String) {
            if (debug) {
                Log.d(tag, text)
            }
        }


        @JvmStatic
        fun i(tag: String, text: String) {
            if (debug) {
                Log.i(tag, text)
            }
        }


        @JvmStatic
        fun e(tag: String, text: String) {
            if (debug) {
                Log.e(tag, text)
            }
        }
    }

}
