/*
 * Shows the identity information layout and registers it with APPManager. The bar title is set in
 * code, and the bar's back image closes the screen.
 */
package com.lanrilor.developer.doulongwan.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.base.DLWhiteActionBarActivity
import com.lanrilor.developer.doulongwan.manager.APPManager


class DLIdentifyInfoActivity : DLWhiteActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identify_info)
        APPManager.instance!!.putActivityToTask(this)
        initViews()
    }

    private fun initViews() {
        val btn_bar_back = findViewById<ImageView>(R.id.btn_bar_back)
        btn_bar_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Set after setContentView, since findViewById only finds views once the layout is
        // inflated.
        findViewById<TextView>(R.id.txt_bar_title).text = "身份信息"
    }

}
