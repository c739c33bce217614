/*
 * Sends one HTTP request on a background AsyncTask and reports the reply to the caller's Handler
 * as a Message. execAsyncTaskForNetWork builds a NetWorkAsyncTask and starts it. doInBackground
 * calls OKHttpUtil for POST or GET and turns an IOException into a JSON reply with status 0.
 * onPostExecute parses the JSON status to choose message.what, either from the caller's success,
 * fail or others codes or from DLResponseCodes server error codes, and puts the text in
 * message.obj.
 */
package com.lanrilor.developer.doulongwan.utils

import android.os.AsyncTask
import android.os.Handler
import android.os.Message
import com.lanrilor.developer.doulongwan.base.DLog
import com.lanrilor.developer.doulongwan.config.DLResponseCodes
import com.lanrilor.developer.doulongwan.model.RequestMap
import com.lanrilor.developer.doulongwan.utils.common.OKHttpUtil
import java.io.IOException
import net.sf.json.JSONObject

class NetWorkUtils {

    companion object {

        private var TAG = "NetWorkUtils.class"

        fun execAsyncTaskForNetWork(url: String, method: Int?, headParams: List<RequestMap>?
                                    , paramsList: List<RequestMap>, handler: Handler
                                    , msg_what_success: Int, msg_what_fail: Int, msg_what_others: Int) {
            // A fresh task is built for every call, since an AsyncTask instance can run only once.
            NetWorkAsyncTask(url, headParams, paramsList, handler, method, msg_what_success, msg_what_fail, msg_what_others).execute()
        }

    }

    abstract inner class Task<T>(private val id: Any) {

        internal abstract fun execute(): T

    }

    class NetWorkAsyncTask(private val url: String
                           , private val headParams: List<RequestMap>?
                           , private val paramsList: List<RequestMap>
                           , private val handler: Handler, private val method: Int?
                           , private val msg_waht_success: Int, private val msg_what_fail: Int
                           , private val msg_waht_others: Int) : AsyncTask<Int, String, String>() {

        override fun doInBackground(vararg p0: Int?): String? {
            var s: String? = null
            try {
                // 1为POST，0为GET
                if (method == 1) {
                    // Only POST sends headParams; GET passes paramsList alone. Any method other
                    // than 0 or 1, including null, sends nothing and leaves s null.
                    s = OKHttpUtil.OKHttpPost(url, headParams, paramsList)
                } else if (method == 0) {
                    s = OKHttpUtil.OkHttpGet(url, paramsList)
                }
            } catch (e: IOException) {
                val responseJson = JSONObject()
                // 网络异常时返回状态0及异常信息
                responseJson[DLResponseCodes.KEY_STATUS] = 0
                // onPostExecute treats this status-0 reply like a server reply. If the exception
                // message contains "Failed to connect", it maps to the connect error code;
                // otherwise it maps to msg_what_fail.
                responseJson[DLResponseCodes.KEY_RESULT] = e.message
                s = responseJson.toString()
            }
            return s
        }

        override fun onPostExecute(s: String) {
            DLog.d(TAG, "S = $s")
            var status: Int? = 0
            val message = Message()
            // An empty body uses the DLResponseCodes server error code rather than any of the
            // caller's codes.
            if (s.isEmpty()) {
                DLog.e(TAG, DLResponseCodes.RESP_MSG_OBJ_SERVER_ERR)
                message.what = DLResponseCodes.RESP_MSG_SERVER_ERR
                message.obj = DLResponseCodes.RESP_MSG_OBJ_SERVER_ERR
            } else {
                try {
                    val json = JSONObject.fromObject(s)
                    // A body that is not JSON, or whose status is missing or not an integer,
                    // throws here. Control then falls to the catch, which sends msg_what_fail with
                    // the maintenance text.
                    status = json[DLResponseCodes.KEY_STATUS].toString().toInt()
                    // The connect-failure check runs before the status switch, so a status 0 with
                    // that text never reaches msg_what_fail.
                    if (status == 0
                        && json[DLResponseCodes.KEY_RESULT].toString().contains("Failed to connect")) {
                        //服务器异常信息连接失败
                        message.what = DLResponseCodes.RESP_MSG_SERVER_ERR_CONNECT
                        message.obj = "服务器连接失败！"
                    } else {
                        when (status) {
                            1 -> {
                                //请求成功
                                message.what = msg_waht_success
                                // A reply with status 1 and result "ok" sends msg_waht_success
                                // with obj "ok". Status 2 sends msg_waht_others the same way. Any
                                // status other than 0, 1 or 2 sends msg_what_fail with a generic
                                // message.
                                message.obj = json[DLResponseCodes.KEY_RESULT].toString()
                            }
                            0 -> {
                                //服务器返回内容，处理异常导致的
                                message.what = msg_what_fail
                                message.obj = json[DLResponseCodes.KEY_RESULT].toString()
                            }
                            2 -> {
                                //服务器返回内容，处理异常导致的，此信息需要返回到接入软件调用者
                                message.what = msg_waht_others
                                message.obj = json[DLResponseCodes.KEY_RESULT].toString()
                            }
                            else -> {
                                //未知状态
                                message.what = msg_what_fail
                                message.obj = "服务器异常，请重试！"
                            }
                        }
                    }
                } catch (e: Exception) {
                    //服务器异常 msg
                    message.what = msg_what_fail
                    message.obj = "服务器正在维护中，请稍后再试！"
                }
            }
            // Every path above fills message once, so each task sends exactly one message to the
            // handler's thread.
            handler.sendMessage(message)
        }
    }

}
