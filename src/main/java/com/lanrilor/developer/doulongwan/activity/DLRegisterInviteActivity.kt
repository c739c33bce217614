/*
 * Collects an invite code before registration and passes it on to DLRegisterActivity. The next
 * button runs checkInviteCode, which trims the input. An empty code or a wrong length is rejected
 * with a toast. Otherwise the register screen starts with the code under KEY_INVITE_CODE. This
 * screen is not finished on success, so going back from registering returns here.
 */
package com.lanrilor.developer.doulongwan.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.base.DLBaseActivity
import com.lanrilor.developer.doulongwan.manager.APPManager
import kotlinx.android.synthetic.main.activity_register_invite.*

class DLRegisterInviteActivity: DLBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_invite)
        APPManager.instance!!.putActivityToTask(this)
        initView()
    }

    private fun initView() {
        txt_title_left.text = "输入邀请码"
        btn_back_left.setOnClickListener {
            finish()
        }
        btn_next.setOnClickListener {
            checkInviteCode()
        }
    }

    fun checkInviteCode(){
        val inputCode = et_invite_code.text
        val inviteCode = inputCode.trim().toString()

        if (!TextUtils.isEmpty(inviteCode)){
            // Length is counted after trimming, so "  AB12CD34 " becomes 8 characters and passes.
            // A code of 7 or 10 characters shows the length toast.
            if (inviteCode.length in 8..9){
                toRegister(inviteCode)
                return
            }
            Toast.makeText(this, "邀请码长度有误，请修改后重试！", Toast.LENGTH_SHORT).show()
        }else{
            Toast.makeText(this, "请输入邀请码！", Toast.LENGTH_SHORT).show()
        }
    }

    private fun toRegister(code: String){
        val intent = Intent(this, DLRegisterActivity::class.java)
        intent.putExtra(DLRegisterActivity.KEY_INVITE_CODE, code)
        startActivity(intent)
    }
}
