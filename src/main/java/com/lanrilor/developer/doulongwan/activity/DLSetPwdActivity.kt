/*
 * Collects a new password, registers the account using the login name, phone, identify code and
 * user type passed in the Intent, then logs in with that password. The register button runs
 * checkPwd, which stores the trimmed password in mPwd only when it passes, and then
 * registerAndLogin posts the form asynchronously. A successful register response calls login,
 * which starts the pre-login step; the pre-login result and the later login result both arrive as
 * messages in mHandler. A successful login saves the user data locally, opens DLMainActivity and
 * finishes every activity registered with APPManager.
 */
package com.lanrilor.developer.doulongwan.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.base.DLBaseActivity
import com.lanrilor.developer.doulongwan.config.DLConfig
import com.lanrilor.developer.doulongwan.config.DLRequestCodes
import com.lanrilor.developer.doulongwan.config.DLResponseCodes
import com.lanrilor.developer.doulongwan.interfaces.onResponseListener
import com.lanrilor.developer.doulongwan.manager.APPManager
import com.lanrilor.developer.doulongwan.manager.DLRequestManager
import com.lanrilor.developer.doulongwan.manager.DLSharedPreferenceManager
import com.lanrilor.developer.doulongwan.manager.DLUserInfoManager
import com.lanrilor.developer.doulongwan.model.RequestMap
import com.lanrilor.developer.doulongwan.utils.DLEncryptUtil
import com.lanrilor.developer.doulongwan.utils.common.OKHttpUtil

import net.sf.json.JSONObject

/**
 * 功能：设置登录密码
 */

class DLSetPwdActivity : DLBaseActivity() {
    private var mSPManager: DLSharedPreferenceManager? = null
    private var mLoginName: String? = null // 用户名
    private var mPhone: String? = null // 手机号码
    private var mIdentifyCode: String? = null// 验证码
    private var mUserType: Int? = null // 用户类型
    private var mPwd: String? = null // 密码
    /**
     * Set during pre-login from mPwd and the server's rsa1 value, then fed into encodePwdDouble.
     */
    private var mSPwd1: String? = null // 一次加密后的密码

    /**
     * Extra keys the calling screen uses for the identify code, user type and optional invite
     * code; the login name and phone use DLConfig keys instead.
     */
    companion object {
        val KEY_USER_INENTIFY_CODE = "identifyCode"
        val KEY_USER_TYPE = "userType"
        val KEY_USER_INVITE_CODE = "inviteCode"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_pwd)
        // Registering here lets goToMainPage close this screen, along with the others, through
        // finishAllActivity.
        APPManager.instance!!.putActivityToTask(this)

        initView()
        initData()
    }

    private fun initView() {
        val tv = findViewById(R.id.txt_title_left) as TextView
        tv.text = "设置登陆密码"
        findViewById<View>(R.id.btn_back_left).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })
        findViewById<View>(R.id.btn_reg_login).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                if (checkPwd()) {// 密码验证通过
                    registerAndLogin() // 注册并登陆
                }
            }
        })
    }

    fun initData() {
       mSPManager = DLSharedPreferenceManager.getInstance(this)
        mLoginName = intent.getStringExtra(DLConfig.KEY_USER_LOGIN_NAME)
        mPhone = intent.getStringExtra(DLConfig.KEY_USER_PHONE)
        mIdentifyCode = intent.getStringExtra(KEY_USER_INENTIFY_CODE)
        // A missing user type falls back to USER_TYPE_PERSONAL; the login name read above is later
        // dereferenced with !!, so it must be present in the Intent.
        mUserType = intent.getIntExtra(KEY_USER_TYPE, DLRegisterTypeActivity.USER_TYPE_PERSONAL)
    }

    /**
     * 验证密码
     */
    private fun checkPwd(): Boolean {
        // Clears any earlier warning so only the message for the current attempt shows.
        findViewById<TextView>(R.id.txt_warning_pwd).let {
            it.text = ""
        }

        val et_pwd = findViewById(R.id.et_pwd) as EditText
        var strPwd: String = et_pwd.getText().toString()
        // Spaces at either end are dropped, and the trimmed value is what gets validated and sent.
        strPwd = strPwd.trim()
        // The lookaheads reject input made only of digits or only of letters: abc123 passes,
        // 123456 and abcdef fail, and abc12 fails on length.
        val pattern = "^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z_]{6,16}\$"  //---对密码进行校验，6-16位字母、数字或下划线，不能全为数字或全为字母
        if (TextUtils.isEmpty(strPwd)) {
            findViewById<TextView>(R.id.txt_warning_pwd).let {
                it.text = "请设置密码！"
            }
            findViewById<View>(R.id.et_pwd).requestFocus()
            return false
        } else if (strPwd.length < 6 || strPwd.length > 16) {
            findViewById<TextView>(R.id.txt_warning_pwd).let {
                it.text = "密码格式有误，必须是6-16位，字母和数字的组合！"
            }
            findViewById<View>(R.id.et_pwd).requestFocus()
            return false
        } else if (!strPwd.matches(pattern.toRegex())) {
            findViewById<TextView>(R.id.txt_warning_pwd).let {
                it.text = "密码格式有误，必须是字母和数字的组合！"
            }
            findViewById<View>(R.id.et_pwd).requestFocus()
            return false
        } else {
            // registerAndLogin and the login steps read mPwd, so it is assigned only after the
            // input has passed every check.
            mPwd = strPwd
            return true

        }
    }

    /**
     * 注册并登陆
     */
    private fun registerAndLogin() {
        var inviteCode: String? = null
        if (intent.hasExtra(KEY_USER_INVITE_CODE)) {
            inviteCode = intent.getStringExtra(KEY_USER_INVITE_CODE)
        }
        val requestMoreData = ArrayList<RequestMap>()
        requestMoreData.add(RequestMap(DLConfig.KEY_USER_LOGIN_NAME, mLoginName))
        requestMoreData.add(RequestMap(DLConfig.KEY_USER_PASSWORD, mPwd))
        requestMoreData.add(RequestMap(DLConfig.KEY_USER_PHONE, mPhone))
        requestMoreData.add(RequestMap(DLRequestCodes.REQ_KEY_IDENTIFY_CODE, mIdentifyCode))
        // The type field is added in both branches; the invite code goes into the request only
        // when the Intent carried that extra.
        if (inviteCode != null) {
            requestMoreData.add(RequestMap(DLConfig.KEY_TYPE, mUserType))
            requestMoreData.add(RequestMap(DLRequestCodes.REQ_KEY_INVITE_CODE, inviteCode))
        } else {
            requestMoreData.add(RequestMap(DLConfig.KEY_TYPE, mUserType))
        }
        // The result comes back through mOnResponseLister, not as a return value.
        OKHttpUtil.OKHttpPostAsync(this, DLConfig.URL_USER_REGISTER, null, requestMoreData, mOnResponseLister)
    }

    /**
     * Each callback wraps its work in runOnUiThread, so Toasts and login run on the UI thread
     * whichever thread OKHttpUtil reports on.
     */
    private val mOnResponseLister = object : onResponseListener<String> {
        override fun onSuccess(result: String?) {
            this@DLSetPwdActivity.runOnUiThread {
                Toast.makeText(this@DLSetPwdActivity, "注册成功，正在登录中！", Toast.LENGTH_SHORT).show()
                login()
            }
        }

        override fun onFail(result: String?) {
            this@DLSetPwdActivity.runOnUiThread {
                Toast.makeText(this@DLSetPwdActivity, result, Toast.LENGTH_SHORT).show()
            }
        }

        override fun onWarning(result: String?) {
            this@DLSetPwdActivity.runOnUiThread {
                Toast.makeText(this@DLSetPwdActivity, "注册失败，$result", Toast.LENGTH_SHORT).show()
            }
        }

        override fun onError(errCode: Int, error: String?) {
            this@DLSetPwdActivity.runOnUiThread {
                Toast.makeText(this@DLSetPwdActivity, error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 凭账户密码登陆（先预登陆）
     */
    fun login() {
        // Passes mHandler, whose handleMessage checks for the pre-login success and failure codes
        // this request is expected to produce.
        DLRequestManager.loginPre(mLoginName!!, mHandler, false, null)
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * handleMessage can show Toasts directly.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg!!.what) {
                DLResponseCodes.RESP_MSG_PRE_LOGIN_SUCCESS -> { // 预登陆请求成功，获取第二次加密的公钥（key2）

                    val respData = JSONObject.fromObject(msg.obj)
                    // With an empty response nothing further happens: no login request is sent and
                    // no message is shown.
                    if (!respData.isEmpty()) {
                        val rsa1 = respData.getString(DLConfig.KEY_ENCRYPT_RSA1)
                        mSPwd1 = DLEncryptUtil.encodePwd(mPwd!!, rsa1)
                        // The whole pre-login response, not only rsa1, is handed to
                        // encodePwdDouble to produce the value sent as the password.
                        val pwd2 = DLEncryptUtil.encodePwdDouble(mSPwd1!!, respData)
                        // Passing this handler again routes the login result back into this same
                        // handleMessage.
                        DLRequestManager.login(mLoginName!!, pwd2, this, this@DLSetPwdActivity) // 登陆
                    }
                }
                DLResponseCodes.RESP_MSG_PRE_LOGIN_FAIL -> { // 预登陆请求失败，则不能登陆

                    Toast.makeText(this@DLSetPwdActivity, msg.obj.toString(), Toast.LENGTH_SHORT).show()
                }
                DLResponseCodes.RESP_MSG_LOGIN_SUCCESS -> { // 登陆请求成功，返回用户登陆信息

                    val jsonUser = JSONObject.fromObject(msg.obj)
                    // Passes the plain mPwd, not the encrypted form, along with the returned user
                    // JSON and the login name.
                    DLUserInfoManager.saveUserDataLocal(mSPManager!!, jsonUser, mLoginName!!, mPwd!!)
                    finish()
                    goToMainPage(msg.obj.toString()) // 跳转到主页面
                }
                DLResponseCodes.RESP_MSG_LOGIN_FAIL -> { // 登陆请求失败，登陆错误
                    // A failed login clears the locally stored user data before the server message
                    // is shown.
                    DLUserInfoManager.clearLocalUserData(mSPManager!!, false)
                    Toast.makeText(applicationContext, msg.obj.toString(), Toast.LENGTH_SHORT).show()
                }
                DLResponseCodes.RESP_MSG_SERVER_ERR_CONNECT -> { // 请求错误，可能连接服务器错误

                    // Appends a check-your-network hint to the error text.
                    Toast.makeText(this@DLSetPwdActivity, msg.obj.toString() + "请检查网络！", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * 进入主页面，并传递用户，登陆信息
     *
     * @param userInfo
     */
    private fun goToMainPage(userInfo: String) {
        // The main page receives the raw login response string; finishAllActivity then closes
        // every activity registered with APPManager, including this one.
        val mainIntent = Intent(this, DLMainActivity::class.java)
        mainIntent.putExtra(DLConfig.USER_INFO, userInfo)
        startActivity(mainIntent)
        APPManager.instance!!.finishAllActivity()
    }
}
