/*
 * Robolectric tests for the web-based screens. The order screen loads one URL per tab, with the
 * user id and the live token appended as a query. The JavaScript interface registered as "jsa"
 * shows toasts, starts screens with extras, finishes the page, or sends the user back to login.
 * The full-page web screen steps back through WebView history, shows an error view instead of
 * loading when there is no network, and blocks mixed content. Every URL is read through C() from
 * DLConfig.Companion.
 */
package com.lanrilor.developer.doulongwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanrilor.developer.doulongwan.activity.DLLoginActivity;
import com.lanrilor.developer.doulongwan.activity.DLMainActivity;
import com.lanrilor.developer.doulongwan.activity.DLOrderActivity;
import com.lanrilor.developer.doulongwan.activity.DLWebviewActivity;
import com.lanrilor.developer.doulongwan.config.DLConfig;
import com.lanrilor.developer.doulongwan.jsclass.JsCallAndroid;
import com.lanrilor.developer.doulongwan.stub.MallServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class OrderWebTest extends ShopTestBase {
    private static final DLConfig.Companion C() { return DLConfig.Companion; }   // not at class load: dl.host first

    /**
     * Starts the full-page web screen with only the URL, passed under the KEY_URL extra.
     */
    private DLWebviewActivity openPage(String url) {
        return open(DLWebviewActivity.class, new Intent(app, DLWebviewActivity.class)
                .putExtra(DLWebviewActivity.Companion.getKEY_URL(), url));
    }

    @Test
    public void orderTabsLoadPagesWithUserIdAndToken() {
        logIn("test01", "abc123");
        DLOrderActivity order = open(DLOrderActivity.class);
        WebView web = order.findViewById(R.id.webview_order);
        // The query expected on every tab is id=1001 followed by the token MallServer holds for
        // test01 at this moment. The same string is checked after each click, so changing tab must
        // not change it.
        String query = "?id=1001&authorization=" + MallServer.liveToken("test01");
        assertEquals(C().getURL_WEB_ORDER_ALL() + query, shadowOf(web).getLastLoadedUrl());
        ViewGroup tabs = order.findViewById(R.id.navtab_order);
        // Each tab click is checked at once with no wait, so the new URL must be loaded during the
        // click itself. Clicking tab 0 again returns to the all-orders URL.
        tabs.getChildAt(1).performClick();
        assertEquals(C().getURL_WEB_ORDER_UNRECEIVE() + query, shadowOf(web).getLastLoadedUrl());
        tabs.getChildAt(2).performClick();
        assertEquals(C().getURL_WEB_ORDER_UNPAY() + query, shadowOf(web).getLastLoadedUrl());
        tabs.getChildAt(0).performClick();
        assertEquals(C().getURL_WEB_ORDER_ALL() + query, shadowOf(web).getLastLoadedUrl());

        ((JsCallAndroid) shadowOf(web).getJavascriptInterface("jsa")).backToLogin();   // the page finds the session gone
        // The test waits here because the login screen may be started after the call returns. The
        // screen must come with the session-expired toast.
        assertEquals(DLLoginActivity.class.getName(), waitForNext(order).getComponent().getClassName());
        assertEquals("登录状态已过期，请重新登录！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPageLoadsItsUrlAndBackStepsThroughHistory() throws Exception {
        String first = C().getURL_WEB_USER_BILL(), second = C().getURL_WEB_USER_QUOTA();
        DLWebviewActivity page = openPage(first);
        WebView web = page.findViewById(R.id.web_view_full);
        assertEquals(View.GONE, page.findViewById(R.id.view_network_err).getVisibility());
        assertEquals(first, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).pushEntryToHistory(first);   // the page follows a link
        shadowOf(web).pushEntryToHistory(second);
        // a tap on the page gives it focus; Robolectric's WebView.requestFocus goes to a fake provider
        java.lang.reflect.Method gain = View.class.getDeclaredMethod("handleFocusGainInternal", int.class, android.graphics.Rect.class);
        // handleFocusGainInternal is not public, hence setAccessible. Calling it with FOCUS_DOWN
        // and a null rect marks the WebView as focused without going through requestFocus.
        gain.setAccessible(true);
        gain.invoke(web, View.FOCUS_DOWN, null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The history holds two entries, so the first back press is taken by the WebView, returns
        // true and goes back to the first URL.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(first, web.getUrl());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);   // no history left: the activity's own back
        // goBack was called only once in all, so the second press, with no history left, did not
        // call it again.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
    }

    @Test
    public void webPageShowsNetworkErrorWhenOffline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is marked disconnected before the page opens, so the page's check at
        // creation sees no connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        DLWebviewActivity page = openPage(C().getURL_WEB_USER_BILL());
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_network_err).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.web_view_full).getVisibility());
        // A null last-loaded URL shows that loadUrl was never called while offline.
        assertEquals(null, shadowOf((WebView) page.findViewById(R.id.web_view_full)).getLastLoadedUrl());
    }

    @Test
    public void jsBridgeCallsDoWhatTheySay() {
        DLWebviewActivity page = openPage(C().getURL_WEB_USER_BILL());
        JsCallAndroid js = (JsCallAndroid) shadowOf((WebView) page.findViewById(R.id.web_view_full)).getJavascriptInterface("jsa");

        // Bridge methods are called straight from the test, and their toasts and started screens
        // are read at once with no wait.
        js.showToast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        js.toWholeWebViewPage(C().getURL_WEB_USER_QUOTA(), "我的团券");
        // getNextStartedActivity removes the intent it returns, so each later call sees only the
        // screen started after it.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(DLWebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(C().getURL_WEB_USER_QUOTA(), next.getStringExtra(DLWebviewActivity.Companion.getKEY_URL()));
        assertEquals("我的团券", next.getStringExtra(DLWebviewActivity.Companion.getKEY_DESCRIPTION()));

        js.toMainPage();
        assertEquals(DLMainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        js.toFragmentPage(3);
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(DLMainActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default tells a missing KEY_JUMP_FG extra apart from the index 3 that was passed.
        assertEquals(3, next.getIntExtra(DLMainActivity.Companion.getKEY_JUMP_FG(), -1));

        js.finish();
        assertTrue(page.isFinishing());
    }

    @Test
    public void webPageRefusesPlainHttpPartsInSecurePages() {
        WebView web = openPage(C().getURL_WEB_USER_BILL()).findViewById(R.id.web_view_full);
        // MIXED_CONTENT_NEVER_ALLOW keeps an https page from loading any part of it over plain
        // http.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }
}
