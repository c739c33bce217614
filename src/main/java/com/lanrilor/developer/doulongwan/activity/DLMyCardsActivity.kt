/*
 * Shows the bank-card screen under a white action bar, registering with APPManager and then wiring
 * the bar's back button and title.
 */
package com.lanrilor.developer.doulongwan.activity

import android.os.Bundle
import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.base.DLWhiteActionBarActivity
import com.lanrilor.developer.doulongwan.manager.APPManager
import kotlinx.android.synthetic.main.activity_mycards.*

class DLMyCardsActivity : DLWhiteActionBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mycards)
        APPManager.instance!!.putActivityToTask(this)
        initViews()
    }

    private fun initViews() {
        // The back button finishes only this activity, returning to whichever screen launched it.
        btn_bar_back.setOnClickListener { finish() }
        txt_bar_title.text = "我的银行卡"
    }


}
