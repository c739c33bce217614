/*
 * Shows the bank-account layout on top of DLBaseActivity, without wiring listeners or registering
 * with APPManager as the other screens here do.
 */
package com.lanrilor.developer.doulongwan.activity

import android.os.Bundle

import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.base.DLBaseActivity

class DLBankAccountActivity : DLBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dlbank_account)
    }
}
