/*
 * Stateless helpers for numeric text: cut decimals to two places, strip one leading sign, test for
 * digits only or a letter.
 */
package com.lanrilor.developer.doulongwan.utils.common

import java.util.regex.Pattern

class NumberFormat(){
    companion object {
        fun keepTwoSmallNumber(number: String): String {
            val list = number.split(".")
            var result = number
            if (number.contains(".")) {
                // Digits are cut, not rounded, so "3.14159" becomes "3.14"; only the first two
                // dot-separated parts are looked at.
                if (list[1].length > 2) {
                    result =  list[0] + "." + list[1].substring(0, 2)
                } else {
                    result = number
                }
            }
            return result
        }

    /**
     * 除掉数字最前面的+、-号
     */
    fun removeSingStart(number: String?): String {
        if (number == null) return ""
        var result = number
        // Only one sign is removed, so "--5" gives "-5".
        if ((number.startsWith("+") || (number.startsWith("-")))) {
            result = number.substring(1, number.length)
        }
        return result
    }

    /**
     * 判断是否是数字
     */
    fun isNumeric(str: String):Boolean {
        // Zero or more digits: an empty string passes, while signs and dots fail.
        val pattern = Pattern.compile("[0-9]*")
        return pattern.matcher(str).matches()
    }

        /**
         * 判断是否是字母
         */
        fun isLetter(s: Char) :Boolean{
            return Character.isLetter(s)
        }

    }

}
