/*
 * Shows the screen confirming that a password was set, and registers itself with the shared
 * APPManager on creation. The caller's string extra under DLPwdEditActivity.KEY_KIND is put in
 * front of the layout's success message. The back button only closes this screen. The mall button
 * asks APPManager to finish all activities, then opens DLMainActivity as the new start.
 */
package com.lanrilor.developer.doulongwan.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.base.DLWhiteActionBarActivity
import com.lanrilor.developer.doulongwan.manager.APPManager
import kotlinx.android.synthetic.main.activity_pwd_set_done.*

/**
 * 密码设置完成
 */
class DLPwdSetDoneActivity : DLWhiteActionBarActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pwd_set_done)
        APPManager.instance!!.putActivityToTask(this)
        initView()
    }

    private fun initView() {
        txt_title_left.visibility = View.GONE
        txt_title_center.visibility = View.GONE
        btn_back_left.setOnClickListener {
            finish()
        }
        btn_to_mall.setOnClickListener {
            toMall()
        }

        val kind = intent.getStringExtra(DLPwdEditActivity.KEY_KIND)
        txt_success_msg.text = kind + txt_success_msg.text.toString()
    }

    private fun toMall() {
        APPManager.instance!!.finishAllActivity()
        startActivity(Intent(this, DLMainActivity::class.java))
        finish()
    }
}
