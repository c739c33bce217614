/*
 * Checks that the home tab's WebView loads the retail page on opening and that each of the four
 * titles in navtab_home loads its own page, each with the live token as an authorization query.
 */
package com.lanrilor.developer.doulongwan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrilor.developer.doulongwan.activity.DLMainActivity;
import com.lanrilor.developer.doulongwan.config.DLConfig;
import com.lanrilor.developer.doulongwan.stub.MallServer;

import org.junit.Test;

public class GoodsTabTest extends ShopTestBase {

    @Test
    public void webViewLoadsRetailPageAndEachTitleItsOwnPageWithToken() {
        DLMainActivity main = open(DLMainActivity.class, logIn("test01", "abc123"));
        String auth = "?authorization=" + MallServer.liveToken("test01");
        WebView web = main.findViewById(R.id.webview_home);
        assertEquals(DLConfig.Companion.getURL_WEB_HOME_GOODS_RETAIL() + auth, shadowOf(web).getLastLoadedUrl());

        ViewGroup nav = main.findViewById(R.id.navtab_home);
        String[] pages = {DLConfig.Companion.getURL_WEB_HOME_GOODS_RETAIL(), DLConfig.Companion.getURL_WEB_HOME_GOODS_WHOLESALE(),
                DLConfig.Companion.getURL_WEB_HOME_GOODS_DONATE(), DLConfig.Companion.getURL_WEB_HOME_GOODS_VOTE()};
        assertEquals(4, nav.getChildCount());
        // Index 0 comes last: retail is loaded at start, so clicking it first would prove nothing.
        for (int i : new int[]{1, 2, 3, 0}) {
            nav.getChildAt(i).performClick();
            assertEquals(pages[i] + auth, shadowOf(web).getLastLoadedUrl());
        }
    }
}
