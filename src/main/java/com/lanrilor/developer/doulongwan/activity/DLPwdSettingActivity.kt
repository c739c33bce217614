/*
 * Presents the password settings menu, with one tappable zone for the payment password and one for
 * the login password. Each zone opens DLPwdEditActivity with its Int type under
 * DLPwdEditActivity.KEY_KIND. This screen is not finished, so leaving the editor returns here.
 */
package com.lanrilor.developer.doulongwan.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.base.DLWhiteActionBarActivity
import com.lanrilor.developer.doulongwan.manager.APPManager
import kotlinx.android.synthetic.main.activity_pwd_setting.*

/**
 * 密码设置
 */
class DLPwdSettingActivity: DLWhiteActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pwd_setting)
        APPManager.instance!!.putActivityToTask(this)
        initViews()
    }

    private fun initViews() {
        txt_title_left.visibility = View.GONE
        txt_title_center.visibility = View.VISIBLE
        txt_title_center.text = "密码设置"
        btn_back_left.setOnClickListener {
            finish()
        }
        zone_pwd_pay.setOnClickListener {
            toSetPwdPage(DLPwdEditActivity.TYPE_PAY)
        }
        zone_pwd_login.setOnClickListener {
            toSetPwdPage(DLPwdEditActivity.TYPE_LOGIN)
        }
    }

    // Both zones share this method, so the pay and login flows differ only in the kind value
    // passed along.
    private fun toSetPwdPage(kind: Int){
        val intent = Intent(this, DLPwdEditActivity::class.java)
        intent.putExtra(DLPwdEditActivity.KEY_KIND, kind)
        startActivity(intent)
    }
}
