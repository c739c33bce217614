/*
 * Builds the request bodies for the account endpoints (register, pre-login, login, second-step
 * login, logout and identify code) as lists of RequestMap key/value pairs and starts each call.
 * Register and the three login variants hand the URL, optional headers, body, the caller's Handler
 * and three response codes to NetWorkUtils.execAsyncTaskForNetWork. Logout instead calls
 * OKHttpUtil directly and turns each listener callback into a Handler message. getIdentifyCode
 * puts its parameters in the query string and passes the caller's listener straight to OKHttpUtil.
 * Nothing is kept between calls; logout and login read only stored preferences and device data.
 */
package com.lanrilor.developer.doulongwan.manager

import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.TextUtils

import com.lanrilor.developer.doulongwan.base.DLog
import com.lanrilor.developer.doulongwan.config.DLConfig
import com.lanrilor.developer.doulongwan.config.DLRequestCodes
import com.lanrilor.developer.doulongwan.config.DLResponseCodes
import com.lanrilor.developer.doulongwan.interfaces.onResponseListener
import com.lanrilor.developer.doulongwan.model.RequestMap
import com.lanrilor.developer.doulongwan.utils.DLEncryptUtil
import com.lanrilor.developer.doulongwan.utils.NetWorkUtils
import com.lanrilor.developer.doulongwan.utils.common.DeviceUtil
import com.lanrilor.developer.doulongwan.utils.common.OKHttpUtil

import java.io.IOException
import java.net.URLEncoder
import java.util.ArrayList

import net.sf.json.JSONObject

/**
 * Api请求统一管理类
 */
class DLRequestManager {
    companion object {
         /**
          * Log tag used by the logout callbacks and by its IOException branch.
          */
         var TAG: String = "DLRequestManager.class"
        /**
         * 注册
         *
         * @param nickName
         * @param phone
         * @param pwd
         * @param gender
         * @param handler
         */
        fun register(nickName: String, phone: String, pwd: String, gender: String, handler: Handler) {

            // The body carries name, phone, password and gender exactly as given; nothing is
            // checked or trimmed here.
            val bodyData = ArrayList<RequestMap>()
            bodyData.add(RequestMap(DLConfig.KEY_USER_NAME, nickName))
            bodyData.add(RequestMap(DLConfig.KEY_USER_PHONE, phone))
            bodyData.add(RequestMap(DLConfig.KEY_USER_PASSWORD, pwd))
            bodyData.add(RequestMap(DLConfig.KEY_USER_GENDER, gender))

            NetWorkUtils.execAsyncTaskForNetWork(DLConfig.URL_USER_REGISTER, 1,
                    null, bodyData, handler, DLResponseCodes.RESP_MSG_REGISTER_SUCCESS,
                    DLResponseCodes.RESP_MSG_REGISTER_FAIL, DLResponseCodes.RESP_MSG_REGISTER_WARRING)
        }

        /**
         * 第一次登录预验证
         *
         * @param loginName    用户名
         * @param handler
         * @param isAutoLogin  是否是自动登录
         * @param headers      自动登录传递的 token
         */
        fun loginPre(loginName: String, handler: Handler, isAutoLogin: Boolean, headers: ArrayList<RequestMap>?) {

            val bodyData = ArrayList<RequestMap>()
            bodyData.add(RequestMap(DLConfig.KEY_USER_LOGIN_NAME, loginName))

            // The flag is added only when true, so a manual pre-login sends the login name alone;
            // headers may be null here.
            if (isAutoLogin) {
                //自动登录标识
                bodyData.add(RequestMap(DLRequestCodes.REQ_KEY_AUTO_LOGIN, isAutoLogin))
            }

            NetWorkUtils.execAsyncTaskForNetWork(DLConfig.URL_USER_LOGIN_PRE, 1, headers,
                    bodyData, handler, DLResponseCodes.RESP_MSG_PRE_LOGIN_SUCCESS, DLResponseCodes.RESP_MSG_PRE_LOGIN_FAIL,
                    DLResponseCodes.RESP_MSG_LOGIN_WARRING)
        }

        /**
         * 简单登录
         * @param loginName
         * @param sPwd2
         * @param handler
         * @param c
         */
        fun login(loginName: String, sPwd2: String, handler: Handler, c: Context){
            val bodyData = ArrayList<RequestMap>()
            // Unlike loginConfirm, this body has no confirm flag, and sPwd2 is sent as passed in,
            // with no encryption applied here.
            bodyData.add(RequestMap(DLRequestCodes.REQ_KEY_MOBILE, true))
            bodyData.add(RequestMap(DLConfig.KEY_USER_LOGIN_NAME, loginName))

            bodyData.add(RequestMap(DLRequestCodes.REQ_KEY_PASSWORD2, sPwd2))
            bodyData.add(RequestMap(DLRequestCodes.REQ_KEY_DEVICE_TYPE, "Android" + DeviceUtil.getDeviceSystemVersion()))
            // Model and IMEI are joined with no separator, e.g. model "X1" and IMEI "8600" become
            // "X18600"; the device type is "Android" followed directly by the system version
            // string.
            bodyData.add(RequestMap(DLRequestCodes.REQ_KEY_DEVICE_MODEL, DeviceUtil.getDeviceModel() + DeviceUtil.getDeviceIMEI(c)))

            NetWorkUtils.execAsyncTaskForNetWork(DLConfig.URL_USER_LOGIN, 1, null,
                    bodyData, handler, DLResponseCodes.RESP_MSG_LOGIN_SUCCESS, DLResponseCodes.RESP_MSG_LOGIN_FAIL,
                    DLResponseCodes.RESP_MSG_LOGIN_WARRING)
        }

        /**
         * 二次验证并登录
         *
         * @param userRsaMap       回传的rsa1 密钥Map
         * @param userName         用户登录名
         * @param spwd1            加密后的密码
         * @param handler
         */
        fun loginConfirm(userRsaMap: String, userName: String, spwd1: String,
                         handler: Handler,c: Context) {
            val bodyData = ArrayList<RequestMap>()
            //请求密码二次加密
            val jsRsaMap = JSONObject.fromObject(userRsaMap)
            // net.sf.json getString throws JSONException when the key is missing, so a map without
            // the RSA1 entry fails here before any encryption; encodePwdDouble receives the whole
            // JSON object, not this string.
            jsRsaMap.getString(DLConfig.KEY_ENCRYPT_RSA1)
            // spwd1 is encrypted again with the RSA map, and the result goes in the same password2
            // field that login sends.
            val sPwd2 = DLEncryptUtil.encodePwdDouble(spwd1, jsRsaMap)
            bodyData.add(RequestMap(DLConfig.KEY_USER_LOGIN_NAME, userName))

            bodyData.add(RequestMap(DLRequestCodes.REQ_KEY_PASSWORD2, sPwd2))
            // The confirm flag is what sets this body apart from login's; both post to
            // URL_USER_LOGIN with the same three response codes.
            bodyData.add(RequestMap(DLRequestCodes.REQ_KEY_CONFIRM, true))
            bodyData.add(RequestMap(DLRequestCodes.REQ_KEY_MOBILE, true))
            bodyData.add(RequestMap(DLRequestCodes.REQ_KEY_DEVICE_TYPE, "Android" + DeviceUtil.getDeviceSystemVersion()))
            bodyData.add(RequestMap(DLRequestCodes.REQ_KEY_DEVICE_MODEL, DeviceUtil.getDeviceModel() + DeviceUtil.getDeviceIMEI(c)))

            NetWorkUtils.execAsyncTaskForNetWork(DLConfig.URL_USER_LOGIN, 1, null,
                    bodyData, handler, DLResponseCodes.RESP_MSG_LOGIN_SUCCESS, DLResponseCodes.RESP_MSG_LOGIN_FAIL,
                    DLResponseCodes.RESP_MSG_LOGIN_WARRING)
        }

        /**
         * 用户注销
         * @param c
         * @param handler
         */
        fun logout(c: Context, handler: Handler) {
            val sf = DLSharedPreferenceManager.getInstance(c)
            val bodyData = ArrayList<RequestMap>()
            // Null when no token was stored; OKHttpPostAsync then leaves that header out.
            bodyData.add(RequestMap(DLRequestCodes.REQ_KEY_AUTHORIZATION, sf.getString(DLConfig.KEY_ACCESS_TOKEN, null)))
            bodyData.add(RequestMap(DLRequestCodes.REQ_KEY_MOBILE, true))

            // Only IOException is caught; in that case the stack trace and message are logged and
            // the handler receives no message.
            try {

                // The list is the headers argument, so the token travels in the Authorization header
                // and the body (null params) is {}.
                OKHttpUtil.OKHttpPostAsync(c, DLConfig.URL_USER_LOGOUT, bodyData, null, object : onResponseListener<String> {
                    override fun onSuccess(result: String?) {
                        val msg = Message()
                        if (result == null) {
                            msg.what = DLResponseCodes.RESP_MSG_LOGOUT_FAIL
                            // A null result is reported to the handler as a logout failure with a
                            // fixed no-response text, not as success.
                            msg.obj = "请求无响应！"
                        } else {
                            // result is the envelope's result: OKHttpUtil calls onSuccess only for status 1
                            msg.what = DLResponseCodes.RESP_MSG_LOGOUT_SUCCESS
                            msg.obj = result
                        }
                        handler.sendMessage(msg)
                    }

                    // Fail and warning reach the handler as a logout failure with the server's text.
                    override fun onFail(result: String) {
                        DLog.e(TAG, result)
                        handler.sendMessage(handler.obtainMessage(DLResponseCodes.RESP_MSG_LOGOUT_FAIL, result))
                    }

                    override fun onError(errCode: Int, error: String) {
                        // The numeric error code is only logged; the handler's message carries
                        // just the error text.
                        DLog.e(TAG, "" + errCode + " " + error)
                        val msg = Message()
                        msg.what = DLResponseCodes.RESP_MSG_LOGOUT_FAIL
                        msg.obj = error
                        handler.sendMessage(msg)

                    }

                    override fun onWarning(result: String) {
                        DLog.e(TAG, result)
                        handler.sendMessage(handler.obtainMessage(DLResponseCodes.RESP_MSG_LOGOUT_FAIL, result))
                    }
                })
            } catch (e: IOException) {
                e.printStackTrace()
                DLog.e(TAG, e.message)

            }

        }

        /**
         * 获取注册验证码
         * @param c           应用程序上下文
         * @param phone       手机号
         * @param loginName   用户登录名
         */
        fun getIdentifyCode(c: Context, phone: String, required: String?,loginName: String?, listener: onResponseListener<String>) {
            // The identify-code request is a GET, so its parameters go in the query string and
            // bodyData stays empty.
            var strUrl = DLConfig.URL_USER_IDENTIFY_CODE
            val bodyData = ArrayList<RequestMap>()
            // TextUtils.isEmpty treats both null and "" as empty, so either sends only the phone;
            // when required is set but loginName is null, loginName.toString() sends the text
            // "null".
            if (TextUtils.isEmpty(required)) {
                strUrl += "?phone=" + URLEncoder.encode(phone, "UTF-8")
            } else {
                // With required set, e.g. "?phone=123&loginName=a&requirde=1"; the phone and the
                // login name are URL-encoded.
                strUrl += "?phone=" + URLEncoder.encode(phone, "UTF-8") + "&loginName=" + URLEncoder.encode(loginName.toString(), "UTF-8") + "&requirde=" + required
            }
            // The caller's listener receives the outcome directly; no Handler is involved in this
            // request.
            OKHttpUtil.OKHttpGetAsync(c, strUrl, bodyData, listener)
        }
    }
}
