/*
 * Static device queries: whether a connected network exists, the OS release and model from Build,
 * and the IMEI from TelephonyManager. A SecurityException from a missing phone-state permission,
 * or a null id, yields an empty string rather than an error.
 */
package com.lanrilor.developer.doulongwan.utils.common

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager

class DeviceUtil {
    companion object {
        @JvmStatic
        fun isNetworkConnected(c: Context): Boolean {
            val cm = c.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null with no active network; the safe call and == true turn
            // that case into false.
            return cm.activeNetworkInfo?.isConnected == true
        }

        fun getDeviceSystemVersion(): String = Build.VERSION.RELEASE

        fun getDeviceModel(): String = Build.MODEL

        /**
         * 需 READ_PHONE_STATE 权限；取不到时为空串
         */
        @SuppressLint("MissingPermission", "HardwareIds")
        fun getDeviceIMEI(c: Context): String = try {
            (c.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId ?: ""
        } catch (e: SecurityException) {
            ""
        }
    }
}
