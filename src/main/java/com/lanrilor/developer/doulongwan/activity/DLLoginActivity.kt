/*
 * Drives the login screen: it checks the typed name and password, runs a two-step pre-login then
 * login exchange through DLRequestManager, and stores the outcome in shared preferences. A tap on
 * the login button leads to attemptLogin, then a READ_PHONE_STATE permission check, then loginPre.
 * Results come back as messages to mHandler, which encrypts the password, issues the real login
 * and routes success, failure, warning and connection errors. A locally stored JSON list of
 * earlier accounts fills a Spinner that opens from the right-hand icon of the name field and can
 * prefill both fields.
 */
package com.lanrilor.developer.doulongwan.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.annotation.RequiresApi
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.adapter.AccountSpinnerAdapter
import com.lanrilor.developer.doulongwan.base.DLBaseActivity
import com.lanrilor.developer.doulongwan.base.DLog
import com.lanrilor.developer.doulongwan.config.DLConfig
import com.lanrilor.developer.doulongwan.config.DLRequestCodes
import com.lanrilor.developer.doulongwan.config.DLResponseCodes
import com.lanrilor.developer.doulongwan.interfaces.onPermissionRequestListener
import com.lanrilor.developer.doulongwan.manager.APPManager
import com.lanrilor.developer.doulongwan.manager.DLRequestManager
import com.lanrilor.developer.doulongwan.manager.DLSharedPreferenceManager
import com.lanrilor.developer.doulongwan.manager.DLUserInfoManager
import com.lanrilor.developer.doulongwan.model.HistoryAccount
import com.lanrilor.developer.doulongwan.utils.DLEncryptUtil
import com.lanrilor.developer.doulongwan.utils.common.ButtonUtils

import net.sf.json.JSONArray
import net.sf.json.JSONObject

class DLLoginActivity : DLBaseActivity() {
    /**
     * JSON text of the last successful pre-login response; showWarnDialog hands it to
     * loginConfirm, so it must be set by a pre-login success first.
     */
    private var mCurUserRsaMap: String? = null
    private var mCurLoginName: String? = null
    /**
     * Password exactly as typed or prefilled; encrypted on pre-login success and passed
     * unencrypted to saveUserDataLocal on login success.
     */
    private var mCurPwd: String? = null
    /**
     * First-layer encoded password built from mCurPwd and rsa1; reused by loginConfirm and saved
     * to preferences.
     */
    private var mSPwd1: String? = null
    private var isAutoLogin: Boolean = false
    private var mSPManager: DLSharedPreferenceManager? = null
    /**
     * Backing list shared by reference with mAccountAdapter, so every change here must be followed
     * by notifyDataSetChanged.
     */
    private var mHistoryUsers: ArrayList<HistoryAccount> = ArrayList()
    private var mAccountAdapter: AccountSpinnerAdapter? = null
    private var mIsSpinnerExpened = false

    private val mOnSpinnerClickListener = object : AccountSpinnerAdapter.OnItemClickListener {
        override fun onItemClick(position: Int, view: View) {
            // Picking an account copies its stored name and password into both fields and the
            // current-login state, then hides the Spinner again.
            val historyAccount: HistoryAccount = mHistoryUsers[position]
            findViewById<EditText>(R.id.txt_user_name).setText(historyAccount.loginName)
            findViewById<EditText>(R.id.txt_user_pwd).setText(historyAccount.password)
            // Puts the cursor after the last character of the name, e.g. index 5 for a five-letter
            // name.
            findViewById<EditText>(R.id.txt_user_name).setSelection(historyAccount.loginName.length)
            mCurLoginName = historyAccount.loginName
            mCurPwd = historyAccount.password
            findViewById<Spinner>(R.id.spinner_account).visibility = View.GONE
            mIsSpinnerExpened = true
        }
    }
    private val monSpinnerRemoveListener = object : AccountSpinnerAdapter.OnItemRemoveListener {
        override fun onItemRemove(position: Int) {
            // Removing the last entry clears the list and stores an empty value, which
            // initHistoryAccount's isEmpty check skips on the next start.
            if (mHistoryUsers.size == 1) {
                mHistoryUsers.clear()
                mAccountAdapter!!.notifyDataSetChanged()
                findViewById<Spinner>(R.id.spinner_account).visibility = View.GONE

                mSPManager!!.putString(DLConfig.KEY_USER_HISTORY_ACCOUNT, "")

            } else {
                mHistoryUsers.removeAt(position)
                mAccountAdapter!!.notifyDataSetChanged()

                // Otherwise the remaining accounts are serialized again, each through Gson into a
                // json-lib object, and the whole array replaces the stored history.
                val jsonArray = JSONArray()
                for (historyAccount in mHistoryUsers) {
                    val jsonObject = JSONObject.fromObject(Gson().toJson(historyAccount))
                    jsonArray.add(jsonObject)
                }
                mSPManager!!.putString(DLConfig.KEY_USER_HISTORY_ACCOUNT, jsonArray.toString())
            }
        }
    }
    private val mOnEtTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // 右侧图标（索引2）
            val drawable: Drawable = findViewById<EditText>(R.id.txt_user_name).compoundDrawables[2]
                    ?: return false
            //如果右边没有图片，不再处理
            if (event!!.action != MotionEvent.ACTION_UP)
                return false
            //如果不是抬起事件，不再处理
            if (event.x > findViewById<EditText>(R.id.txt_user_name).width
                    - findViewById<EditText>(R.id.txt_user_name).paddingRight
                    - drawable.intrinsicWidth) {

                if (mHistoryUsers.size > 0) {
                    // The Spinner is made visible only to open its dropdown; onWindowFocusChanged
                    // hides it again once the window gets focus back.
                    findViewById<Spinner>(R.id.spinner_account).visibility = View.VISIBLE
                    findViewById<Spinner>(R.id.spinner_account).performClick()

                    // Hides the keyboard so it does not cover the account dropdown.
                    val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(v!!.getWindowToken(), 0)
                }
                // Consuming the release on the icon keeps the EditText from handling it, even when
                // there is no history to show.
                return true
            }
            return false
        }
    }
    /**
     * Gets the outcome of requestPermission when it does not return true at once; on success it
     * starts the same pre-login that attemptLogin would call directly.
     */
    private val mOnPermissionRequestListener = object : onPermissionRequestListener {
        override fun onSuccess(requestCode: Int) {
            DLRequestManager.loginPre(mCurLoginName!!, mHandler, isAutoLogin, null)
        }

        override fun onDenied(requestCode: Int) {
            DLog.d("imei", "permission is not granted after requested！")
            showProgress(false)
        }

        override fun onFailed(requestCode: Int) {
            DLog.d("imei", "permission is not granted after requested！")
            showProgress(false)
        }
    }

    /**
     * Bound to the thread that builds the activity; DLRequestManager posts every login stage
     * result here, with msg.obj holding the response or error text.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            var jsonObject: JSONObject
            when (msg.what) {
                DLResponseCodes.RESP_MSG_PRE_LOGIN_SUCCESS //准登录返回成功
                -> {
                    // The pre-login response supplies rsa1 and the other keys that encodePwdDouble
                    // reads; an empty object stops the flow here with the progress UI still shown.
                    jsonObject = JSONObject.fromObject(msg.obj)
                    if (!jsonObject.isEmpty()) {
                        val rsa1 = jsonObject.getString(DLConfig.KEY_ENCRYPT_RSA1)
                        // 处理第一层密码
                        mSPwd1 = DLEncryptUtil.encodePwd(mCurPwd!!, rsa1)
                        //处理第二层密码
                        val finalpwd = DLEncryptUtil.encodePwdDouble(mSPwd1!!, jsonObject)
                        // 请求登录
                        DLRequestManager.login(mCurLoginName!!, finalpwd, this, applicationContext)

                        // Kept for a possible warning dialog; the name, first-layer password and
                        // rsa1 are also stored in preferences.
                        mCurUserRsaMap = jsonObject.toString()
                        mSPManager!!.putString(DLConfig.KEY_USER_LOGIN_NAME, mCurLoginName!!)
                        mSPManager!!.putString(DLConfig.KEY_USER_PASSWORD, mSPwd1!!)
                        mSPManager!!.putString(DLConfig.KEY_ENCRYPT_RSA1, rsa1)
                    }
                }
                DLResponseCodes.RESP_MSG_PRE_LOGIN_FAIL //准登录返回结果：失败
                -> {
                    if (!isAutoLogin) {
                        showProgress(false)
                    }
                    findViewById<ProgressBar>(R.id.progress_login).visibility = View.GONE
                    // A failed pre-login clears local user data before the error text is shown.
                    DLUserInfoManager.clearLocalUserData(mSPManager!!, false)
                    Toast.makeText(applicationContext, msg.obj.toString(), Toast.LENGTH_SHORT).show()
                }
                DLResponseCodes.RESP_MSG_LOGIN_SUCCESS //登录成功
                -> {
                    jsonObject = JSONObject.fromObject(msg.obj)
                    if (!isAutoLogin) {
                        showProgress(false)
                        Toast.makeText(applicationContext, jsonObject.getString(DLResponseCodes.KEY_RESULT), Toast.LENGTH_SHORT).show()
                    }
                    findViewById<ProgressBar>(R.id.progress_login).visibility = View.GONE
                    // Saves the response together with the name and the unencrypted password
                    // before leaving the screen.
                    DLUserInfoManager.saveUserDataLocal(mSPManager!!, jsonObject, mCurLoginName!!, mCurPwd!!)

                    // finish() runs before startActivity so the login screen leaves the back
                    // stack; the activity context can still start the main page.
                    finish()
                    // The raw response text goes to the main page as its user info extra.
                    goToMainPage(msg.obj.toString())
                }
                DLResponseCodes.RESP_MSG_LOGIN_FAIL //登录返回结果：失败
                -> {
                    findViewById<ProgressBar>(R.id.progress_login).visibility = View.GONE
                    if (!isAutoLogin) {
                        showProgress(false)
                    }
                    DLUserInfoManager.clearLocalUserData(mSPManager!!, false)
                    Toast.makeText(applicationContext, msg.obj.toString(), Toast.LENGTH_SHORT).show()
                }
                DLResponseCodes.RESP_MSG_LOGIN_WARRING //登录返回结果：警告
                -> {
                    findViewById<ProgressBar>(R.id.progress_login).visibility = View.GONE
                    if (!isAutoLogin) {
                        showProgress(false)
                    }
                    // A warning needs the user's choice; the dialog's confirm button sends
                    // loginConfirm, whose result comes back to this handler.
                    showWarnDialog(msg.obj.toString())
                }
                DLResponseCodes.RESP_MSG_SERVER_ERR_CONNECT -> {
                    showProgress(false)
                    findViewById<ProgressBar>(R.id.progress_login).visibility = View.GONE
                    // Appends a network-check hint to the error text.
                    Toast.makeText(applicationContext, msg.obj.toString() + "请检查网络！", Toast.LENGTH_SHORT).show()
                }
            }
            // Message codes not listed above fall through to the base Handler only.
            super.handleMessage(msg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // initView runs before initData because initHistoryAccount calls notifyDataSetChanged on
        // mAccountAdapter, which initView creates.
        APPManager.instance!!.putActivityToTask(this)
        initView()
        initData()
    }

    private fun initData() {
        isAutoLogin = false
        // The preference manager must exist before initHistoryAccount reads the stored history.
        mSPManager = DLSharedPreferenceManager.getInstance(this)
        initHistoryAccount()

        // An intent with ACTION_RESET_PWD prefills both fields and the current-login state from
        // its extras.
        if (intent.action != null && intent.action == ACTION_RESET_PWD) {
            mCurLoginName = intent.getStringExtra(DLConfig.KEY_USER_LOGIN_NAME)
            mCurPwd = intent.getStringExtra(DLRequestCodes.REQ_KEY_PASSWORD2)
            findViewById<EditText>(R.id.txt_user_name).setText(mCurLoginName)
            findViewById<EditText>(R.id.txt_user_pwd).setText(mCurPwd)
        }

    }

    private fun initView() {
        //注册按钮
        findViewById<Button>(R.id.btn_to_register).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                toRegister()
            }
        })
        //登录按钮
        findViewById<Button>(R.id.btn_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // attemptLogin runs only when ButtonUtils.isFastClick(1000) returns false, so
                // quick repeated taps start no second login.
                if (!ButtonUtils.isFastClick(1000)) {
                    attemptLogin()
                }
            }
        })
        //忘记密码
        findViewById<Button>(R.id.btn_forget_pwd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                toForget()
            }
        })
        //输入框布局触碰监听
        findViewById<EditText>(R.id.txt_user_name).setOnTouchListener(mOnEtTouchListener)
        //历史登录账户Spinner

        findViewById<TextView>(R.id.txt_errmsg).text = ""
        // The adapter gets the mHistoryUsers list itself and both listeners, so selections and
        // removals act on this activity's state.
        mAccountAdapter = AccountSpinnerAdapter(this@DLLoginActivity, mHistoryUsers, mOnSpinnerClickListener, monSpinnerRemoveListener)
        findViewById<Spinner>(R.id.spinner_account).adapter = mAccountAdapter

    }

    /**
     * 初始化历史登录账户
     */

    private fun initHistoryAccount() {
        // History is one JSON array string; a missing or empty value leaves the list as it is.
        val json: String? = mSPManager!!.getString(DLConfig.KEY_USER_HISTORY_ACCOUNT, null)

        if (json != null && !TextUtils.isEmpty(json)) {
            val jsonArray = JSONArray.fromObject(json.toString())
            if (jsonArray.size > 0) {
                // The list is cleared before reading so the Spinner never shows duplicate entries.
                mHistoryUsers.clear()
                for (obj in jsonArray) {
                    mHistoryUsers.add(Gson().fromJson(obj.toString(), HistoryAccount::class.java))
                }
                mAccountAdapter!!.notifyDataSetChanged()
            }
        }
    }

    private fun toForget() {
        val intent = Intent(this, DLRegisterActivity::class.java)
        // The forget-password flow uses the register screen with KEY_IS_FORGET set to true.
        intent.putExtra(DLRegisterActivity.KEY_IS_FORGET, true)
        startActivity(intent)
    }

    private fun toRegister() {
        startActivity(Intent(this, DLRegisterTypeActivity::class.java))
    }


    /**
     * 登录成功后跳转到相关页面
     */
    private fun gotoMainPage() {
        Toast.makeText(this, "登录成功！", Toast.LENGTH_SHORT).show()
        val intent = Intent(this, DLMainActivity::class.java)
        startActivity(intent)
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If there are form errors (empty or invalid fields), the
     * errors are presented and no actual login attempt is made.
     */
    private fun attemptLogin() {
        val loginName = findViewById<EditText>(R.id.txt_user_name).text.toString()
        val password = findViewById<EditText>(R.id.txt_user_pwd).text.toString()

        var cancel = false
        var focusView: View? = null

        // Check for a valid login name and password.
        if (TextUtils.isEmpty(loginName)) {
            findViewById<TextView>(R.id.txt_errmsg).text = getString(R.string.error_name_empty)
            focusView = findViewById<EditText>(R.id.txt_user_name)
            cancel = true
        } else if (!isLoginNameValid(loginName)) {
            findViewById<TextView>(R.id.txt_errmsg).text = getString(R.string.error_invalid_name)
            focusView = findViewById<EditText>(R.id.txt_user_name)
            cancel = true
        } else if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            findViewById<TextView>(R.id.txt_errmsg).text = getString(R.string.error_invalid_password)
            focusView = findViewById<EditText>(R.id.txt_user_pwd)
            cancel = true
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView!!.requestFocus()
        } else {
            // Login进度.
            showProgress(true)
            mCurLoginName = loginName
            mCurPwd = password
            isAutoLogin = false
            findViewById<TextView>(R.id.txt_errmsg).text = ""
            // If requestPermission returns true, pre-login starts here; otherwise
            // mOnPermissionRequestListener continues or stops the flow.
            if (requestPermission(Manifest.permission.READ_PHONE_STATE, PERMISSION_REQUEST_READ_PHONE_STATE, mOnPermissionRequestListener)) {
                DLRequestManager.loginPre(mCurLoginName!!, mHandler, isAutoLogin, null)
            }

        }
    }

    private fun isLoginNameValid(loginName: String): Boolean {
        //TODO: Replace this with your own logic
        return true
    }

    private fun isPasswordValid(password: String): Boolean {
        //TODO: Replace this with your own logic
        return password.length in 6..16
    }

    /**
     * Shows or hides the progress UI and toggles the focusability of the login form.
     */
    fun showProgress(show: Boolean) {
        if (show) {
            // Turns off focus on the form container while the progress bar shows; passing false
            // restores both.
            findViewById<LinearLayout>(R.id.view_login).isFocusable = false
            findViewById<ProgressBar>(R.id.progress_login).visibility = View.VISIBLE
        } else {

            findViewById<LinearLayout>(R.id.view_login).isFocusable = true
            findViewById<ProgressBar>(R.id.progress_login).visibility = View.GONE
        }
    }

    private fun showWarnDialog(warning: String) {
        val builder = AlertDialog.Builder(this@DLLoginActivity)
        builder.setMessage(warning).setNegativeButton("取消", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                builder.create().dismiss()
            }
        }).setPositiveButton("登录", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                //请求确定登录
                DLRequestManager.loginConfirm(mCurUserRsaMap!!, mCurLoginName!!, mSPwd1!!, mHandler, this@DLLoginActivity)
            }
        }).create().show()
    }


    private fun goToMainPage(userInfo: String) {
        // Same target as gotoMainPage, but passes the login response as an extra and shows no
        // toast.
        val intent = Intent(this@DLLoginActivity, DLMainActivity::class.java)
        intent.putExtra(DLConfig.USER_INFO, userInfo)
        startActivity(intent)
    }


    @RequiresApi(18)
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // When focus returns, e.g. after the account dropdown closes, a visible Spinner is hidden
        // again and the expanded flag is reset.
        if (hasFocus) {
            if (findViewById<Spinner>(R.id.spinner_account).visibility == View.VISIBLE) {
                findViewById<Spinner>(R.id.spinner_account).visibility = View.GONE
                mIsSpinnerExpened = false
            }
        }
    }

    companion object {
        val TAG: String = "DLLoginActivity.kt"
        /**
         * 创建request常量
         */
        val PERMISSION_REQUEST_READ_PHONE_STATE: Int = 0

        val REQUEST_CODE_RESETPWD = 1
        val RESULT_CODE_RESETPWD = 2

        /**
         * Intent action compared in initData to prefill the form from its extras.
         */
        val ACTION_RESET_PWD = "resetPassword"
        val ACTION_CHANGE_PWD = "changePassword"
        val KEY_NEW_PWD = "newPassword"
        val KEY_PHONE = "phone"


    }
}
