/*
 * Converts timestamps held as strings to yyyy-MM-dd HH:mm:ss text in the default time zone; the
 * seconds form multiplies by 1000 and hands over to the millisecond form, so "1" becomes "1000".
 * Input that is not a number throws NumberFormatException from toLong.
 */
package com.lanrilor.developer.doulongwan.utils.common

import java.text.SimpleDateFormat
import java.util.Date

class DateUtil {
    companion object {
        private const val PATTERN = "yyyy-MM-dd HH:mm:ss"

        /**
         * 当前时间戳（秒）
         */
        fun currentTimeSeconds(): String = (System.currentTimeMillis() / 1000).toString()

        /**
         * 毫秒时间戳转日期
         */
        fun stampToDate(stamp: String): String = SimpleDateFormat(PATTERN).format(Date(stamp.toLong()))

        /**
         * 秒时间戳转日期
         */
        fun TimeStampToDate(stamp: String): String = stampToDate((stamp.toLong() * 1000).toString())
    }
}
