/*
 * Robolectric tests drive the cart tab of DLMainActivity against the carts MallServer holds for an
 * account. Each test first calls openCart, which sets main and list, the fields that every row and
 * total helper reads, so no helper works before it. Helpers reach rows through the adapter inside
 * SwipeAdapterWrapper, click selection marks and the plus and minus buttons, and compare the money
 * and integral sums in the cart bar. Refresh and load-more are fired by calling, through
 * reflection, the listeners the gestures would call.
 */
package com.lanrilor.developer.doulongwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrilor.developer.doulongwan.activity.DLMainActivity;
import com.lanrilor.developer.doulongwan.activity.DLWebviewActivity;
import com.lanrilor.developer.doulongwan.config.DLConfig;
import com.lanrilor.developer.doulongwan.stub.MallServer;
import com.yanzhenjie.recyclerview.swipe.SwipeAdapterWrapper;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CartTabTest extends ShopTestBase {
    private DLMainActivity main;
    private SwipeMenuRecyclerView list;

    private void openCart(String name, int rows) {
        main = open(DLMainActivity.class, logIn(name, "abc123"));
        // Tab index 2 is the cart; the click goes to the parent of the custom view, the tab view
        // that selects the tab.
        TabLayout tabs = main.findViewById(R.id.tablayout_main);
        ((View) tabs.getTabAt(2).getCustomView().getParent()).performClick();
        list = main.findViewById(R.id.rcv_cart);
        // Waits for the expected row count and for the refresh spinner to stop, so each test
        // starts on a settled first page; rows() gives -1 until an adapter exists, so an expected
        // 0 cannot match too early.
        waitUntil(() -> rows() == rows && main.findViewById(R.id.swipeRefresh_cart) != null
                && !((SwipeRefreshLayout) main.findViewById(R.id.swipeRefresh_cart)).isRefreshing());
    }

    /**
     * Runs main-looper work due within the next 100 ms, so a click's posted updates land before
     * the next assertion.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void select(int... rows) {
        for (int i : rows) {
            ((View) row(i).findViewById(R.id.img_label_sel).getParent()).performClick();   // the row inside its swipe layout
            settle();
        }
    }

    private int rows() {
        // Counts the items of the adapter inside SwipeAdapterWrapper, the cart rows themselves.
        return list == null || list.getAdapter() == null ? -1 : ((SwipeAdapterWrapper) list.getAdapter()).getOriginAdapter().getItemCount();
    }

    private View row(int i) {
        // Works only for rows with a bound view holder, since findViewHolderForAdapterPosition
        // returns null otherwise; this is why the row-reading tests run on a tall h1400dp screen.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private void tap(int row, int id) {
        sleep(200);                      // ButtonUtils drops + and - within 180 ms of the last tap
        row(row).findViewById(id).performClick();
    }

    private void assertTotals(String money, String integral) {
        // The sums are looked up from the root view of the select-all button, the view tree that
        // holds the cart bar.
        View all = main.findViewById(R.id.btn_choose_all).getRootView();
        assertEquals(money, text(all, R.id.txt_money_sum));
        assertEquals(integral, text(all, R.id.txt_integral_all));
    }

    /**
     * Gives the resource id an ImageView's drawable was created from, which tells the selected and
     * normal marks apart.
     */
    private static int icon(View v, int id) {
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void waitForToast(String text) {
        // Only the latest toast is compared; if it already carries the text, the wait ends at
        // once.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** What the pull gesture calls. */
    private void pull() throws Exception {
        ((SwipeRefreshLayout.OnRefreshListener) field(main.findViewById(R.id.swipeRefresh_cart), SwipeRefreshLayout.class, "mListener")).onRefresh();
    }

    /** What scrolling to the end of the list calls. */
    private void loadMore() throws Exception {
        ((SwipeMenuRecyclerView.LoadMoreListener) field(list, SwipeMenuRecyclerView.class, "mLoadMoreListener")).onLoadMore();
    }

    /**
     * getDeclaredField sees only fields declared on the given class itself, so the declaring class
     * is passed rather than taken from o; a null o reads a static field, as for MallServer.carts.
     */
    private static Object field(Object o, Class<?> type, String name) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Both sums start at 0 and count only the selected rows, each at price or integral times
     * amount.
     */
    @Test
    @Config(qualifiers = "h1400dp")
    public void selectedRowsAddUpAndPlusChangesAmountAndOrderOpensConfirmPage() {
        openCart("test01", 5);
        assertEquals("烟台红富士苹果 5斤装", text(row(0), R.id.txt_goods_name));
        assertEquals("5斤; 一级果", text(row(0), R.id.txt_goods_formats));
        select(0, 1);
        assertTotals("¥ 168.80", "17.00");                   // 39.90 x 2 + 89.00, 4.00 x 2 + 9.00

        // Plus on row 0 raises its amount from 2 to 3: 39.90 x 3 + 89.00 = 208.70 and 4.00 x 3 +
        // 9.00 = 21.00.
        tap(0, R.id.btn_goods_add);
        waitUntil(() -> text(row(0), R.id.txt_goods_num).equals("3"));
        assertTotals("¥ 208.70", "21.00");

        // The order button starts DLWebviewActivity with the selected cart ids joined by dashes,
        // here 1-2, then the live token as authorization, and 订单确认 as description.
        main.findViewById(R.id.btn_choose).performClick();
        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(DLWebviewActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(DLConfig.Companion.getURL_WEB_CART_ORDER_CREATE() + "1-2&authorization=" + MallServer.liveToken("test01"),
                order.getStringExtra(DLWebviewActivity.Companion.getKEY_URL()));
        assertEquals("订单确认", order.getStringExtra(DLWebviewActivity.Companion.getKEY_DESCRIPTION()));
    }

    @Test
    @Config(qualifiers = "h1400dp")
    public void selectAllDeselectFloorAndStockKeepTotalsRight() {
        openCart("test01", 5);
        // Select all picks all five rows, 428.20 and 42.90 in all, and its own mark turns to
        // selected.
        main.findViewById(R.id.btn_choose_all).performClick();
        settle();
        assertTotals("¥ 428.20", "42.90");
        View bar = main.findViewById(R.id.btn_choose_all);
        assertEquals(R.drawable.img_choose_sel, icon(bar, R.id.icon_choose_all));

        select(1);                                            // deselects the second row only
        // Row 1 counts 89.00 and 9.00, so dropping it leaves 339.20 and 33.90; with one row
        // unpicked the select-all mark returns to normal.
        assertTotals("¥ 339.20", "33.90");
        assertEquals(R.drawable.img_choose_normal, icon(bar, R.id.icon_choose_all));
        assertEquals(R.drawable.img_choose_sel, icon(row(0), R.id.img_label_sel));
        assertEquals(R.drawable.img_choose_normal, icon(row(1), R.id.img_label_sel));

        tap(2, R.id.btn_goods_remove);                        // amount 1 is the floor
        // Read without waiting: the floor toast appears at once.
        assertEquals("该宝贝不能再减少了哟～", ShadowToast.getTextOfLatestToast());
        tap(2, R.id.btn_goods_add);                           // 2 in stock
        // A second unit of row 2 adds 25.50 and 2.50: 339.20 + 25.50 = 364.70 and 33.90 + 2.50 =
        // 36.40.
        waitUntil(() -> text(row(2), R.id.txt_goods_num).equals("2"));
        assertTotals("¥ 364.70", "36.40");
        tap(2, R.id.btn_goods_add);
        // A third unit is more than the stock of 2; the toast has to be waited for, and amount and
        // sums stay as they were.
        waitForToast("超出该商品库存上限！");
        assertEquals("2", text(row(2), R.id.txt_goods_num));
        assertTotals("¥ 364.70", "36.40");
    }

    @Test
    @Config(qualifiers = "h1400dp")
    public void amountDialogRefusesEmptyBelowOneAndUnchangedInput() {
        openCart("test01", 5);
        row(0).findViewById(R.id.txt_goods_num).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.et_new_num);
        // The dialog opens holding row 0's current amount.
        assertEquals("2", input.getText().toString());
        // Each input is refused with its own toast while the dialog stays open: empty, 0, and " 2
        // ", which the dialog takes as the unchanged amount 2.
        String[][] refused = {{"", "请输入宝贝数量哦 ~"}, {"0", "该宝贝数量不能小于1件哟 ~"}, {" 2 ", "宝贝数量没变化哟 ~"}};
        for (String[] r : refused) {
            input.setText(r[0]);
            dialog.findViewById(R.id.btn_sure).performClick();
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
        }
        input.setText("5");
        dialog.findViewById(R.id.btn_sure).performClick();
        // An accepted amount shows in the row once the change is through, and the dialog is
        // closed.
        waitUntil(() -> text(row(0), R.id.txt_goods_num).equals("5"));
        assertFalse(dialog.isShowing());
    }

    @Test
    @Config(qualifiers = "h1400dp")
    public void swipeDeleteRemovesRowAndShiftsSelection() {
        openCart("test01", 5);
        select(0, 2, 4);
        list.smoothOpenRightMenu(2);
        // Lets the opening scroller's time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(2).computeScroll();                               // what drawing does: the menu scrolls open
        clickText(row(2), "删除");
        waitForToast("成功移除该商品 ");
        // The rows below move up: the old row 3 becomes row 2, and the pick on old row 4 now sits
        // on row 3.
        waitUntil(() -> rows() == 4);
        assertEquals("坚果大礼包", text(row(2), R.id.txt_goods_name));
        assertTotals("¥ 109.70", "11.00");                   // rows of cart ids 1 and 5 stay selected
        // The sums left are 79.80 from row 0 at amount 2 plus 29.90 and 3.00 from the cart-5 row;
        // the order lists ids 1 and 5 as 1-5.
        main.findViewById(R.id.btn_choose).performClick();
        String url = shadowOf(main).getNextStartedActivity().getStringExtra(DLWebviewActivity.Companion.getKEY_URL());
        assertEquals(DLConfig.Companion.getURL_WEB_CART_ORDER_CREATE() + "1-5&authorization=" + MallServer.liveToken("test01"), url);
    }

    /**
     * Depth-first search for a TextView showing exactly this text; it clicks that view's parent,
     * and a true result stops the search at the first match.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            ((View) v.getParent()).performClick();
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (clickText(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void pullRefreshesFirstPageAndScrollingLoadsTheNext() throws Exception {
        openCart("test01", 5);
        // A refresh loads page one again, so the count stays at 5.
        pull();
        waitForToast("刷新完毕！");
        assertEquals(5, rows());

        // Scrolling past the last row fires load-more, and page two adds 3 rows for 8; the smooth
        // scroll gets 2 s of looper time.
        list.smoothScrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> rows() == 8);
    }

    /**
     * fan01 has no cart rows, so openCart waits for 0 and the empty view appears.
     */
    @Test
    public void emptyCartShowsEmptyViewAndToMallOpensSpecialGoods() {
        openCart("fan01", 0);
        waitUntil(() -> main.findViewById(R.id.view_cart_empty).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btn_to_mall).performClick();
        // The to-mall button moves the pager to page 1, the special-goods tab, and puts that tab's
        // title in the bar.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager_root)).getCurrentItem());
        assertEquals(app.getString(R.string.tab_specialgoods), ((TextView) main.findViewById(R.id.txt_bar_title)).getText().toString());
    }

    /**
     * A pick made on page two is dropped by a refresh that brings back page one alone: the sums
     * read ¥ 0 and 0, and the order button is disabled.
     */
    @Test
    @Config(qualifiers = "h1400dp")
    public void pullToRefreshAfterPickingARowOfPageTwoClearsThePick() throws Exception {
        openCart("test01", 5);
        loadMore();
        waitUntil(() -> rows() == 8);
        // Lets the three new rows be bound before row 6 is clicked.
        settle();
        select(6);
        pull();
        waitForToast("刷新完毕！");
        assertEquals(5, rows());
        assertTotals("¥ 0", "0");
        assertFalse(main.findViewById(R.id.btn_choose).isEnabled());
    }

    @Test
    public void refusedListStopsTheSpinnerAndTheNextPullLoads() throws Exception {
        openCart("test01", 5);
        @SuppressWarnings("unchecked")
        java.util.List<Object> carts = (java.util.List<Object>) field(null, MallServer.class, "carts");
        // The list is changed only while the MallServer class monitor is held.
        synchronized (MallServer.class) {
            carts.add(null);    // a broken row: the stand-in answers the next list with a failure (status 0)
        }
        pull();
        // String.valueOf turns an absent toast into the text null, so startsWith cannot fail on
        // null.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("服务器异常"));
        // A failed list reply still stops the refresh spinner.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipeRefresh_cart)).isRefreshing());
        synchronized (MallServer.class) {
            // remove(null) drops the first null, restoring the list so the next pull succeeds.
            carts.remove(null);
        }
        pull();
        waitForToast("刷新完毕！");
    }

    @Test
    @Config(qualifiers = "h1400dp")
    public void amountDialogFocusesTheInputAndShowsTheKeyboard() {
        openCart("test01", 5);
        row(0).findViewById(R.id.txt_goods_num).performClick();
        EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.et_new_num);
        // Gives posted work 200 ms before focus and the soft keyboard are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(input.isFocused());
        assertTrue(shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    /**
     * Has no assertion: it passes if nothing throws while the cart's reply is handled after the
     * screen is destroyed.
     */
    @Test
    public void cartReplyAfterTheScreenIsGoneIsDropped() {
        ActivityController<DLMainActivity> screen = Robolectric.buildActivity(DLMainActivity.class, logIn("test01", "abc123")).setup();
        TabLayout tabs = screen.get().findViewById(R.id.tablayout_main);
        ((View) tabs.getTabAt(2).getCustomView().getParent()).performClick();   // the cart asks for its rows
        screen.pause().stop().destroy();                                          // and the user leaves at once
        // Thirty rounds of idling with 100 ms sleeps, about three seconds, for a late reply to
        // arrive and run.
        for (int i = 0; i < 30; i++, sleep(100)) shadowOf(Looper.getMainLooper()).idle();
    }
}
