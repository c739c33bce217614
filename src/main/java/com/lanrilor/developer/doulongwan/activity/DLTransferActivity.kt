/*
 * Shows the transfer-flow layout and registers itself in APPManager's activity task so that a
 * later finishAllActivity call can close it; the only behaviour wired up is the back arrow, which
 * just finishes the page.
 */
package com.lanrilor.developer.doulongwan.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.base.DLWhiteActionBarActivity
import com.lanrilor.developer.doulongwan.manager.APPManager

/**
 * 功能：转账流程页面
 */

class DLTransferActivity : DLWhiteActionBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer)
        APPManager.instance!!.putActivityToTask(this)
        initViews()
    }

    /**
     * 初始化控件
     */
    private fun initViews() {
        val btnBack = findViewById(R.id.btn_back_left) as ImageView
        btnBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })
    }
}
