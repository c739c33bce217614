/*
 * Exposes methods that JavaScript in a WebView can call through @JavascriptInterface, each acting
 * on the Context passed in. They show a toast, start DLWebviewActivity or DLMainActivity with
 * extras, or close the host. finish needs the Context to be an Activity, and backToLogin needs it
 * to be a DLBaseActivity.
 */
package com.lanrilor.developer.doulongwan.jsclass

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface
import android.widget.Toast

import com.lanrilor.developer.doulongwan.activity.DLMainActivity
import com.lanrilor.developer.doulongwan.activity.DLWebviewActivity
import com.lanrilor.developer.doulongwan.base.DLBaseActivity

class JsCallAndroid(private val c: Context) {

    /*
    关于 JavaScript 与 Android 交互的函数集合
     */

    @JavascriptInterface
    fun showToast(text: String) {
        Toast.makeText(c,text,Toast.LENGTH_SHORT).show()
    }

    @JavascriptInterface
    fun toWholeWebViewPage(url:String,description:String) {
        // The URL and description are sent under the key constants DLWebviewActivity declares, so
        // the target reads them back with the same keys.
        val goToWebViewPage = Intent(c,DLWebviewActivity::class.java)
        goToWebViewPage.putExtra(DLWebviewActivity.KEY_DESCRIPTION,description)
        goToWebViewPage.putExtra(DLWebviewActivity.KEY_URL,url)
        c.startActivity(goToWebViewPage)
    }

    @JavascriptInterface
    fun finish() {
        (c as Activity).finish()
    }

    @JavascriptInterface
    fun toMainPage() {
        c.startActivity(Intent(c,DLMainActivity::class.java))
    }

    @JavascriptInterface
    fun toFragmentPage(page:Int) {
        val toFragmentPage = Intent(c, DLMainActivity::class.java)
        // The page number is passed unchanged under KEY_JUMP_FG, and DLMainActivity decides which
        // fragment each number selects.
        toFragmentPage.putExtra(DLMainActivity.KEY_JUMP_FG,page)
        c.startActivity(toFragmentPage)
    }

    @JavascriptInterface
    fun backToLogin() {
        (c as DLBaseActivity).backToLogin(c,true,"登录状态已过期，请重新登录！")
    }

}
