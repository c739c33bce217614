/*
 * Shows the identify screen under a white action bar and registers it with APPManager so
 * finishAllActivity can close it. Tapping the bar's cancel text closes the screen.
 */
package com.lanrilor.developer.doulongwan.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.base.DLWhiteActionBarActivity
import com.lanrilor.developer.doulongwan.manager.APPManager

class DLIdentifyActivity : DLWhiteActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identify)
        APPManager.instance!!.putActivityToTask(this)

        initViews()
    }

    private fun initViews() {
        val btn_bar_cancel = findViewById<TextView>(R.id.btn_bar_cancel)
        btn_bar_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only this screen finishes; the activities below it in the task stay open.
                finish()
            }
        })
    }
}
