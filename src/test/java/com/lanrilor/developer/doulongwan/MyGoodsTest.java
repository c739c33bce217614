/*
 * Robolectric tests for the goods screen after login. They check the header totals, and which
 * fields and sub-views each row shows for goods statuses 0 to 3. They also check paging when one
 * load-more fails and the next succeeds, and that every tab keeps its own rows and its own end of
 * list when the user switches tabs. The helpers scroll a row into view, click a tab by its child
 * index, and read a child's visibility. The counts and figures asserted here come from what
 * MallServer returns for the accounts "test01" and "fan01".
 */
package com.lanrilor.developer.doulongwan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lanrilor.developer.doulongwan.activity.DLMyGoodsActivity;
import com.lanrilor.developer.doulongwan.stub.MallServer;

import org.junit.Test;

public class MyGoodsTest extends ShopTestBase {

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE for the child with this id inside the row. If the
     * row has no such child, findViewById gives null and the call throws.
     */
    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /** The row at this position, scrolled into view. */
    private static View row(XRecyclerView list, int position) {
        // Scrolling first makes the list bind a holder for the position, and idling the main
        // looper lets that layout pass run. Without both steps, an off-screen position can give a
        // null holder, and .itemView would then throw.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Clicks the child at this index in the navtab_mygoods bar, where index 0 is the first tab;
     * the tests use tabs 0, 1 and 2.
     */
    private static void tab(DLMyGoodsActivity goods, int position) {
        ((ViewGroup) goods.findViewById(R.id.navtab_mygoods)).getChildAt(position).performClick();
    }

    /**
     * Every account in these tests logs in with "abc123". Opening the screen starts the first page
     * request by itself, so callers wait on the row count before reading anything.
     */
    private DLMyGoodsActivity openGoods(String name) throws InterruptedException {
        logIn(name, "abc123");
        return open(DLMyGoodsActivity.class);
    }

    @Test
    public void showsTotalsAndRowsByStatusPagesAndKeepsEachTab() throws Exception {
        DLMyGoodsActivity goods = openGoods("test01");
        XRecyclerView list = goods.findViewById(R.id.rcv_mygoods);
        View screen = goods.getWindow().getDecorView();
        // Nothing is read until the first page of five rows has bound, so the checks below run
        // after the response has arrived.
        waitUntil(() -> rows(list) == 5);
        assertEquals("2720.00", text(screen, R.id.txt_money_deal));
        assertEquals("165", text(screen, R.id.txt_en_amount));
        assertEquals("68", text(screen, R.id.txt_en_amount_deal));
        assertEquals("今日成交32件商品", text(screen, R.id.txt_deal_goods_num));

        // Rows 0 to 3 hold statuses 0 to 3 in order. Status 0 hides view_deal_num and shows the
        // pickup button; status 1 does the reverse and also hides view_amount_deal; status 2
        // changes the price label and hides view_entrust.
        View r = row(list, 0);   // status 0
        assertEquals("待售·有机小米 2kg", text(r, R.id.txt_goods_name));
        assertEquals("待出售", text(r, R.id.txt_en_status));
        assertEquals("30.00", text(r, R.id.txt_en_cost));
        assertEquals("50", text(r, R.id.txt_en_deal));
        assertEquals(View.GONE, shown(r, R.id.view_deal_num));
        assertEquals(View.VISIBLE, shown(r, R.id.btn_pickup));
        r = row(list, 1);        // status 1
        assertEquals("出售中", text(r, R.id.txt_en_status));
        assertEquals("12", text(r, R.id.txt_en_num_deal));
        assertEquals(View.VISIBLE, shown(r, R.id.view_deal_num));
        assertEquals(View.GONE, shown(r, R.id.view_amount_deal));
        assertEquals(View.GONE, shown(r, R.id.btn_pickup));
        r = row(list, 2);        // status 2
        assertEquals("已完成", text(r, R.id.txt_en_status));
        assertEquals("成交价", text(r, R.id.label_en_deal));
        assertEquals("58.00", text(r, R.id.txt_en_deal));
        assertEquals("1160.00", text(r, R.id.txt_en_money_deal));
        assertEquals(View.GONE, shown(r, R.id.view_entrust));
        r = row(list, 3);        // status 3: its own figures on this tab too
        assertEquals("已结束", text(r, R.id.txt_en_status));
        assertEquals("6", text(r, R.id.txt_en_num_deal));
        assertEquals("360.00", text(r, R.id.txt_en_money_deal));

        loadMoreOfflineThenAgain(list);   // fails at once: the next load-more goes on all the same
        // The second page adds one row, so the count goes from 5 to 6 and the new row sits at
        // index 5.
        waitUntil(() -> rows(list) == 6);
        assertEquals("已完成·红枣 1kg", text(row(list, 5), R.id.txt_goods_name));

        tab(goods, 1);
        // Changing tab starts a request for the second tab, whose first page has four rows, so the
        // test waits for that count.
        waitUntil(() -> rows(list) == 4);
        assertEquals("批发待售·大米 25kg", text(row(list, 0), R.id.txt_goods_name));
        tab(goods, 0);           // from the tab's cache, without a request
        // This is checked without waiting. If tab 0 had reloaded, the count would fall back to the
        // five rows of its first page, so 6 shows that page 2 was kept.
        assertEquals(6, rows(list));
        assertEquals("待售·有机小米 2kg", text(row(list, 0), R.id.txt_goods_name));
    }

    @Test
    public void eachTabKeepsItsOwnRowsAndItsOwnEnd() throws Exception {
        logIn("test01", "abc123");
        DLMyGoodsActivity goods;
        synchronized (MallServer.class) {   // the stand-in answers under this lock: held, the first tab's page stays on its way
            goods = open(DLMyGoodsActivity.class);
            // The second tab is selected while the first tab's response is still held back. That
            // response can therefore only arrive after the first tab is no longer on screen.
            tab(goods, 1);
        }
        XRecyclerView list = goods.findViewById(R.id.rcv_mygoods);
        waitUntil(() -> rows(list) >= 4);
        // About half a second of idling and sleeping gives the late first-tab page time to land.
        // The assertion below fails if that page fills the list while tab 1 is shown.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        assertEquals(4, rows(list));
        tab(goods, 0);
        waitUntil(() -> rows(list) == 5);
        tab(goods, 1);           // from the cache; its page 2 is empty: the end of this tab
        scrollToEnd(list);
        // getMHasNextPage turning false marks the end for tab 1 alone. Switching back must restore
        // tab 0's own flag, or scrolling to the end would not fetch its page 2 and the count would
        // stay at 5.
        waitUntil(() -> !goods.getMHasNextPage());
        tab(goods, 0);           // from the cache, with its page 2 still to come
        scrollToEnd(list);
        waitUntil(() -> rows(list) == 6);
    }

    @Test
    public void historyTabShowsDealDetailsAndKeepsAllItsRows() throws Exception {
        DLMyGoodsActivity goods = openGoods("test01");
        XRecyclerView list = goods.findViewById(R.id.rcv_mygoods);
        waitUntil(() -> rows(list) == 5);
        tab(goods, 2);
        // Tab 0 also has five rows, so the test waits for the first name as well. Checking the
        // count alone could pass before the history page replaced the rows.
        waitUntil(() -> rows(list) == 5 && text(row(list, 0), R.id.txt_goods_name).equals("历史·普洱茶饼"));
        View r = row(list, 2);   // status 2: the entrusted count too
        assertEquals(View.VISIBLE, shown(r, R.id.view_entrust));
        assertEquals("6", text(r, R.id.txt_en_num));
        r = row(list, 3);        // status 3
        assertEquals("199.00", text(r, R.id.txt_en_deal));
        assertEquals("597.00", text(r, R.id.txt_en_money_deal));
        assertEquals("10", text(r, R.id.txt_en_num));
        // The row at index 4 shows the text "无" in the deal field instead of a price.
        assertEquals("无", text(row(list, 4), R.id.txt_en_deal));

        tab(goods, 0);
        // startsWith confirms that the history rows have been replaced by tab 0's own rows.
        waitUntil(() -> rows(list) == 5 && text(row(list, 0), R.id.txt_goods_name).startsWith("待售"));
        tab(goods, 2);
        // This is read without waiting, so the history tab's five rows must come back from what it
        // kept.
        assertEquals(5, rows(list));
        assertEquals("历史·铁观音 500g", text(row(list, 1), R.id.txt_goods_name));
    }

    @Test
    public void showsEmptyViewWithoutGoods() throws Exception {
        // The "fan01" account has no goods, so the empty view shows and the entrusted total reads
        // "0".
        DLMyGoodsActivity goods = openGoods("fan01");
        waitUntil(() -> goods.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE);
        assertEquals("0", text(goods.getWindow().getDecorView(), R.id.txt_en_amount));
    }
}
