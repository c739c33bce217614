/*
 * Step 3 of identification: inflates its layout under a white action bar and registers with
 * APPManager. The screen closes when the left back image is tapped.
 */
package com.lanrilor.developer.doulongwan.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.base.DLWhiteActionBarActivity
import com.lanrilor.developer.doulongwan.manager.APPManager

class DLIdentifyStep3Activity : DLWhiteActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identify_step3)
        APPManager.instance!!.putActivityToTask(this)
        initViews()
    }

    private fun initViews() {
        val btn_back_left = findViewById<ImageView>(R.id.btn_back_left)
        btn_back_left.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Finishing returns to the screen that started this step, since nothing else is
                // closed here.
                finish()
            }
        })
    }

}
