/*
 * Shows a splash screen that can play an advertisement page in a WebView during a short countdown,
 * then tries an automatic login with credentials cached in shared preferences. Either the end of
 * the countdown or the skip button calls startLogin, which starts the login sequence only once.
 * checkUserBefore reads the cached name and password, fetches a token and sends a pre-login
 * request whose replies arrive as messages on mHandler. The handler encrypts the password with the
 * returned parameters, sends the real login and, on success, saves the user data and opens the
 * main page. The failure codes send the user to the login screen, and two of them also clear the
 * local user data.
 */
package com.lanrilor.developer.doulongwan.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.Toast

import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.base.DLog
import com.lanrilor.developer.doulongwan.config.DLConfig
import com.lanrilor.developer.doulongwan.config.DLResponseCodes
import com.lanrilor.developer.doulongwan.jsclass.JsCallAndroid
import com.lanrilor.developer.doulongwan.manager.DLRequestManager
import com.lanrilor.developer.doulongwan.manager.DLSharedPreferenceManager
import com.lanrilor.developer.doulongwan.manager.DLTokenManager
import com.lanrilor.developer.doulongwan.manager.DLUserInfoManager
import com.lanrilor.developer.doulongwan.utils.DLEncryptUtil

import net.sf.json.JSONObject

class DLLogoActivity : AppCompatActivity() {

    private var mIsNeedAdvertisement = true; // 是否需要广告展示逻辑
    private var mUrlAdvDemo = DLConfig.URL_WEB_ADVERTISEMENT  // 广告展示页面地址
    /**
     * Set by startLogin and never reset here, so the countdown message and the skip button
     * together start the login flow at most once.
     */
    private var mIsNowLogining : Boolean = false;

    var mCurLoginName: String? = null;// APP 启动登录逻辑设置的全局用户名
    var mCurPwd: String? = null; // APP 启动登录逻辑设置的全局密码
    private var isAutoLogin: Boolean = false;// APP 当前是否需要启动自动登录模式
    var mSPManager: DLSharedPreferenceManager? = null; // 简单数据本地存储管理器
    var mSPwd1: String? = null; // 第一次加密过的登录密码
    var mCurUserRsaMap : String? = null;// 预登录返回的加密参数

    @SuppressLint("HandlerLeak")
    val mHandler : Handler = @SuppressLint("HandlerLeak")
    /**
     * Created while the activity is constructed on the main thread, so messages from the counting
     * thread and from request callbacks are handled on the UI thread.
     */
    object :Handler(){
        override fun handleMessage(msg: Message) {
            when(msg.what){
                // 预登录成功后，用返回的加密参数加密密码并进行登录
                DLResponseCodes.RESP_MSG_PRE_LOGIN_SUCCESS -> {
                    val jObj = JSONObject.fromObject(msg.obj)
                    // An empty reply does nothing, so this branch neither logs in nor navigates.
                    if (!jObj.isEmpty) {
                        val randCode = jObj.getString(DLConfig.KEY_ENCRYPT_RSA1)
                        // The first-stage hash is built once from the cached password and the
                        // returned random code, then reused. encodePwdDouble adds a second stage
                        // using the whole reply object.
                        if(mSPwd1.isNullOrEmpty() || mSPwd1!!.isEmpty()){
                            mSPwd1 = DLEncryptUtil.encodePwd(mCurPwd!!, randCode)
                        }
                        val encodePwd = DLEncryptUtil.encodePwdDouble(mSPwd1!!, jObj)
                        // This handler is passed along, so the login result is expected back here
                        // as one of the RESP_MSG_LOGIN codes.
                        DLRequestManager.login(mCurLoginName!!, encodePwd, this, applicationContext)
                        mCurUserRsaMap = jObj.toString()
                        // 更新本地缓存 用户登录信息
                        mSPManager!!.putString(DLConfig.KEY_USER_PHONE,mCurLoginName!!)
                        mSPManager!!.putString(DLConfig.KEY_USER_PASSWORD,mSPwd1!!)
                        mSPManager!!.putString(DLConfig.KEY_ENCRYPT_RSA1,randCode)
                    }
                }
                DLResponseCodes.RESP_MSG_PRE_LOGIN_FAIL -> {
                    DLUserInfoManager.clearLocalUserData(mSPManager!!, false)
                    goToLoginPage()
                }
                // 登录成功，跳转至主页面
                DLResponseCodes.RESP_MSG_LOGIN_SUCCESS -> {
                    // 更新本地缓存 用户登录信息
                    val userallinfoObj = JSONObject.fromObject(msg.obj)
                    DLUserInfoManager.saveUserDataLocal(mSPManager!!, userallinfoObj, mCurLoginName!!, mCurPwd!!)
                    // The splash finishes before the main page starts, and the raw reply text is
                    // handed on as the user info.
                    finish()
                    goToMainPage(msg.obj.toString())
                }
                DLResponseCodes.RESP_MSG_LOGIN_FAIL -> {
                    DLUserInfoManager.clearLocalUserData(mSPManager!!, false)
                    goToLoginPage()
                }
                DLResponseCodes.RESP_MSG_LOGIN_WARRING -> {
                    goToLoginPage()
                }
                DLResponseCodes.RESP_MSG_SERVER_ERR_CONNECT -> {
                    // The message object's text is shown before the network hint, then the login
                    // page opens.
                    Toast.makeText(applicationContext, "${msg.obj.toString()}请检查网络！", Toast.LENGTH_SHORT).show()
                    goToLoginPage()
                }
                // 启动登录逻辑
                DLResponseCodes.MSG_TAG_DONE_ADVERTISEMENT -> {startLogin()}
            }
            super.handleMessage(msg)
        }
    }
    companion object {
        val TAG : String = "DLLogoActivity.kt";
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestFullScreen()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setContentView(R.layout.activity_logo)
        initView()
    }
    /**
     * Called before setContentView in onCreate, because Android only accepts requestWindowFeature
     * before the content is set.
     */
    private fun requestFullScreen(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    private fun initView() {
        // With ads disabled, both advertisement views are hidden.
        if(!mIsNeedAdvertisement){
            findViewById<WebView>(R.id.webview_adv).visibility = View.GONE
            findViewById<Button>(R.id.btn_jump_adv).visibility = View.GONE
        }else{
            initWebView() // 使用 webview作为广告展示控件
        }
    }

    private fun initWebView() {
        findViewById<WebView>(R.id.webview_adv).visibility = View.VISIBLE
        findViewById<Button>(R.id.btn_jump_adv).visibility = View.VISIBLE
        /*****webview 基本设置*****/
        findViewById<WebView>(R.id.webview_adv).setWebViewClient(WebViewClient());
        //设置WebView属性，能够执行Javascript脚本
        val webSettings = findViewById<WebView>(R.id.webview_adv).settings
        webSettings.javaScriptEnabled = true;
        webSettings.javaScriptCanOpenWindowsAutomatically = true;

        findViewById<WebView>(R.id.webview_adv).canGoBack()
        findViewById<WebView>(R.id.webview_adv).canGoForward()

        // Page scripts can reach JsCallAndroid under the name "adv".
        findViewById<WebView>(R.id.webview_adv).addJavascriptInterface(JsCallAndroid(this),"adv")
        findViewById<WebView>(R.id.webview_adv).loadUrl(mUrlAdvDemo)

        findViewById<Button>(R.id.btn_jump_adv).setOnClickListener {
            startLogin()
        }

        // 固定时间广告展示逻辑
        startCounting(5)
    }

    /**
     * Runs on a background thread and posts each button update to the UI thread. With s = 5, the
     * label counts down from "5 跳过" to "1 跳过" over about five seconds, then
     * MSG_TAG_DONE_ADVERTISEMENT is sent to mHandler, which calls startLogin.
     */
    private fun startCounting(s: Int){
        Thread(Runnable {
            DLog.d(TAG,"COUNTING.... S=${s}")
            var i = s
            while (i > 0) {
                runOnUiThread({ findViewById<Button>(R.id.btn_jump_adv).setText("${i.toString()} 跳过") })
                Thread.sleep(1000)
                i--
            }
            mHandler.sendEmptyMessage(DLResponseCodes.MSG_TAG_DONE_ADVERTISEMENT)
        }).start()
    }

    /**
     * When checkUserBefore returns true, the next navigation comes from mHandler and not from
     * here.
     */
    fun startLogin() {
        if(!mIsNowLogining){
            mIsNowLogining = true
            if (!checkUserBefore()) {
                goToLoginPage()
            }
        }
    }

    /**
     * Finishing the splash keeps the back button from returning to it.
     */
    fun goToLoginPage() {
        startActivity(Intent(this, DLLoginActivity::class.java))
        finish()
    }

    /**
     * Returns false when either cached key is missing or empty. It returns true once the pre-login
     * request has been sent. This is also where mSPManager is first assigned, and the handler
     * branches dereference it with !! because they only run after this.
     */
    private fun checkUserBefore(): Boolean {
        mSPManager = DLSharedPreferenceManager.getInstance(this)
        DLog.d(TAG, "checkUserBefore() is running...")
        if (mSPManager!!.hasStringValue(DLConfig.KEY_USER_LOGIN_NAME) && mSPManager!!.hasStringValue(DLConfig.KEY_USER_PASSWORD)) {
            val lname = mSPManager!!.getString(DLConfig.KEY_USER_LOGIN_NAME, null)
            val pwd1 = mSPManager!!.getString(DLConfig.KEY_USER_PASSWORD, null)
            if (TextUtils.isEmpty(lname) || TextUtils.isEmpty(pwd1) ) {
                return false;
            }
            mCurLoginName = lname; mCurPwd = pwd1;isAutoLogin = true
            if (lname != null) {
                // The token is force-unwrapped, so a null token throws here.
                val token = DLTokenManager.getToken(this)!!   // 先获取令牌
                DLRequestManager.loginPre(lname,mHandler,isAutoLogin,token)                 // 预登录
            }
            return true
        }
        return false
    }

    /**
     * Does not finish this activity itself; the login-success branch calls finish before this.
     */
    fun goToMainPage(userinfo : String) {
        val intent = Intent(this, DLMainActivity::class.java); // val  final修饰变量  var 表示变量
        intent.putExtra(DLConfig.USER_INFO, userinfo);
        startActivity(intent);
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
