/*
 * Debounces clicks with one timestamp shared by all callers: isFastClick returns true when less
 * than duration ms (1000 when null) has passed since the previous call.
 */
package com.lanrilor.developer.doulongwan.utils.common

class ButtonUtils{
    companion object {
        private var lastClickTime :Long? = null
        private var MIN_DURATION = 1000

        /**
         * 判断按钮点击的时间差 来确认是否快速点击
         * 如果时间差 < 默认毫秒，isFastClick 返回true 否则false
         * @param duration 时间差
         * @return Boolean
         */
        fun isFastClick(duration: Int?): Boolean {
            val duaReal: Int = duration ?: MIN_DURATION
            val time = System.currentTimeMillis()
            var timeD: Boolean = false
            if (lastClickTime != null) {
                val timeS = time - lastClickTime!!
                if (timeS < duaReal) {
                    timeD = true
                }
            }
            // Set on every call, fast or not, so calls at 0, 600 and 1500 ms give false, true,
            // true, because each gap is measured from the last call.
            lastClickTime = time
            return timeD
        }

    }
}
