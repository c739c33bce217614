/*
 * Uses the regex [0-9]* to check that a string holds only ASCII digits, so an empty string also
 * counts as numeric.
 */
package com.lanrilor.developer.doulongwan.utils.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * 正则判断是否是数字
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;

    }
}
