/*
 * Drives a phone-verified screen that either registers a new account or, when started with the
 * forget flag, verifies the phone before a password reset. The user enters a login name and phone,
 * then asks for an SMS code through DLRequestManager. On success, btnTimeCounting locks the button
 * behind a countdown that onStop and onResume stop and reset through mIsStoped and mCountNo. The
 * next button re-validates the inputs and the 6-character code. It then POSTs a registration or
 * PUTs a reset request, and on success gotoPwdPage forwards the values that the check methods
 * stored in the fields.
 */
package com.lanrilor.developer.doulongwan.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.Toast

import com.cloudyotech.mobile.utils.common.PhoneFormatCheckUtil
import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.base.DLog
import com.lanrilor.developer.doulongwan.config.DLConfig
import com.lanrilor.developer.doulongwan.config.DLRequestCodes
import com.lanrilor.developer.doulongwan.interfaces.onResponseListener
import com.lanrilor.developer.doulongwan.manager.APPManager
import com.lanrilor.developer.doulongwan.manager.DLRequestManager
import com.lanrilor.developer.doulongwan.model.RequestMap
import com.lanrilor.developer.doulongwan.utils.common.OKHttpUtil

import kotlinx.android.synthetic.main.activity_register.*

import java.util.ArrayList

class DLRegisterActivity : AppCompatActivity() {
    private var mCurStep = 0
    private var mInviteCode: String? = null
    private var mCurUserType = DLRegisterTypeActivity.USER_TYPE_PERSONAL//注册类型
    private var mLoginName: String? = null
    private var mPhone: String? = null
    private var mIdentifyCode: String? = null
    private var mIsForget = false
    /**
     * Set to false in initData and onResume and to true in onStop; the countdown thread reads it
     * before each tick.
     */
    var mIsStoped = false
    // Bumped by onStop, so a countdown started before it ends even if onResume follows at once.
    @Volatile private var mCountNo = 0
    private var mIsTeamRegist = false
    private var mUserType = DLRegisterTypeActivity.USER_TYPE_PERSONAL   //1个人 2 团队

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        DLog.d(TAG, "onCreate...")
        // The !! throws a NullPointerException if APPManager.instance is null, before any view is
        // set up.
        APPManager.instance!!.putActivityToTask(this)

        initView()
        initData()
    }


    /**
     * Also runs right after onCreate. It restores the code button, so a countdown ended by onStop
     * never leaves the button disabled when the screen returns.
     */
    override fun onResume() {
        super.onResume()
        mIsStoped = false
        btn_identify_code.text = resources.getString(R.string.get_code)
        btn_identify_code.isEnabled = true
    }

    private fun initView() {
        // A missing extra and an extra set to false both select registration mode; mIsForget later
        // picks the request URL, the HTTP method and the next screen.
        if (intent.hasExtra(KEY_IS_FORGET) && intent.getBooleanExtra(KEY_IS_FORGET, false)) {
            mIsForget = true
            txt_title_left.text = "手机验证"
        } else {
            mIsForget = false
            txt_title_left.text = "注册账号"
        }
        btn_back_left.setOnClickListener {
            finish()
        }

        btn_identify_code.setOnClickListener {
            if (checkInputData())
                getIdentifyCode()
        }

        btn_to_pwd.setOnClickListener {
            // The && order makes name and phone errors show before code errors, and the code check
            // is skipped if they fail.
            if (checkInputData() && checkInputIdentifyCode())
                requestCheckInfo()
        }
    }


    private fun initData() {
        mIsStoped = false
        // An invite-code extra that is present but empty changes nothing, so the defaults
        // (personal, not team) stay.
        if (intent.hasExtra(KEY_INVITE_CODE)) {
            val inviteCode = intent.getStringExtra(KEY_INVITE_CODE)
            if (!TextUtils.isEmpty(inviteCode)) {
                mInviteCode = inviteCode
                mIsTeamRegist = true
                mUserType = DLRegisterTypeActivity.USER_TYPE_ENTER
            }
        } else {
            mIsTeamRegist = false
            mUserType = DLRegisterTypeActivity.USER_TYPE_PERSONAL
        }
    }


    private fun checkInputData(): Boolean {

        val loginName = et_username.text.toString().trim()
        if (TextUtils.isEmpty(loginName)) {
            Toast.makeText(this, "请输入账户名！", Toast.LENGTH_SHORT).show()
            et_username.requestFocus()
            return false
        }
        // Gives a specific message for 1-character names. Names longer than 12 pass here and are
        // caught by the regex below with the generic format message.
        if (loginName.length < 2) {
            Toast.makeText(this, "账户名过短，请输入2-12位账户名！", Toast.LENGTH_SHORT).show()
            et_username.requestFocus()
            return false
        }
        if (!Regex("^[A-Za-z0-9\\u4e00-\\u9fa5]{2,12}$").matches(loginName)) {
            Toast.makeText(this, "账户名格式错误！", Toast.LENGTH_SHORT).show()
            et_username.requestFocus()
            return false
        }


        // Stored before the phone is checked, so a failed phone check still updates mLoginName.
        mLoginName = loginName

        val phone = et_phone.text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号！", Toast.LENGTH_SHORT).show()
            et_phone.requestFocus()
            return false
        }
        if (!PhoneFormatCheckUtil.isPhoneLegal(phone)) {
            Toast.makeText(this, "非法手机号，请重新输入！", Toast.LENGTH_SHORT).show()
            et_phone.requestFocus()
            return false
        }
        mPhone = phone
        return true
    }

    private fun checkInputIdentifyCode(): Boolean {
        val identifyCode = et_identify_code.text.toString().trim()
        if (TextUtils.isEmpty(identifyCode)) {
            Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show()
            et_identify_code.requestFocus()
            return false
        }
        // Only the length is checked, so "12345a" passes and is sent as the code.
        if (identifyCode.length != 6) {
            Toast.makeText(this, "非法验证码！", Toast.LENGTH_SHORT).show()
            et_identify_code.requestFocus()
            return false
        }
        mIdentifyCode = identifyCode
        return true
    }

    private fun getIdentifyCode() {
        // The request carries "registered" in reset mode and "unregistered" in registration mode.
        val checkType = if (mIsForget)
            "registered"
        else
            "unregistered"
        // Reads the fields again rather than mPhone, but checkInputData has just validated the
        // same trimmed values.
        val phone = et_phone.text.toString().trim()
        val name = et_username.text.toString().trim()
        DLRequestManager.getIdentifyCode(this, phone, checkType, name, mOnGetCodelistener)
    }

    fun requestCheckInfo() {
        val list = ArrayList<RequestMap>()
        list.add(RequestMap(DLConfig.KEY_USER_LOGIN_NAME, et_username.text.toString().trim()))
        list.add(RequestMap(DLConfig.KEY_USER_PHONE, et_phone.text.toString().trim()))
        // mIdentifyCode is non-null here because the click handler runs checkInputIdentifyCode
        // first.
        list.add(RequestMap(DLRequestCodes.REQ_KEY_IDENTIFY_CODE, mIdentifyCode))
        if (!mIsForget) {
            // mIsTeamRegist is true only when initData found a non-empty invite code, so a type of
            // USER_TYPE_ENTER always comes with an invite code.
            if (mIsTeamRegist) {
                list.add(RequestMap(DLConfig.KEY_TYPE, DLRegisterTypeActivity.USER_TYPE_ENTER))
                list.add(RequestMap(DLRequestCodes.REQ_KEY_INVITE_CODE, mInviteCode))
            } else {
                list.add(RequestMap(DLConfig.KEY_TYPE, DLRegisterTypeActivity.USER_TYPE_PERSONAL))
            }
            // Registration sends the list as an async POST. The reset branch uses Put, and its
            // list has no type or invite-code entries.
            OKHttpUtil.OKHttpPostAsync(
                this,
                DLConfig.URL_USER_REGISTER,
                null,
                list,
                mOnResponseLister
            )
        } else {
            OKHttpUtil.Put(
                this,
                DLConfig.URL_USER_RESET_PWD,
                null,
                list,
                mOnResponseLister2
            )
        }

    }

    /**
     * The result argument is not used; the destination depends only on mIsForget, so both response
     * listeners lead to the same branching.
     */
    fun gotoPwdPage(result: String?) {
        if (mIsForget) {
            val intent = Intent(this@DLRegisterActivity, DLNewPwdActivity::class.java)
            intent.putExtra(DLConfig.KEY_USER_LOGIN_NAME, mLoginName)
            intent.putExtra(DLNewPwdActivity.KEY_USER_INENTIFY_CODE, mIdentifyCode.toString())
            startActivity(intent)
        } else {
            // In a personal registration mInviteCode is null and is put into the extra as null.
            val intent = Intent(this@DLRegisterActivity, DLSetPwdActivity::class.java)
            intent.putExtra(DLConfig.KEY_USER_PHONE, mPhone)
            intent.putExtra(DLSetPwdActivity.KEY_USER_INVITE_CODE, mInviteCode)
            intent.putExtra(DLSetPwdActivity.KEY_USER_INENTIFY_CODE, mIdentifyCode.toString())
            intent.putExtra(DLConfig.KEY_USER_LOGIN_NAME, mLoginName)
            intent.putExtra(DLSetPwdActivity.KEY_USER_TYPE, mUserType)
            startActivity(intent)
        }

    }


    /**
     * Each callback wraps its UI work in runOnUiThread, so toasts and the button countdown run on
     * the main thread whichever thread delivers the response.
     */
    private val mOnGetCodelistener = object : onResponseListener<String> {
        override fun onSuccess(result: String?) {
            runOnUiThread {
                Toast.makeText(this@DLRegisterActivity, "验证码发送成功，请注意查收！", Toast.LENGTH_SHORT).show()
                // The countdown starts only after the server reports success; a failed request
                // leaves the button enabled for another try.
                btnTimeCounting()
            }
        }

        override fun onFail(result: String?) {
            runOnUiThread { Toast.makeText(this@DLRegisterActivity, "验证码获取失败，$result", Toast.LENGTH_SHORT).show() }
        }

        override fun onWarning(result: String?) {
            runOnUiThread { Toast.makeText(this@DLRegisterActivity, "验证码获取失败，$result", Toast.LENGTH_SHORT).show() }
        }

        // Only this path logs; the error code is written to the log but not shown to the user.
        override fun onError(errCode: Int, error: String?) {
            DLog.e(TAG, "$errCode$error")
            runOnUiThread { Toast.makeText(this@DLRegisterActivity, "验证码获取失败，$error", Toast.LENGTH_SHORT).show() }
        }

    }

    /**
     * Handles the registration POST. Success opens the set-password screen, and every failure
     * shows the same prefixed toast with the server text.
     */
    private val mOnResponseLister = object : onResponseListener<String> {
        override fun onSuccess(result: String?) {
            runOnUiThread {
                gotoPwdPage(result)
            }

        }

        override fun onFail(result: String?) {
            runOnUiThread { Toast.makeText(this@DLRegisterActivity, "认证失败，$result", Toast.LENGTH_SHORT).show() }
        }

        override fun onWarning(result: String?) {
            runOnUiThread { Toast.makeText(this@DLRegisterActivity, "认证失败，$result", Toast.LENGTH_SHORT).show() }
        }

        override fun onError(errCode: Int, error: String?) {
            runOnUiThread { Toast.makeText(this@DLRegisterActivity, "认证失败，$error", Toast.LENGTH_SHORT).show() }
        }

    }

    /**
     * Handles the reset PUT with the same bodies as mOnResponseLister; gotoPwdPage picks the
     * new-password screen because mIsForget is true.
     */
    private val mOnResponseLister2 = object : onResponseListener<String> {
        override fun onSuccess(result: String?) {
            runOnUiThread {
                gotoPwdPage(result)
            }

        }

        override fun onFail(result: String?) {
            runOnUiThread { Toast.makeText(this@DLRegisterActivity, "认证失败，$result", Toast.LENGTH_SHORT).show() }
        }

        override fun onWarning(result: String?) {
            runOnUiThread { Toast.makeText(this@DLRegisterActivity, "认证失败，$result", Toast.LENGTH_SHORT).show() }
        }

        override fun onError(errCode: Int, error: String?) {
            runOnUiThread { Toast.makeText(this@DLRegisterActivity, "认证失败，$error", Toast.LENGTH_SHORT).show() }
        }

    }

    /**
     * Starts a 60-second resend countdown on a background thread, one tick per second. Each tick
     * posts the remaining seconds to the button, and at zero the button is re-enabled. The loop
     * ends early once onStop has run, also when the screen was resumed in between.
     */
    internal fun btnTimeCounting() {
        // Disabled on the calling UI thread before the worker starts, so a quick second tap cannot
        // send another request.
        btn_identify_code.isEnabled = false
        var t = 60
        // Snapshot of the generation current at start; the worker compares it with mCountNo on
        // every loop check.
        val countNo = mCountNo
        Thread(Runnable {
            DLog.d(TAG, "start counting. isstop=$mIsStoped")
            // Checked before and after each sleep, so a stop during the sleep posts no more ticks.
            while (t > 0 && !mIsStoped && countNo == mCountNo) {
                DLog.d(TAG, "counting... t=$t")
                Thread.sleep(1000)
                if (countNo != mCountNo) break
                t--
                runOnUiThread {
                    if (t == 0) {
                        btn_identify_code.text = resources.getString(R.string.get_code)
                        btn_identify_code.isEnabled = true
                    } else {
                        btn_identify_code.text = t.toString() + "秒后重发"
                    }

                }

            }
        }).start()
    }

    override fun onStop() {
        super.onStop()
        // Both writes are needed: the flag ends the loop, and the increment also ends a worker
        // whose flag check would pass again after a quick onResume.
        mIsStoped = true
        mCountNo++
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clears the mode flag when the activity is destroyed; a new instance reads it again from
        // its intent in initView.
        mIsForget = false
    }

    companion object {

        val TAG = "DLRegisterActivity.kt"
        /**
         * Intent extra read as a boolean with default false; true selects reset mode.
         */
        val KEY_IS_FORGET = "isForget"
        /**
         * Intent extra holding the invite code; a non-empty value turns on team registration with
         * USER_TYPE_ENTER.
         */
        val KEY_INVITE_CODE = "inviteCode"
    }
}
