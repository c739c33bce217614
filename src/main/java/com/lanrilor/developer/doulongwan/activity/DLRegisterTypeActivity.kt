/*
 * Lets a new user choose personal or enterprise registration. Personal goes straight to
 * DLRegisterActivity. Enterprise first goes through DLRegisterInviteActivity to enter an invite
 * code. The companion constants name the two user types, and this screen stays open behind
 * whichever page it starts.
 */
package com.lanrilor.developer.doulongwan.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.base.DLBaseActivity
import com.lanrilor.developer.doulongwan.manager.APPManager
import kotlinx.android.synthetic.main.activity_register_type.*

class DLRegisterTypeActivity : DLBaseActivity() {

    companion object {
        val KEY_USER_TYPE = "userType"
        val USER_TYPE_PERSONAL = 1
        val USER_TYPE_ENTER = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_type)
        APPManager.instance!!.putActivityToTask(this)
        initViews()
    }

    private fun initViews(){
        btn_personal.setOnClickListener {
            toRegister(USER_TYPE_PERSONAL)
        }
        btn_enterprise.setOnClickListener {
            toRegister(USER_TYPE_ENTER)
        }
        txt_title_left.visibility = View.GONE
        btn_back_left.setOnClickListener {
            finish()
        }
    }

    // Each button passes one of the two companion constants, so one branch always fills the
    // intent. The chosen type itself is not attached as an extra.
    private fun toRegister(type: Int){
        var intent: Intent? = null
        if (type == USER_TYPE_PERSONAL){
            intent = Intent(this, DLRegisterActivity::class.java)
        }else if (type == USER_TYPE_ENTER){
            intent = Intent(this, DLRegisterInviteActivity::class.java)
        }
        startActivity(intent)
    }
}
