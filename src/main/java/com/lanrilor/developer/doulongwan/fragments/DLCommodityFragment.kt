/*
 * Shows commodity web pages in a WebView under a navigation tab with four fixed titles. When the
 * view is created it reads the user token, fills the tab titles, configures the WebView and loads
 * the current category URL with the token appended as an authorization query parameter. A tab
 * click maps its position to one of four category URLs and reloads the page with the same token.
 * onResume resumes the WebView. onCreateView must run before onViewCreated, because it sets the
 * activity reference that later calls force non-null.
 */
package com.lanrilor.developer.doulongwan.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.base.DLBaseFragment
import com.lanrilor.developer.doulongwan.base.DLog
import com.lanrilor.developer.doulongwan.config.DLConfig
import com.lanrilor.developer.doulongwan.manager.DLTokenManager
import com.lanrilor.developer.doulongwan.manager.DLWebviewManager
import com.lanrilor.developer.yinnavtab.views.YinNavTab

class DLCommodityFragment : DLBaseFragment() {
    /**
     * Assigned in onCreateView; initViews and the tab listener use it with !!, so a call made
     * before that point throws.
     */
    private var mSelf: Activity? = null
    private var mContentView: View? = null
    private var mIsFragmentCreated: Boolean = false
    private var mCurIndex: Int = 0
    private val mNavTitles = ArrayList<String>()
    /**
     * Starts as the retail page, which is the one tab position 0 maps to, so the first load
     * matches the first tab.
     */
    private var mCurUrl = DLConfig.URL_WEB_HOME_GOODS_RETAIL
    /**
     * Read once per view creation in initViews, so tab clicks keep sending that value even if the
     * stored token changes later.
     */
    private var mUserToken: String? = null

    companion object {
        val TAG:String  = "DLCommodityFragment.class"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mSelf = activity
        mContentView = inflater.inflate(R.layout.fragment_commodity, container, false)
        DLog.d(TAG, "onCreateView...?")
        return mContentView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mIsFragmentCreated = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        DLog.d(TAG, "onViewCreated...?")
        initViews()
    }

    private fun initViews() {
        // If no token is returned, string concatenation writes the literal text "null" into the
        // URL.
        mUserToken = DLTokenManager.getTokenStr(
                mSelf!!
        )

        inTabView()
        // Configuration runs before the first load so that the settings apply to it.
        DLWebviewManager.initWebviewConfig(mSelf!!, view?.findViewById<WebView>(R.id.webview_home)!!, null)
        DLWebviewManager.loadUrl(mSelf!!, view?.findViewById<WebView>(R.id.webview_home)!!,mCurUrl + "?authorization=" + mUserToken)
    }

    override fun onResume() {
        super.onResume()
        DLog.d(TAG, "onResume...?")
        // Called after onViewCreated, so the WebView looked up in initData already exists while
        // the fragment has a view.
        initData()
    }

    private fun initData() {
        if (view?.findViewById<WebView>(R.id.webview_home) != null) {
            view?.findViewById<WebView>(R.id.webview_home)?.onResume()
        }
    }


    private fun inTabView() {
        // onViewCreated can run again for the same fragment, for example on return from the back
        // stack; without clearing, the list would grow from 4 to 8 titles.
        if (mNavTitles.size > 0) {
            mNavTitles.clear()
        }
        mNavTitles.add("快乐购")
        mNavTitles.add("一起团")
        mNavTitles.add("万花筒")
        mNavTitles.add("我来选")
        view?.findViewById<YinNavTab>(R.id.navtab_home)?.setTitles(mNavTitles)
        view?.findViewById<YinNavTab>(R.id.navtab_home)?.setOnClickListener(
                object: YinNavTab.OnClickListener {
                    // Switches the web page to the tab's category and reloads it with the user token
                    override fun onClick(v: View, position: Int) {
                        mCurIndex = position
                        // Any position other than 0 to 3 leaves mCurUrl unchanged, so the click
                        // reloads the current page.
                        when (mCurIndex) {
                            0 -> mCurUrl = DLConfig.URL_WEB_HOME_GOODS_RETAIL
                            1 -> mCurUrl = DLConfig.URL_WEB_HOME_GOODS_WHOLESALE
                            2 -> mCurUrl = DLConfig.URL_WEB_HOME_GOODS_DONATE
                            3 -> mCurUrl = DLConfig.URL_WEB_HOME_GOODS_VOTE
                        }
                        DLWebviewManager.loadUrl(
                                mSelf!!,
                                view!!.findViewById<WebView>(R.id.webview_home),
                                mCurUrl + "?authorization=" + mUserToken
                        )
                    }
                }
        )
    }



    override fun onStop() {
        super.onStop()
    }


}
