/*
 * Wraps one SharedPreferences file, named by DLConfig.CY_PREFERENCE_DB_NAME, behind a lazily
 * created singleton. The preferences and their editor live in the companion object, so the first
 * Context passed to getInstance decides which file is opened, and later Contexts are ignored.
 * Every write goes through the shared editor and is committed at once with commit(), which writes
 * synchronously.
 */
package com.lanrilor.developer.doulongwan.manager

import android.content.Context
import android.content.SharedPreferences

import com.lanrilor.developer.doulongwan.config.DLConfig

/**
 * 配置文件操作类，获取当前用户信息
 */

class DLSharedPreferenceManager private constructor(c: Context) {
    private fun init(c: Context) {
        mPreferences = c.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE)
        mEditor = mPreferences!!.edit()

    }

    fun putString(key: String, value: String) {
        mEditor!!.putString(key, value)
        mEditor!!.commit()
    }

    /**
     * value!! throws NullPointerException for a null Int, as defValue!! does in getInt.
     */
    fun putInt(key: String, value: Int?) {
        mEditor!!.putInt(key, value!!)
        mEditor!!.commit()
    }

    fun getString(key: String, defValue: String?): String? {
        return mPreferences!!.getString(key, defValue)
    }

    fun getInt(key: String, defValue: Int?): Int {
        return mPreferences!!.getInt(key, defValue!!)
    }

    /**
     * Returns true whatever commit() reports.
     */
    fun clear(): Boolean {
        mEditor!!.clear()
        mEditor!!.commit()
        return true
    }

    /**
     * Android treats putString with null like remove, so hasStringValue returns false afterwards.
     */
    fun putNull(key: String) {
        mEditor!!.putString(key, null)
        mEditor!!.commit()
    }

    fun hasStringValue(key: String): Boolean {
        return if (mPreferences!!.getString(key, null) != null) {
            true
        } else {
            false
        }
    }

    fun remove(key: String) {
        mEditor!!.remove(key)
        mEditor!!.commit()
    }

    init {

        init(c)

    }

    companion object {
        private var mInstance: DLSharedPreferenceManager? = null
        private var mPreferences: SharedPreferences? = null
        private var mEditor: SharedPreferences.Editor? = null
        private var DB_NAME: String = DLConfig.CY_PREFERENCE_DB_NAME

        fun getInstance(c: Context): DLSharedPreferenceManager {
            if (mInstance == null) {
                mInstance = DLSharedPreferenceManager(c)
            }
            return mInstance as DLSharedPreferenceManager
        }
    }

}
