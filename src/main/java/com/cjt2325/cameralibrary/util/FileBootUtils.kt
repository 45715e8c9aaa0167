/*
 * Creates, if needed, a folder under external storage and returns it, with an optional subfolder.
 * It also formats millisecond timestamps as log time strings using one shared formatter.
 */
package com.cjt2325.cameralibrary.util

import android.annotation.SuppressLint
import android.os.Environment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FileBootUtils {

    companion object{
        @JvmStatic
        fun getExternalBoot(root: String? = null): File {
            // With root "logs" the path is sampleapp/logs under the external storage root, and a
            // null root gives just sampleapp.
            var file = File(Environment.getExternalStorageDirectory(), "sampleapp" + (if (root != null) "/$root" else ""))
            if (!file.exists()) {
                file.mkdirs()
            }
            return file
        }


        @SuppressLint("SimpleDateFormat")
        private val logSDF = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA)

        @JvmStatic
        fun parseLogTime(time: Long): String? {
            val date = Date(time)
            return logSDF.format(date)
        }
    }
}
