/*
 * Stores a logged-in user's profile in key-value storage through DLSharedPreferenceManager and
 * keeps a JSON list of previously used accounts under KEY_USER_HISTORY_ACCOUNT. On login,
 * saveUserDataLocal writes the password and the full profile, including the access token, via
 * save. It then reloads the history with getLocalAccounts, uses alreadyExist to decide whether to
 * add or update the entry for the login name, and writes the whole list back as one JSON array
 * string. updateLocalUserInfo rewrites the profile but keeps the stored token. clearLocalUserData
 * removes the current login keys and, when asked, the history list.
 */
package com.lanrilor.developer.doulongwan.manager

import android.text.TextUtils
import com.google.gson.Gson
import com.lanrilor.developer.doulongwan.activity.DLLoginActivity
import com.lanrilor.developer.doulongwan.base.DLog
import com.lanrilor.developer.doulongwan.config.DLConfig
import com.lanrilor.developer.doulongwan.model.HistoryAccount
import net.sf.json.JSONArray
import net.sf.json.JSONObject

/**
 * @Desc 用户信息管理类。
 */
class DLUserInfoManager {
    companion object {
        val TAG = "DLUserInfoManager.kt"

        /**
         * 保存用户登录数据。
         */
        fun saveUserDataLocal(spManager: DLSharedPreferenceManager, userInfo: JSONObject?, loginName:String, password:String) {
            DLog.d(DLLoginActivity.TAG, "保存用户数据到本地。")
            // A null userInfo makes the whole call do nothing, so neither the password nor the
            // history is written.
            if (userInfo != null) {
                val name = userInfo.getString(DLConfig.KEY_USER_NAME)
                val iconUrl = userInfo.getString(DLConfig.KEY_USER_ICON_URL)
                val phone = userInfo.getString(DLConfig.KEY_USER_PHONE)
                spManager.putString(DLConfig.KEY_USER_PASSWORD, password)

                // Passing true makes save also store the access token, which updateLocalUserInfo
                // leaves untouched.
                save(spManager, userInfo, true)

                // The history is rebuilt from storage on every call, so the edits below only last
                // because of the final putString.
                val history = getLocalAccounts(spManager)
                val alreadyExist = alreadyExist(loginName, history)
                // A new login name is appended at the end, so the list stays in first-login order.
                // An existing entry keeps the name, icon and phone from its first save and only
                // receives the new password.
                if (!alreadyExist) {
                    val entity = HistoryAccount(loginName, name, password, iconUrl, phone)
                    history.add(entity)
                } else {
                    history.forEach { item ->
                        if (item.loginName == loginName) {
                            item.password = password
                        }
                    }
                }

                // Each entry goes through Gson and is rebuilt as a json-lib object, so
                // getLocalAccounts can parse it back with Gson. The resulting string replaces the
                // earlier history as a whole.
                val array = JSONArray()
                history.forEach { item ->
                    array.add(JSONObject.fromObject(Gson().toJson(item)))
                }
                spManager.putString(DLConfig.KEY_USER_HISTORY_ACCOUNT, array.toString())
            }
        }

        /**
         * Refreshes the stored profile after login; passing false keeps the saved access token as
         * it was.
         */
        fun updateLocalUserInfo(spManager: DLSharedPreferenceManager, userInfo: JSONObject) {
            save(spManager, userInfo, false)
        }

        /**
         * Compares login names with exact string equality and returns at the first match. An empty
         * list gives false.
         */
        fun alreadyExist(loginName: String, localUsers: ArrayList<HistoryAccount>): Boolean {
            localUsers.forEach { item ->
                if (item.loginName == loginName) {
                    return true
                }
            }
            return false
        }

        /**
         * Returns a new list on every call, so callers may change it freely. A missing or empty
         * stored value gives an empty list.
         */
        fun getLocalAccounts(spManager: DLSharedPreferenceManager): ArrayList<HistoryAccount> {
            val localAccounts = ArrayList<HistoryAccount>()
            val accountData = spManager.getString(DLConfig.KEY_USER_HISTORY_ACCOUNT, null)
            if (accountData != null && !TextUtils.isEmpty(accountData)) {
                val data = JSONArray.fromObject(accountData.toString())
                if (data.size > 0) {
                    data.forEach { item ->
                        val entity: HistoryAccount = Gson().fromJson("" + item, HistoryAccount::class.java)
                        localAccounts.add(entity)
                    }
                }
            }
            return localAccounts
        }

        /**
         * 清除用户数据
         */
        fun clearLocalUserData(spManager: DLSharedPreferenceManager, clearAll: Boolean) {
            // When clearAll is false, the history list survives, so the account can still be
            // offered later.
            try {
                if (clearAll) {
                    spManager.remove(DLConfig.KEY_USER_HISTORY_ACCOUNT)
                }
                // Only the phone, login name and password keys are removed here; the other profile
                // fields written by save stay in storage.
                spManager.remove(DLConfig.KEY_USER_PHONE)
                spManager.remove(DLConfig.KEY_USER_LOGIN_NAME)
                spManager.remove(DLConfig.KEY_USER_PASSWORD)
            } catch (e: Exception) {
                // Any exception is logged and swallowed, so callers get no sign that clearing
                // failed.
                DLog.e(TAG, "用户数据清除异常！" + e.message)
            }
        }

        /**
         * Copies the profile fields from userInfo into storage one key at a time, first the basic
         * account data and then the status values. The needToken flag decides whether the access
         * token is overwritten. A null userInfo writes nothing.
         */
        private fun save(spManager: DLSharedPreferenceManager, userInfo: JSONObject?, needToken: Boolean) {
            if (userInfo != null) {
                val userName = userInfo.getString(DLConfig.KEY_USER_NAME)
                val userIcon = userInfo.getString(DLConfig.KEY_USER_ICON_URL)
                val userPhone = userInfo.getString(DLConfig.KEY_USER_PHONE)
                val loginName = userInfo.getString(DLConfig.KEY_USER_LOGIN_NAME)

                //1.用户基本信息
                spManager.putInt(DLConfig.KEY_USER_ID, userInfo.getInt(DLConfig.KEY_USER_ID))
                spManager.putString(DLConfig.KEY_USER_LOGIN_NAME, loginName)
                spManager.putString(DLConfig.KEY_USER_NAME, userName)
                spManager.putString(DLConfig.KEY_USER_NICKNAME, userInfo.getString(DLConfig.KEY_USER_NICKNAME))
                spManager.putString(DLConfig.KEY_USER_ICON_URL, userIcon)
                spManager.putInt(DLConfig.KEY_USER_TYPE, userInfo.getInt(DLConfig.KEY_USER_TYPE))
                spManager.putInt(DLConfig.KEY_USER_LEVEL, userInfo.getInt(DLConfig.KEY_USER_LEVEL))
                // Only saveUserDataLocal passes true, so a profile refresh through
                // updateLocalUserInfo keeps the existing token.
                if (needToken) {
                    spManager.putString(DLConfig.KEY_ACCESS_TOKEN, userInfo.getString(DLConfig.KEY_ACCESS_TOKEN))
                }
                spManager.putString(DLConfig.KEY_USER_INVITECODE, userInfo.getString(DLConfig.KEY_USER_INVITECODE))
                spManager.putString(DLConfig.KEY_USER_IDCARD, userInfo.getString(DLConfig.KEY_USER_IDCARD))
                spManager.putString(DLConfig.KEY_BANKCARD, userInfo.getString(DLConfig.KEY_BANKCARD))

                //2.用户状态信息
                spManager.putInt(DLConfig.KEY_USER_SUGGESTS, userInfo.getInt(DLConfig.KEY_USER_SUGGESTS))
                spManager.putString(DLConfig.KEY_USER_LEVELNAME, userInfo.getString(DLConfig.KEY_USER_LEVELNAME))
                spManager.putString(DLConfig.KEY_USER_INVITECODE, userInfo.getString(DLConfig.KEY_USER_INVITECODE))
                spManager.putString(DLConfig.KEY_USER_COMMISSION, userInfo.getString(DLConfig.KEY_USER_COMMISSION))
                spManager.putString(DLConfig.KEY_USER_QUOTA, userInfo.getString(DLConfig.KEY_USER_QUOTA))
                spManager.putString(DLConfig.KEY_USER_TURNOVER, userInfo.getString(DLConfig.KEY_USER_TURNOVER))
                spManager.putString(DLConfig.KEY_USER_BLOCK_ADDRESS, userInfo.getString(DLConfig.KEY_USER_BLOCK_ADDRESS))
                spManager.putInt(DLConfig.KEY_USER_GOODS_NUM, userInfo.getInt(DLConfig.KEY_USER_GOODS_NUM))
                spManager.putString(DLConfig.KEY_USER_OVERAGE, userInfo.getString(DLConfig.KEY_USER_OVERAGE))
                spManager.putString(DLConfig.KEY_USER_INTEGRAL, userInfo.getString(DLConfig.KEY_USER_INTEGRAL))
            }
        }
    }

}
