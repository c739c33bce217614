/*
 * Shows a web page whose URL comes from the launching intent, or a network error view in its place
 * when the device reports no connection. onCreate sets the layout, registers the activity with
 * APPManager, then reads the extras and picks which of the two views is visible. The web view is
 * configured through DLWebviewManager before the URL is loaded into it. The back key steps back
 * through the page history before any default handling.
 */
package com.lanrilor.developer.doulongwan.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.base.DLBaseActivity
import com.lanrilor.developer.doulongwan.manager.APPManager
import com.lanrilor.developer.doulongwan.manager.DLWebviewManager
import com.lanrilor.developer.doulongwan.utils.common.DeviceUtil

import kotlinx.android.synthetic.main.activity_webview.*

class DLWebviewActivity : DLBaseActivity() {
    private var mUrl = ""
    private var mDes = ""

    companion object {
        val TAG = "MBWebviewActivity.class"
        val KEY_URL = "url"
        val KEY_DESCRIPTION = "description"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        APPManager.instance!!.putActivityToTask(this)
        initView()
        initData()
    }

    private fun initData() {
        if (intent.hasExtra(KEY_URL)) {
            mUrl = intent.getStringExtra(KEY_URL)!!
            // The description extra is only looked for when a URL extra is present.
            if (intent.hasExtra(KEY_DESCRIPTION)) {
                mDes = intent.getStringExtra(KEY_DESCRIPTION)!!
            }
        }
        // Connectivity is checked once, at creation, and the two views are toggled so that only
        // one of them is visible.
        if (!DeviceUtil.isNetworkConnected(this@DLWebviewActivity)) {
            view_network_err.visibility = View.VISIBLE
            web_view_full.visibility = View.GONE
        } else {
            view_network_err.visibility = View.GONE
            web_view_full.visibility = View.VISIBLE
            // Configuration runs before the load, so the first page is loaded with it applied.
            DLWebviewManager.initWebviewConfig(this, web_view_full, null)
            DLWebviewManager.loadUrl(this, web_view_full, mUrl)
        }
    }

    private fun initView() {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back moves through the page history only while the web view has focus and has
            // history; otherwise the default activity handling runs.
            if (web_view_full.isFocused && web_view_full.canGoBack()) {
                web_view_full.goBack()
                return true;
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
