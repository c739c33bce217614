/*
 * Shows the user's orders in a WebView, filtered by a three-tab YinNavTab. initViews reads the
 * token and user id from DLTokenManager, sets up the title bar, then builds the tabs. Each tab tap
 * stores the matching URL in mCurUrl and reloads. onResume reapplies the WebView config and loads
 * mCurUrl, so returning to the screen shows the last chosen tab.
 */
package com.lanrilor.developer.doulongwan.activity

import android.os.Bundle
import com.lanrilor.developer.doulongwan.base.DLBaseActivity
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.config.DLConfig
import com.lanrilor.developer.doulongwan.manager.DLTokenManager
import com.lanrilor.developer.doulongwan.manager.DLWebviewManager
import com.lanrilor.developer.yinnavtab.views.YinNavTab

class DLOrderActivity : DLBaseActivity() {
    private var mCurIndex = 0
    private var mUserToken: String? = null
    /**
     * Stays -1 until initViews runs; the !! there throws if DLTokenManager returns no id.
     */
    private var mUserId = -1
    private val mNavTitles = ArrayList<String>()
    /**
     * Starts on the all-orders page, which matches tab 0.
     */
    private var mCurUrl = DLConfig.URL_WEB_ORDER_ALL
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        initViews()
    }

    private fun initViews() {
        mUserToken = DLTokenManager.getTokenStr(this)
        mUserId = DLTokenManager.getUserId(this)!!
        findViewById<ImageView>(R.id.title_back).setOnClickListener { v: View? -> finish() }
        findViewById<TextView>(R.id.title_text).setText("我的订单")
        findViewById<ImageView>(R.id.title_next_img).visibility = View.GONE
        findViewById<TextView>(R.id.title_next_txt).visibility = View.GONE
        inTabView()
    }

    override fun onResume() {
        super.onResume()
        DLWebviewManager.initWebviewConfig(this, findViewById<WebView>(R.id.webview_order), null)
        // The query carries the id and the token; for user 42 it gives
        // ...?id=42&authorization=<token>. A null token is inserted as the text null.
        DLWebviewManager.loadUrl(this, findViewById<WebView>(R.id.webview_order), "$mCurUrl?id=$mUserId&authorization=$mUserToken")
    }

    private fun inTabView() {
        // Clearing first keeps the titles from doubling if this runs again.
        if (mNavTitles.size > 0) {
            mNavTitles.clear()
        }
        mNavTitles.add("全部")
        mNavTitles.add("待收货")
        mNavTitles.add("待支付")
        findViewById<YinNavTab>(R.id.navtab_order).setTitles(mNavTitles)
        findViewById<YinNavTab>(R.id.navtab_order).setOnClickListener(object : YinNavTab.OnClickListener {
            override fun onClick(view: View, position: Int) {
                mCurIndex = position
                // Positions outside 0–2 leave mCurUrl unchanged, so the current page is just
                // reloaded.
                when (mCurIndex) {
                    0 -> mCurUrl = DLConfig.URL_WEB_ORDER_ALL
                    1 -> mCurUrl = DLConfig.URL_WEB_ORDER_UNRECEIVE
                    2 -> mCurUrl = DLConfig.URL_WEB_ORDER_UNPAY
                }
                DLWebviewManager.loadUrl(this@DLOrderActivity, findViewById<WebView>(R.id.webview_order), "$mCurUrl?id=$mUserId&authorization=$mUserToken")
            }
        })
    }
}
