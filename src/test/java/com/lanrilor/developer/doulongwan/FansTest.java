/*
 * Robolectric tests of DLFansActivity, for an account with fans and one without: header sums, the
 * first row's fields, paging past a failed load-more, the no-more footer, and the button back to
 * the mall.
 */
package com.lanrilor.developer.doulongwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lanrilor.developer.doulongwan.activity.DLFansActivity;
import com.lanrilor.developer.doulongwan.activity.DLMainActivity;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class FansTest extends ShopTestBase {

    @Test
    public void showsTotalsAndRowsLoadsMorePagesAndGoesToMall() throws Exception {
        logIn("test01", "abc123");
        DLFansActivity fans = open(DLFansActivity.class);
        XRecyclerView list = fans.findViewById(R.id.rcv_fans);
        waitUntil(() -> rows(list) == 10);
        // The sums are read from the decor view, the whole window.
        assertEquals("12", text(fans.getWindow().getDecorView(), R.id.txt_fans_num));
        assertEquals("¥1288.50", text(fans.getWindow().getDecorView(), R.id.txt_fans_income));
        assertEquals("¥99.50", text(fans.getWindow().getDecorView(), R.id.txt_income_month));
        assertEquals(View.GONE, fans.findViewById(R.id.view_fans_empty).getVisibility());

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("小一", text(first, R.id.txt_fans_name));
        assertEquals("1101", text(first, R.id.txt_fans_id));
        assertEquals("13700000001", text(first, R.id.txt_fans_phone));
        assertEquals("¥ 200.00", text(first, R.id.txt_fans_money));
        long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text(first, R.id.txt_fans_createtime)).getTime();
        // The join time shows as local date-time and must lie within 60,000 ms of now less
        // 86,400,000 ms, one day.
        assertTrue(Math.abs(System.currentTimeMillis() - 86_400_000L - shown) < 60_000);

        loadMoreOfflineThenAgain(list);   // fails at once: the next load-more goes on all the same
        // Page two takes the count from 10 to 12.
        waitUntil(() -> rows(list) == 12);
        shadowOf(fans.getMainLooper()).idle();
        scrollToEnd(list);   // no next page: no request, the footer says so
        shadowOf(fans.getMainLooper()).idle();
        // Position 12, just past the last row, is the footer, itself a TextView.
        View footer = list.findViewHolderForAdapterPosition(12).itemView;
        assertEquals("暂无更多数据.", ((TextView) footer).getText().toString());
        assertEquals(12, rows(list));

        // The mall button starts DLMainActivity and finishes this screen.
        fans.findViewById(R.id.btn_to_mall).performClick();
        assertEquals(DLMainActivity.class.getName(), shadowOf(fans).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fans.isFinishing());
    }

    @Test
    public void showsEmptyViewWithoutFans() throws Exception {
        logIn("fan01", "abc123");
        DLFansActivity fans = open(DLFansActivity.class);
        // fan01 gets the empty view, a fan count of 0 and no rows.
        waitUntil(() -> fans.findViewById(R.id.view_fans_empty).getVisibility() == View.VISIBLE);
        assertEquals("0", text(fans.getWindow().getDecorView(), R.id.txt_fans_num));
        assertEquals(0, rows(fans.findViewById(R.id.rcv_fans)));
    }
}
