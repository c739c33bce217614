/*
 * Lets the user change either the pay password or the login password, depending on an Int extra
 * read once in initView into mCurPwdType. initView shows the matching input section and wires the
 * back, change and forget buttons. A change click runs checkInput, which checks the fields in a
 * fixed order, stops at the first failure with focus and a toast, and only then calls changePwd to
 * send a PUT with the old and new passwords and the saved token. The response listener reads
 * mCurPwdType again to choose what follows a success, so that field links validation, request and
 * result handling.
 */
package com.lanrilor.developer.doulongwan.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.base.DLWhiteActionBarActivity
import com.lanrilor.developer.doulongwan.config.DLConfig
import com.lanrilor.developer.doulongwan.config.DLRequestCodes
import com.lanrilor.developer.doulongwan.interfaces.onResponseListener
import com.lanrilor.developer.doulongwan.manager.APPManager
import com.lanrilor.developer.doulongwan.manager.DLTokenManager
import com.lanrilor.developer.doulongwan.model.RequestMap
import com.lanrilor.developer.doulongwan.utils.common.OKHttpUtil

class DLPwdEditActivity : DLWhiteActionBarActivity() {

    /**
     * Starts as TYPE_PAY and is overwritten in initView; if the extra is neither TYPE_PAY nor
     * TYPE_LOGIN, no section is switched and checkInput does nothing on click.
     */
    var mCurPwdType = 1

    companion object {
        val KEY_KIND = "kind"
        val TYPE_PAY = 1
        val TYPE_LOGIN = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pwd_edit)
        APPManager.instance!!.putActivityToTask(this)
        initView()
    }

    private fun initView() {
        // A missing extra falls back to TYPE_PAY.
        mCurPwdType = intent.getIntExtra(KEY_KIND, TYPE_PAY)
        val tvLeft = findViewById<TextView>(R.id.txt_title_left)
        tvLeft.setVisibility(View.GONE)

        val tvCenter = findViewById<TextView>(R.id.txt_title_center)
        tvCenter.setVisibility(View.VISIBLE)
        // Pay mode hides the login section and the forget button, so toForget can only be reached
        // in login mode.
        if (mCurPwdType == TYPE_PAY) {
            tvCenter.setText("修改支付密码")
            (findViewById(R.id.view_pwd_login) as LinearLayout).setVisibility(View.GONE)
            (findViewById(R.id.btn_forget_pwd2) as Button).setVisibility(View.GONE)
            (findViewById(R.id.view_pwd_pay) as LinearLayout).setVisibility(View.VISIBLE)
        } else if (mCurPwdType == TYPE_LOGIN) {
            tvCenter.setText("修改登录密码")
            (findViewById(R.id.view_pwd_pay) as LinearLayout).setVisibility(View.GONE)
            (findViewById(R.id.view_pwd_login) as LinearLayout).setVisibility(View.VISIBLE)
            (findViewById(R.id.btn_forget_pwd2) as Button).setVisibility(View.VISIBLE)
        }

        val btnBack = findViewById<ImageView>(R.id.btn_back_left)
        btnBack.setOnClickListener { finish() }

        val btnChange = findViewById<Button>(R.id.btn_change_pwd)
        btnChange.setOnClickListener {
            checkInput()
        }

        val btnForget = findViewById<Button>(R.id.btn_forget_pwd2)
        btnForget.setOnClickListener { toForget() }
    }

    /**
     * 验证输入项是否合法
     */
    private fun checkInput() {
        // Each check that fails moves focus to the offending field and returns, so at most one
        // toast appears per click.
        if (mCurPwdType == TYPE_PAY) {
            val oldPwd = (findViewById(R.id.txt_pwd_pay_old) as EditText).text.toString().trim()
            val newPwd = (findViewById(R.id.txt_pwd_pay_new) as EditText).text.toString().trim()
            if (TextUtils.isEmpty(oldPwd)) {
                (findViewById(R.id.txt_pwd_pay_old) as EditText).requestFocus()
                Toast.makeText(this, "支付密码不能为空！", Toast.LENGTH_SHORT).show()
                return
            }
            // Length is counted after trim, so " 123456 " passes as 6 while "12345" fails.
            if (oldPwd.length != 6) {
                (findViewById(R.id.txt_pwd_pay_old) as EditText).requestFocus()
                Toast.makeText(this, "密码长度有误，请输入六位数字密码！", Toast.LENGTH_SHORT).show()
                return
            }
            if (TextUtils.isEmpty(newPwd)) {
                (findViewById(R.id.txt_pwd_pay_new) as EditText).requestFocus()
                Toast.makeText(this, "支付密码不能为空！", Toast.LENGTH_SHORT).show()
                return
            }
            if (newPwd.length != 6) {
                (findViewById(R.id.txt_pwd_pay_new) as EditText).requestFocus()
                Toast.makeText(this, "密码长度有误，请输入六位数字密码！", Toast.LENGTH_SHORT).show()
                return
            }
            // Compared only after both values pass the length checks.
            if (newPwd == oldPwd) {
                (findViewById(R.id.txt_pwd_pay_new) as EditText).requestFocus()
                Toast.makeText(this, "新密码和旧密码不能一致，请重新输入！", Toast.LENGTH_SHORT).show()
                return
            }
            changePwd(TYPE_PAY, oldPwd, newPwd)
        } else if (mCurPwdType == TYPE_LOGIN) {
            val oldPwd = (findViewById(R.id.txt_pwd_login_old) as EditText).text.toString().trim()
            val newPwd = (findViewById(R.id.txt_pwd_login_new) as EditText).text.toString().trim()
            val confirm = (findViewById(R.id.txt_pwd_login_confirm) as EditText).text.toString().trim()
            if (TextUtils.isEmpty(oldPwd)) {
                (findViewById(R.id.txt_pwd_login_old) as EditText).requestFocus()
                Toast.makeText(this, "登录密码不能为空！", Toast.LENGTH_SHORT).show()
                return
            }
            // Bounds are inclusive: 6 and 16 characters pass, 5 and 17 fail.
            if (oldPwd.length < 6 || oldPwd.length > 16) {
                (findViewById(R.id.txt_pwd_login_old) as EditText).requestFocus()
                Toast.makeText(this, "密码长度有误！", Toast.LENGTH_SHORT).show()
                return
            }
            if (TextUtils.isEmpty(newPwd)) {
                (findViewById(R.id.txt_pwd_login_new) as EditText).requestFocus()
                Toast.makeText(this, "登录密码不能为空！", Toast.LENGTH_SHORT).show()
                return
            }
            if (newPwd.length < 6 || newPwd.length > 16) {
                (findViewById(R.id.txt_pwd_login_new) as EditText).requestFocus()
                Toast.makeText(this, "密码长度为6-16位！", Toast.LENGTH_SHORT).show()
                return
            }
            // The two lookaheads reject a value made only of digits or only of letters, and the
            // class allows letters, digits and underscore at 6 to 16 characters; "abc123" passes,
            // "123456" and "abcdef" fail.
            if (!newPwd.matches("^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z_]{6,16}\$".toRegex())) {
                (findViewById(R.id.txt_pwd_login_new) as EditText).requestFocus()
                Toast.makeText(this, "密码格式有误，必须是字母和数字的组合！", Toast.LENGTH_SHORT).show()
                return
            }
            if (newPwd == oldPwd) {
                (findViewById(R.id.txt_pwd_login_new) as EditText).requestFocus()
                Toast.makeText(this, "新密码和旧密码不能一致，请重新输入！", Toast.LENGTH_SHORT).show()
                return
            }
            // Confirmation is checked last, so it is compared only against a new password that has
            // already passed every rule.
            if (TextUtils.isEmpty(confirm)) {
                (findViewById(R.id.txt_pwd_login_confirm) as EditText).requestFocus()
                Toast.makeText(this, "确认登录密码不能为空！", Toast.LENGTH_SHORT).show()
                return
            }
            if (newPwd != confirm) {
                (findViewById(R.id.txt_pwd_login_confirm) as EditText).requestFocus()
                Toast.makeText(this, "两次输入密码不一致，请检查！", Toast.LENGTH_SHORT).show()
                return
            }
            changePwd(TYPE_LOGIN, oldPwd, newPwd)
        }
    }

    /**
     * 忘记密码
     */
    private fun toForget() {
        // Reuses the register screen with KEY_IS_FORGET set to true instead of a separate reset
        // screen.
        val intent = Intent(this, DLRegisterActivity::class.java)
        intent.putExtra(DLRegisterActivity.KEY_IS_FORGET, true)
        startActivity(intent)

    }

    private fun changePwd(type: Int, pwdOld: String, pwdNew: String) {
        // Pay URL is the default; only TYPE_LOGIN switches to the login-password URL.
        var url = DLConfig.URL_USER_CHANGE_PWD_PAY
        if (type == TYPE_LOGIN) {
            url = DLConfig.URL_USER_CHANGE_PWD
        }
        //拼接请求参数
        val formBody = ArrayList<RequestMap>()
        formBody.add(RequestMap(DLRequestCodes.REQ_KEY_PASSWORD_OLD, pwdOld))
        formBody.add(RequestMap(DLRequestCodes.REQ_KEY_PASSWORD_NEW, pwdNew))
        // The listener is a property initialized when the activity is constructed, so it is
        // already set by the time a click reaches this call.
        OKHttpUtil.Put(this, url, DLTokenManager.getToken(this), formBody, onPwdChangedLsitener)
    }

    /**
     * 修改密码监听，根据响应值进行后续操作
     * 失败提示错误信息，成功则跳转到设置完成页或重新登录
     */
    private val onPwdChangedLsitener = object : onResponseListener<String> {
        override fun onSuccess(result: String?): Unit {
            // Work is posted with runOnUiThread so the toasts and startActivity run on the main
            // thread whatever thread OKHttpUtil calls back on.
            runOnUiThread(Runnable {
                if (mCurPwdType == TYPE_PAY) {
                    val intent = Intent(this@DLPwdEditActivity, DLPwdSetDoneActivity::class.java)
                    Toast.makeText(this@DLPwdEditActivity, "密码修改成功！，" + result, Toast.LENGTH_SHORT).show()
                    // Puts a String under KEY_KIND here, while this screen itself reads that key
                    // as an Int.
                    intent.putExtra(KEY_KIND, "支付")
                    startActivity(intent)
                }
                //修改完登陆密码，用新密码重新登录
                if (mCurPwdType == TYPE_LOGIN) {
                    Toast.makeText(this@DLPwdEditActivity, "密码修改成功，请重新登录!", Toast.LENGTH_SHORT).show()
                    // result.toString() turns a null result into the text "null" rather than
                    // failing.
                    backToLogin(this@DLPwdEditActivity, false, result.toString())
                }

            })
        }

        // onFail and onWarning show the same message built from the server text.
        override fun onFail(result: String?): Unit {
            runOnUiThread(Runnable { Toast.makeText(this@DLPwdEditActivity, "修改失败，" + result, Toast.LENGTH_SHORT).show() })
        }

        override fun onWarning(result: String?): Unit {
            runOnUiThread(Runnable { Toast.makeText(this@DLPwdEditActivity, "修改失败，" + result, Toast.LENGTH_SHORT).show() })
        }

        override fun onError(errCode: Int, error: String?): Unit {
            // Only the numeric code is shown; the error text is not displayed.
            runOnUiThread(Runnable { Toast.makeText(this@DLPwdEditActivity, "修改失败，错误代码：" + errCode, Toast.LENGTH_SHORT).show() })
        }
    }

}
