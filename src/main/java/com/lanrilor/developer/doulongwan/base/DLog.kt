/*
 * Forwards debug and error text to android.util.Log; the one-argument forms use tag DLog, and a
 * null msg logs as the text null.
 */
package com.lanrilor.developer.doulongwan.base

import android.util.Log

/**
 * 日志工具：经 android.util.Log 输出，msg 可为空
 */
object DLog {
    private const val TAG = "DLog"

    @JvmStatic
    fun d(tag: String, msg: String?) {
        Log.d(tag, msg.toString())
    }

    @JvmStatic
    fun e(tag: String, msg: String?) {
        Log.e(tag, msg.toString())
    }

    @JvmStatic
    fun d(msg: String?) = d(TAG, msg)

    @JvmStatic
    fun e(msg: String?) = e(TAG, msg)
}
