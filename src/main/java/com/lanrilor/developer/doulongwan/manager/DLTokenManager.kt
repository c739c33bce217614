/*
 * Reads the stored access token and user id through DLSharedPreferenceManager. getToken builds a
 * fresh header list each call, holding the authorization token and then the mobile flag (the same
 * pair logout sends), and keeps it in userToken, replacing the previous list. getTokenStr depends
 * on the token being element 0.
 */
package com.lanrilor.developer.doulongwan.manager

import android.content.Context

import com.lanrilor.developer.doulongwan.config.DLConfig
import com.lanrilor.developer.doulongwan.config.DLRequestCodes
import com.lanrilor.developer.doulongwan.model.RequestMap

import java.util.ArrayList

/**
 * Token行为管理类，获取当前用户id
 */
class DLTokenManager {
    companion object {
        private var userToken: ArrayList<RequestMap>? = null

        fun getToken(c: Context): ArrayList<RequestMap>? {
            try {
                userToken = ArrayList<RequestMap>()
                val sf = DLSharedPreferenceManager.getInstance(c)
                userToken!!.add(RequestMap(DLRequestCodes.REQ_KEY_AUTHORIZATION, sf.getString(DLConfig.KEY_ACCESS_TOKEN, null)))
                userToken!!.add(RequestMap(DLRequestCodes.REQ_KEY_MOBILE, true))
                return userToken
            } catch (e: Exception) {
                return null
            }

        }

        fun getTokenStr(c: Context): String? {
            val token = getToken(c)
            return if (token != null) {
                // A missing token yields null, since the first entry's value is then null.
                token[0].value?.toString()
            } else {
                null
            }
        }

        /**
         * Returns -1 when no id is stored, and also when reading throws, e.g. a ClassCastException
         * if the key holds a non-Int value.
         */
        fun getUserId(c: Context): Int? {
            return try {
                val sf = DLSharedPreferenceManager.getInstance(c)
                sf.getInt(DLConfig.KEY_USER_ID, -1)
            } catch (e: Exception) {
                -1
            }

        }
    }
}
