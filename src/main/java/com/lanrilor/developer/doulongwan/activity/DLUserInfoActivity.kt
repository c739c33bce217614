/*
 * Shows the signed-in account's details from local preferences and lets the user rename the
 * nickname, open the password and delivery-address screens, or log out. onCreate registers the
 * screen with APPManager's task list, wires click handlers in initViews, then fills the login
 * name, nickname and avatar in getLocalUerinfo. The rename dialog is built once and reused. Its
 * confirm button trims the input and passes it to checkNewNickname, which drops empty or unchanged
 * names before changeNickname sends a PUT. Logout posts to the server, and on success or warning
 * opens the login screen and calls APPManager.finishAllActivity.
 */
package com.lanrilor.developer.doulongwan.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.facebook.drawee.view.SimpleDraweeView
import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.base.DLWhiteActionBarActivity
import com.lanrilor.developer.doulongwan.base.DLog
import com.lanrilor.developer.doulongwan.config.DLConfig
import com.lanrilor.developer.doulongwan.interfaces.onResponseListener
import com.lanrilor.developer.doulongwan.interfaces.onTextDialogClickListener
import com.lanrilor.developer.doulongwan.manager.APPManager
import com.lanrilor.developer.doulongwan.manager.CusDialogManager
import com.lanrilor.developer.doulongwan.manager.DLSharedPreferenceManager
import com.lanrilor.developer.doulongwan.manager.DLTokenManager
import com.lanrilor.developer.doulongwan.model.RequestMap
import com.lanrilor.developer.doulongwan.utils.common.OKHttpUtil

/**
 * WAN账户个人信息
 */
class DLUserInfoActivity : DLWhiteActionBarActivity() {
    /**
     * Set in initData. The !! reads in getLocalUerinfo depend on onCreate having called initData
     * first.
     */
    private var mSPManager: DLSharedPreferenceManager? = null
    // 账号名
    private var mLoginName = "未知"
    // 昵称
    var mNickname: String = "暂无"
    /**
     * Holds the name sent in the latest rename request, so mOnRenameListener can copy it into
     * mNickname once the server accepts it.
     */
    private var mNewNickname: String? = null
    // 头像icon地址
    private var mIconUrl: String? = null
    // 实名制信息
    private var mIsIdentified: Boolean = false
    /**
     * Built on the first showRenameDialog call and kept for reuse, so each later call shows the
     * same dialog views again. dismissDialog closes it.
     */
    private var mRenameDialog: AlertDialog? = null
    /**
     * Replaced on each logout tap. The logout callbacks dismiss whichever instance was created
     * last.
     */
    private var mLogoutDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        // 添加到任务栈
        APPManager.instance!!.putActivityToTask(this)

        // initViews must follow setContentView because it looks up views in that layout. initData
        // then fills the labels in the same layout.
        initViews()
        initData()
    }

    private fun initViews() {
        // Hides the left title text and shows the centred title with this page's name instead.
        var txt_title_left = this.findViewById(R.id.txt_title_left) as TextView
        txt_title_left.visibility = View.GONE
        var txt_title_center = this.findViewById(R.id.txt_title_center) as TextView
        txt_title_center.visibility = View.VISIBLE
        txt_title_center.text = "个人信息"
        // 返回
        var btn_back = this.findViewById(R.id.btn_back_left) as ImageView
        btn_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        // 退出账号
        var btn_logout = this.findViewById(R.id.btn_logout) as Button
        btn_logout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showLogoutDialog()
            }
        })
        // 账号密码
        var zone_pwd = this.findViewById(R.id.zone_pwd) as RelativeLayout
        zone_pwd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                toSetPwd()
            }
        })
        // 收货地址
        val zone_address = this.findViewById(R.id.zone_address) as RelativeLayout
        zone_address.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                toFullWebview()
            }
        })
        // 昵称
        val zone_nickname = this.findViewById(R.id.zone_nickname) as RelativeLayout
        zone_nickname.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                showRenameDialog()
            }
        })
    }

    /**
     * The first call builds the dialog with its confirm and cancel handlers. Every call reloads
     * mNickname into the text field and moves the cursor to the end, so the field reflects the
     * last successful rename. For a nickname "Tom" the selection index is 3.
     */
    private fun showRenameDialog() {
        // 加载编辑窗口
        if (mRenameDialog == null) {
            mRenameDialog = CusDialogManager(this)
                    .createCusDialog(R.layout.item_dialog_rename, R.id.btn_sure, R.id.btn_cancel,
                            object : View.OnClickListener {
                                override fun onClick(p0: View?) {
                                    // Reads the field when confirm is clicked, so the text the
                                    // user typed is used, not the value set when the dialog
                                    // opened.
                                    var dialog = mRenameDialog!!
                                    var et_nickname = dialog.findViewById(R.id.txt_dialog_nickname) as EditText
                                    var nickname = et_nickname.text.toString()
                                    checkNewNickname(nickname.trim())
                                }
                            },
                            object : View.OnClickListener {
                                override fun onClick(p0: View?) {
                                    dismissDialog()
                                }
                            })
        }
        var dialog = mRenameDialog!!
        // Touching outside does not close the dialog. Only cancel, or a finished request other
        // than a warning, closes it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // 赋值当前昵称，并将光标放到最后
        (dialog.findViewById(R.id.txt_dialog_nickname) as EditText).setText(mNickname)
        (dialog.findViewById(R.id.txt_dialog_nickname) as EditText).setSelection(mNickname.length)
    }

    companion object {
        val TAG: String = "DLUserInfoActivity"
    }

    /**
     * 获取本地用户缓存信息
     */
    private fun initData() {
        // Fetches the preference store instance for this context before getLocalUerinfo reads from
        // it.
        mSPManager = DLSharedPreferenceManager.getInstance(this)

        getLocalUerinfo()
    }

    // 获取本地用户信息
    private fun getLocalUerinfo() {
        // 账号名
        mLoginName = mSPManager!!.getString(DLConfig.KEY_USER_LOGIN_NAME, "未知")!!
        // 昵称
        mNickname = mSPManager!!.getString(DLConfig.KEY_USER_NICKNAME, "暂无")!!
        // 头像
        mIconUrl = mSPManager!!.getString(DLConfig.KEY_USER_ICON_URL, null)

        // A stored literal string "null" is treated like a missing value and replaced with the
        // same placeholder used as the default.
        if (mLoginName.equals("null")) {
            mLoginName = "未知"
        }
        var txt_loginname = this.findViewById(R.id.txt_loginname2) as TextView
        txt_loginname.text = mLoginName

        if (mNickname.equals("null")) {
            mNickname = "暂无"
        }
        var txt_nickname = this.findViewById(R.id.txt_nickname2) as TextView
        txt_nickname.text = mNickname

        // The avatar is only loaded when a URL was stored. Otherwise the layout's own image stays.
        if (mIconUrl != null) {
            var img_user_icon = this.findViewById(R.id.img_user_icon2) as SimpleDraweeView
            img_user_icon.setImageURI(mIconUrl)
        }
    }

    // 全功能webview
    private fun toFullWebview() {
        // The token string is appended as the authorization query parameter so the web page
        // receives it. The page title and URL go to DLWebviewActivity as extras.
        val url: String = DLConfig.URL_WEB_USER_ADDRESS + "?authorization=" + DLTokenManager.getTokenStr(this)
        var intent = Intent(this, DLWebviewActivity::class.java)
        intent.putExtra(DLWebviewActivity.KEY_DESCRIPTION, "收货地址")
        intent.putExtra(DLWebviewActivity.KEY_URL, url)
        startActivity(intent)
    }

    // 设置密码
    private fun toSetPwd() {
        startActivity(Intent(this, DLPwdSettingActivity::class.java))
    }

    /**
     * Builds a new confirm dialog with an empty title on each tap. Confirm calls logout, and
     * cancel dismisses this dialog.
     */
    private fun showLogoutDialog() {
        mLogoutDialog = CusDialogManager(this)
                .normalDialog("", "确定退出？", "退出", "取消",
                        DialogInterface.OnClickListener { _, _ -> logout() },
                        DialogInterface.OnClickListener { _, _ -> mLogoutDialog!!.dismiss() })
        mLogoutDialog!!.show()
    }

    // 退出账号
    private fun logout() {
        // Posts with the token and no body parameters. Each callback switches to runOnUiThread
        // before showing toasts, dismissing dialogs or starting activities.
        OKHttpUtil.OKHttpPostAsync(this, DLConfig.URL_USER_LOGOUT, DLTokenManager.getToken(this), null,
                object : onResponseListener<String> {
                    // A warning leads to the login screen like success does, but it leaves the
                    // confirm dialog undismissed.
                    override fun onWarning(result: String?) {
                        runOnUiThread {
                            Toast.makeText(this@DLUserInfoActivity, result, Toast.LENGTH_SHORT).show()
                            startActivity(Intent(this@DLUserInfoActivity, DLLoginActivity::class.java))
                            APPManager.instance!!.finishAllActivity()
                        }
                    }

                    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
                    override fun onSuccess(result: String?) {
                        runOnUiThread {
                            Toast.makeText(this@DLUserInfoActivity, result, Toast.LENGTH_SHORT).show()
                            // 关闭确认对话框
                            mLogoutDialog!!.dismiss()
                            startActivity(Intent(this@DLUserInfoActivity, DLLoginActivity::class.java))
                            APPManager.instance!!.finishAllActivity()
                        }
                    }

                    // A failure only shows the message. The confirm dialog stays open, so the user
                    // can retry or cancel.
                    override fun onFail(result: String?) {
                        runOnUiThread { Toast.makeText(this@DLUserInfoActivity, result, Toast.LENGTH_SHORT).show() }
                    }

                    // On error the dialog closes without any message, and this screen stays open.
                    override fun onError(errCode: Int, error: String?) {
                        runOnUiThread { mLogoutDialog!!.dismiss() }
                    }
                })
    }

    // 前往实名制
    private fun toIdentify() {
        if (mIsIdentified) {
            startActivity(Intent(this, DLIdentifyActivity::class.java))
        } else {
            startActivity(Intent(this, DLIdentifyInfoActivity::class.java))
        }
    }

    // 我的卡券
    private fun toMyCards() {
        startActivity(Intent(this, DLMyCardsActivity::class.java))
    }

    // 判断新昵称
    fun checkNewNickname(newName: String) {
        if (TextUtils.isEmpty(newName)) {
            Toast.makeText(this, "昵称不能为空，请重新输入！", Toast.LENGTH_SHORT).show()
            return
        } else if (newName.equals(mNickname)) {
            Toast.makeText(this, "新旧昵称不能重复，请重新输入！", Toast.LENGTH_SHORT).show()
        } else {
            changeNickname(newName)
        }
    }

    /**
     * 修改昵称
     */
    private fun changeNickname(newName: String) {
        // Stored before the request so the success callback knows which name to show. A second
        // request sent before the first returns overwrites it.
        mNewNickname = newName
        val params = ArrayList<RequestMap>()
        params.add(RequestMap(DLConfig.KEY_USER_NICKNAME, newName))
        OKHttpUtil.Put(this, DLConfig.URL_USER_RENAME_NICKNAME,
                DLTokenManager.getToken(this), params, mOnRenameListener)
    }

    /**
     * Every outcome except a warning closes the rename dialog. Only success changes mNickname and
     * the nickname label. A failure shows the server's text, while an error is logged and then
     * shows a fixed message.
     */
    private val mOnRenameListener = object : onResponseListener<String> {
        override fun onSuccess(result: String?) {
            runOnUiThread {
                Toast.makeText(this@DLUserInfoActivity, "修改成功！", Toast.LENGTH_SHORT).show()
                dismissDialog()
                mNickname = mNewNickname!!
                val txt_nickname = findViewById(R.id.txt_nickname2) as TextView
                txt_nickname.text = mNickname
            }
        }

        override fun onWarning(result: String?) {
            // Unlike the other callbacks, this one passes the server message straight to
            // backToLogin without going through runOnUiThread.
            backToLogin(this@DLUserInfoActivity, false, result!!)
        }

        override fun onError(errCode: Int, error: String?) {
            DLog.e(TAG, error)
            runOnUiThread {
                Toast.makeText(this@DLUserInfoActivity, "操作异常，请稍后再试！", Toast.LENGTH_SHORT).show()
                dismissDialog()
            }
        }

        override fun onFail(result: String?) {
            runOnUiThread {
                dismissDialog()
                Toast.makeText(this@DLUserInfoActivity, result, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Does nothing if the rename dialog was never built.
     */
    fun dismissDialog() {
        mRenameDialog?.dismiss()
    }

    private val mRenameCancelListener = object : onTextDialogClickListener {
        override fun onClick(view: View, editText: EditText, nowText: String) {
            if (mRenameDialog != null) {
                mRenameDialog?.dismiss()
            }
        }
    }

    private val mRenameSureListener = object : onTextDialogClickListener {
        override fun onClick(view: View, editText: EditText, nowText: String) {
            checkNewNickname(nowText.trim())
        }
    }
}
