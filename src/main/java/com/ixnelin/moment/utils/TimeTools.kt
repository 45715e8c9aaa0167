/*
 * Turns epoch-millisecond timestamps into display strings through three shared SimpleDateFormat
 * instances, each using the device's default time zone; Locale.CHINA fixes the weekday names and
 * digits.
 */
package com.ixnelin.moment.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TimeTools {
    companion object {
        /**
         * Full timestamp down to milliseconds, zero padded, with a 24-hour clock.
         */
        private val logSDF = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA)
        /**
         * Month and day marked with the Chinese characters 月 and 日, then the full weekday name in
         * Chinese.
         */
        private val liveTime = SimpleDateFormat("MM月dd日 EEEE", Locale.CHINA)
        /**
         * Eight digits, four for the year, then two each for month and day.
         */
        private val simpleYyMmDd: SimpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.CHINA)

        fun parseLogTime(time: Long): String? {
            val milliTime: String?
            val date = Date(time)
            val sdfHour: String? = logSDF.format(date)
            milliTime = sdfHour
            return milliTime
        }


        @JvmStatic
        fun getYMD(time: Long): String {
            val date = Date(time)
            val ymd: String = simpleYyMmDd.format(date)
            return ymd
        }

        fun getDataWeek(time: Long): String {
            return liveTime.format(Date(time))
        }
    }

}
