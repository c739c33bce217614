/*
 * Lets a user who arrives with a login name and an identify code choose a new password, check it
 * locally, and submit a reset request. onCreate registers the screen with APPManager, reads the
 * two intent extras in initData, then wires the buttons in initView. Tapping reset runs
 * checkInput, which stores the password in mPwd only when every check passes, and only then does
 * resetPwd send the name, code and password in a PUT. Responses come through mOnResponseLitener;
 * on success it shows the server text and calls backToToLogin, which passes the name and new
 * password on to the login screen.
 */
package com.lanrilor.developer.doulongwan.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.base.DLBaseActivity
import com.lanrilor.developer.doulongwan.base.DLog
import com.lanrilor.developer.doulongwan.config.DLConfig
import com.lanrilor.developer.doulongwan.config.DLRequestCodes
import com.lanrilor.developer.doulongwan.interfaces.onResponseListener
import com.lanrilor.developer.doulongwan.manager.APPManager
import com.lanrilor.developer.doulongwan.manager.DLSharedPreferenceManager
import com.lanrilor.developer.doulongwan.model.RequestMap
import com.lanrilor.developer.doulongwan.utils.common.OKHttpUtil

/**
 * 设置新密码
 */
class DLNewPwdActivity : DLBaseActivity()
{
	/**
	 * Read from the launching intent; it stays null if the extra is absent and is sent as-is in
	 * the reset request.
	 */
	private var mLoginName: String? = null;
	private var mIdentifyCode: String? = null;
	/**
	 * Set only by checkInput after all checks pass, so resetPwd and backToToLogin read the
	 * validated value.
	 */
	private var mPwd: String? = null;
	private var mSPManager: DLSharedPreferenceManager? = null;

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_new_pwd)
		// Registering here is what lets backToToLogin later finish this screen through APPManager.
		APPManager.instance!!.putActivityToTask(this)
		initData()
		initView()
	}

	/**
	 * 初始化数据
	 */
	fun initData()
	{
		mSPManager = DLSharedPreferenceManager.getInstance(this)
		mLoginName = intent.getStringExtra(DLConfig.KEY_USER_LOGIN_NAME)
		// Read with DLSetPwdActivity's key constant, so the screen that starts this one must put
		// the code under that same key.
		mIdentifyCode = intent.getStringExtra(DLSetPwdActivity.KEY_USER_INENTIFY_CODE)
	}

	/**
	 * 初始化视图
	 */
	private fun initView()
	{
		findViewById<ImageView>(R.id.btn_back_left).setOnClickListener { finish() }
		findViewById<Button>(R.id.btn_reset_pwd).setOnClickListener {
			// The request is sent only when validation succeeds, which is also the only path that
			// fills mPwd.
			if (checkInput())
				resetPwd()
		}
	}

	/**
	 * 验证输入
	 */
	private fun checkInput(): Boolean {
		// Checks run in a fixed order and stop at the first failure: empty, length 6–16, pattern,
		// empty confirmation, mismatch. Each failure writes to the same warning TextView and
		// focuses the field to correct. Both inputs are trimmed, so leading or trailing spaces
		// never count.
		val etNewPwd = findViewById<EditText>(R.id.et_pwd_new)
		val pwd = etNewPwd.getText().toString().trim()
		if (TextUtils.isEmpty(pwd))
		{
			findViewById<TextView>(R.id.txt_warning_pwd1).setText("请设置密码！")
			findViewById<EditText>(R.id.et_pwd_new).requestFocus()
			return false
		}else if (pwd.length < 6 || pwd.length > 16) {

			findViewById<TextView>(R.id.txt_warning_pwd1).setText("密码长度有误，必须是6-16位，字母和数字的组合！")
			findViewById<EditText>(R.id.et_pwd_new).requestFocus()
			return false
		}
		else {
			// The two lookaheads reject strings made only of digits or only of letters. For
			// example, abc123 passes; 123456 and abcdef fail; abc-12 fails because the hyphen is
			// outside the allowed class.
			val patternPwd = Regex("""^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z_]{6,16}$""")
			if (!patternPwd.matches(pwd)) {
				findViewById<TextView>(R.id.txt_warning_pwd1).setText("密码格式有误，必须是字母和数字的组合！")
				findViewById<EditText>(R.id.et_pwd_new).requestFocus()
				return false
			}else
			{
				var etComPwd = findViewById<EditText>(R.id.et_pwd_confirm)
				var comPwd = etComPwd.getText().toString().trim()
				if (TextUtils.isEmpty(comPwd))
				{
					findViewById<TextView>(R.id.txt_warning_pwd1).setText("请确认密码！")
					findViewById<EditText>(R.id.et_pwd_confirm).requestFocus()
					return false
				}else if(comPwd!=pwd)
				{
					findViewById<TextView>(R.id.txt_warning_pwd1).setText("两次密码不一致，请确认后再操作！")
					findViewById<EditText>(R.id.et_pwd_confirm).requestFocus()
					return false
				}else
				{
					this.mPwd = pwd;
					return true;
				}
			}
		}
	}

	/**
	 * 重置密码
	 */
	private fun resetPwd()
	{
		try
		{
			var requestMaps: ArrayList<RequestMap> = ArrayList<RequestMap>()
			requestMaps.add(RequestMap(DLConfig.KEY_USER_LOGIN_NAME, this.mLoginName))
			requestMaps.add(RequestMap(DLRequestCodes.REQ_KEY_IDENTIFY_CODE, this.mIdentifyCode))
			requestMaps.add(RequestMap(DLRequestCodes.REQ_KEY_PASSWORD2, this.mPwd))
			// PUT to the reset URL with no extra headers; the outcome comes back later through
			// mOnResponseLitener.
			OKHttpUtil.Put(this@DLNewPwdActivity, DLConfig.URL_USER_RESET_PWD, null, requestMaps, mOnResponseLitener)
		}finally
		{

		}
	}

	/**
	 * Toasts are posted through runOnUiThread so they run on the UI thread, whichever thread
	 * delivers the callback.
	 */
	private val mOnResponseLitener = object : onResponseListener<String> {
		override fun onFail(result: String?) {
			runOnUiThread { Toast.makeText(this@DLNewPwdActivity, result, Toast.LENGTH_SHORT).show() }
		}

		override fun onSuccess(result: String?) {
			DLog.d(TAG,result)
			runOnUiThread {
				Toast.makeText(this@DLNewPwdActivity,result,Toast.LENGTH_SHORT).show()
				backToToLogin()
			}
		}

		override fun onError(errCode: Int, error: String?) {
			DLog.e(TAG, error)
			runOnUiThread { Toast.makeText(this@DLNewPwdActivity, error, Toast.LENGTH_SHORT).show() }
		}

		override fun onWarning(result: String?) {
			// Hands the server message to the base class backToLogin; result!! throws if the
			// message is null.
			backToLogin(this@DLNewPwdActivity, false,result!!)
		}

	}

	/**
	 * 返回登录页面
	 */
	 fun backToToLogin() {
		// Finishes this screen and any open registration screen through APPManager before starting
		// login, so neither is left below it.
		APPManager.instance!!.finishActivity(this)
		APPManager.instance!!.finishActivity(DLRegisterActivity::class.java)
		var intent = Intent(this, DLLoginActivity::class.java)
		// Tags the intent with the reset action and carries the login name and the validated
		// password to DLLoginActivity.
		intent.action = DLLoginActivity.ACTION_RESET_PWD
		intent.putExtra(DLConfig.KEY_USER_LOGIN_NAME, mLoginName)
		intent.putExtra(DLRequestCodes.REQ_KEY_PASSWORD2, mPwd)
		startActivity(intent)
		finish()
	}

	companion object {
		val TAG = "DLNewPwdActivity.kt"

		val KEY_USER_INENTIFY_CODE = "identifyCode"
	}
}
