/*
 * Exercises the special-goods tab of the main screen: the nine category tabs the server supplies,
 * a banner that opens a web page, and an arrow that shows a popup grid of the same categories.
 * openSpecialTab must run first in each test. It logs in, opens the main screen with the intent
 * login produced, switches to the second bottom tab and fills the shared fields. Each category
 * choice loads page plus a one-based category number into the goods web view, and loaded reads
 * that address back.
 */
package com.lanrilor.developer.doulongwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.lanrilor.developer.doulongwan.activity.DLMainActivity;
import com.lanrilor.developer.doulongwan.activity.DLWebviewActivity;
import com.lanrilor.developer.doulongwan.config.DLConfig;
import com.lanrilor.developer.doulongwan.stub.MallServer;

import java.util.Arrays;

import org.junit.Test;

public class SpecialGoodsTabTest extends ShopTestBase {
    private DLMainActivity main;
    private TabLayout types;
    /**
     * The goods page URL with the live token and an empty category value; tests append the
     * one-based category number, so tab index 4 gives category=5.
     */
    private String page;

    private void openSpecialTab() {
        main = open(DLMainActivity.class, logIn("test01", "abc123"));
        TabLayout tabs = main.findViewById(R.id.tablayout_main);
        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        types = main.findViewById(R.id.tablayout_spec);
        // The categories arrive from the server, so the test waits for all nine tabs before
        // building the expected URL.
        waitUntil(() -> types.getTabCount() == 9);
        // Reads the live token after login, so the expected URL carries the same authorization the
        // app sent.
        page = DLConfig.Companion.getURL_WEB_HOME_GOODS_SPECIAL() + "?authorization=" + MallServer.liveToken("test01") + "&category=";
    }

    private String loaded() {
        return shadowOf((WebView) main.findViewById(R.id.webview_sp_goods)).getLastLoadedUrl();
    }

    @Test
    public void bannersOpenTheirPageAndCategoryTabsLoadTheirGoods() {
        openSpecialTab();
        assertEquals("生鲜水果", types.getTabAt(0).getText().toString());
        assertEquals("茶叶特产", types.getTabAt(8).getText().toString());
        // Opening the tab loads the first category, number 1.
        assertEquals(page + 1, loaded());

        BGABanner banner = main.findViewById(R.id.banner_spec);
        waitUntil(() -> banner.getItemCount() == 2);
        assertEquals(Arrays.asList("特卖开场", "限时秒杀"), banner.getTips());
        // The banner may already have moved on, so the test clicks whichever item is showing and
        // then works out from the intent's description which banner it was.
        banner.getItemView(banner.getCurrentItem()).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(DLWebviewActivity.class.getName(), web.getComponent().getClassName());
        String[] jump = {"特卖开场", "限时秒杀"};
        // indexOf gives 0 or 1 for the two tips, and adding 1 gives the banner number in the URL;
        // for example 限时秒杀 yields banner=2.
        int shown = Arrays.asList(jump).indexOf(web.getStringExtra(DLWebviewActivity.Companion.getKEY_DESCRIPTION()));
        assertEquals(DLConfig.Companion.getHOST() + "/mallweb/specialsale?banner=" + (shown + 1),
                web.getStringExtra(DLWebviewActivity.Companion.getKEY_URL()));

        // Selecting index 4 loads category 5, which confirms the index-plus-one mapping.
        types.getTabAt(4).select();
        assertEquals(page + 5, loaded());
    }

    @Test
    public void arrowTogglesPopupGridAndGridChoiceSelectsTabAndLoadsGoods() {
        openSpecialTab();
        View arrow = main.findViewById(R.id.btn_expend);
        arrow.performClick();
        // The popup is taken from the application shadow because it is not part of the activity's
        // view tree.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        arrow.performClick();
        assertFalse(popup.isShowing());
        // A third click shows the popup again, so each click of the arrow toggles it.
        arrow.performClick();
        assertTrue(popup.isShowing());

        ViewGroup grid = (ViewGroup) popup.getContentView();
        // Nine categories at four per row fill two rows and one more: 4 + 4 + 1.
        assertEquals(3, grid.getChildCount());               // 9 categories, 4 a row
        // Row 1, column 3 is index 1*4+3 = 7, the eighth category.
        TextView cell = (TextView) ((ViewGroup) grid.getChildAt(1)).getChildAt(3);
        assertEquals("母婴用品", cell.getText().toString());
        cell.performClick();
        assertEquals(7, types.getSelectedTabPosition());
        // Picking a cell in the grid selects the same tab index, loads category 8 and closes the
        // popup.
        assertEquals(page + 8, loaded());
        assertFalse(popup.isShowing());
    }
}
