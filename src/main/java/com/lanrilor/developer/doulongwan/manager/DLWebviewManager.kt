/*
 * Sets up a WebView for the app's pages and loads URLs into it. initWebviewConfig exposes a
 * JsCallAndroid bridge to page scripts under the name "jsa", enables JavaScript and blocks mixed
 * content on Lollipop and later. It also cancels any load that hits an SSL error and drives an
 * optional ProgressBar from load progress. loadUrl checks connectivity through DeviceUtil and
 * shows a bundled error page when offline. Call initWebviewConfig before loadUrl so the clients
 * and the bridge are in place for the first page.
 */
package com.lanrilor.developer.doulongwan.manager

import android.content.Context
import android.net.http.SslError
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.lanrilor.developer.doulongwan.base.DLog
import com.lanrilor.developer.doulongwan.jsclass.JsCallAndroid
import com.lanrilor.developer.doulongwan.utils.common.DeviceUtil

/**
 * @Desc WebView配置信息。
 */
class DLWebviewManager {

    companion object {
        val TAG = "DLWebviewManager.kt"

        /**
         * Bundled asset page that loadUrl shows in place of the requested address when there is no
         * network.
         */
        private var localNetworkUrl = "file:///android_asset/network_error.html"

        fun initWebviewConfig(c: Context, webview: WebView, progressBar: ProgressBar?) {
            webview.canGoBack()
            webview.canGoForward()
            // Page scripts reach the bridge object as the global named "jsa"; pages loaded before
            // this call would not see it.
            webview.addJavascriptInterface(JsCallAndroid(c), "jsa")
            webview.isVerticalScrollBarEnabled = false
            webview.isHorizontalScrollBarEnabled = false
            val webSettings = webview.settings
            webSettings.javaScriptEnabled = true
            webSettings.javaScriptCanOpenWindowsAutomatically = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // With this mode, an HTTPS page cannot load HTTP subresources. The setting exists
                // only from Lollipop, which is why the version check is needed.
                webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            webview.webViewClient = object : WebViewClient() {

                override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
                    return super.shouldOverrideKeyEvent(view, event)
                }

                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    return super.shouldOverrideUrlLoading(view, request)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                }

                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                    // Cancelling the handler stops the load instead of continuing past the
                    // certificate error.
                    handler!!.cancel()
                }
            }
            webview.webChromeClient = object : WebChromeClient() {

                // At 100 the bar is hidden; any other value shows it and sets the progress, so the
                // bar reappears when a new load starts. A null progressBar skips every update.
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    if (progressBar != null) {
                        if (newProgress == 100) {
                            progressBar.visibility = View.GONE
                        } else {
                            progressBar.visibility = View.VISIBLE
                            progressBar.progress = newProgress
                        }
                    }
                    super.onProgressChanged(view, newProgress)
                }
            }
        }

        /**
         * When offline, the given url is only logged and the error page is loaded instead.
         * Connectivity is checked once, at the time of each call.
         */
        fun loadUrl(c: Context, webview: WebView, url: String) {
            DLog.d(TAG, "Load url : $url")
            if (!DeviceUtil.isNetworkConnected(c)) {
                webview.loadUrl(localNetworkUrl)
            } else {
                webview.loadUrl(url)
            }
        }
    }

}
