package com.lanrilor.developer.doulongwan.utils.common

import android.content.Context

class DisplayUtils {
    companion object {
        /**
         * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
         */
        fun px2dp(context: Context, pxValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds to the nearest integer: 31 px at density 2.0
            // gives 15.5 + 0.5, so 16.
            return (pxValue / scale + 0.5f).toInt()
        }

        /**
         * 根据手机的分辨率从 dp（lpx） 的单位 转成为 px(像素)
         *
         * dp -> px
         */
        fun dp2px(context: Context, dipValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            return (dipValue * scale + 0.5f).toInt()
        }

        /**
         * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
         */
        fun px2sp(context: Context, pxValue: Float): Int {
            // scaledDensity includes the user's font size setting, so sp results change when that
            // setting changes.
            val fontScale = context.resources.displayMetrics.scaledDensity
            return (pxValue / fontScale + 0.5f).toInt()
        }

        /**
         * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
         */
        fun sp2px(context: Context, spValue: Float): Int {
            val fontScale = context.resources.displayMetrics.scaledDensity
            return (spValue * fontScale + 0.5f).toInt()
        }
    }


}
