// Stand-in for the unpublished com.cloudyotech.mobile utils library: mainland China mobile number check.
package com.cloudyotech.mobile.utils.common;

public final class PhoneFormatCheckUtil {
    private PhoneFormatCheckUtil() {}

    /** 11 digits: 1, then 3-9, then nine digits. Null is not legal. */
    public static boolean isPhoneLegal(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }
}
