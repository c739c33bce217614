/*
 * Opens several secondary screens with no extras and checks that the back or cancel control of
 * each one finishes it. It then spot-checks two titles, that the bank-account screen has a layout,
 * the step 3 prompt, and the record-list title chosen by the record-type extra.
 */
package com.lanrilor.developer.doulongwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanrilor.developer.doulongwan.activity.DLBankAccountActivity;
import com.lanrilor.developer.doulongwan.activity.DLIdentifyActivity;
import com.lanrilor.developer.doulongwan.activity.DLIdentifyDoneActivity;
import com.lanrilor.developer.doulongwan.activity.DLIdentifyInfoActivity;
import com.lanrilor.developer.doulongwan.activity.DLIdentifyStep2Activity;
import com.lanrilor.developer.doulongwan.activity.DLIdentifyStep3Activity;
import com.lanrilor.developer.doulongwan.activity.DLMyCardsActivity;
import com.lanrilor.developer.doulongwan.activity.DLRecordListActivity;
import com.lanrilor.developer.doulongwan.activity.DLTransferActivity;

import java.util.ArrayList;

import org.junit.Test;

public class OtherScreensTest extends ShopTestBase {

    @Test
    public void screensOpenWithTheirLayoutAndBackCloses() {
        // Each pair is a screen class and the id of its back or cancel control; the ids differ
        // because the screens use different title bars.
        Object[][] screens = {
                {DLIdentifyActivity.class, R.id.btn_bar_cancel}, {DLIdentifyInfoActivity.class, R.id.btn_bar_back},
                {DLIdentifyStep2Activity.class, R.id.btn_back_left}, {DLIdentifyStep3Activity.class, R.id.btn_back_left},
                {DLIdentifyDoneActivity.class, R.id.btn_back_left}, {DLMyCardsActivity.class, R.id.btn_bar_back},
                {DLTransferActivity.class, R.id.btn_back_left}, {DLRecordListActivity.class, R.id.title_back}};
        for (Object[] s : screens) {
            // The array holds plain Objects, so the class needs an unchecked cast to
            // Class<Activity> before open can take it.
            @SuppressWarnings("unchecked")
            Activity a = open((Class<Activity>) s[0]);
            a.findViewById((Integer) s[1]).performClick();
            // The screen's simple name is the failure message, so a failed run names the screen
            // that stayed open.
            assertTrue(((Class<?>) s[0]).getSimpleName(), a.isFinishing());
        }
        assertEquals("身份信息", ((TextView) open(DLIdentifyInfoActivity.class).findViewById(R.id.txt_bar_title)).getText().toString());
        assertEquals("我的银行卡", ((TextView) open(DLMyCardsActivity.class).findViewById(R.id.txt_bar_title)).getText().toString());
        // Exactly one child under android.R.id.content shows that the bank-account screen set its
        // layout.
        assertEquals(1, ((android.view.ViewGroup) open(DLBankAccountActivity.class).findViewById(android.R.id.content)).getChildCount());
        ArrayList<View> step3 = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given words, ignoring case.
        // One match means the step 3 prompt appears once.
        open(DLIdentifyStep3Activity.class).getWindow().getDecorView().findViewsWithText(step3, "请确认认证信息并提交", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, step3.size());
    }

    @Test
    public void recordListTitleFollowsType() {
        DLRecordListActivity.Companion r = DLRecordListActivity.Companion;
        String[] titles = {"我的购物积分", "我的团券"};
        int[] types = {r.getTYPE_INTEGRAL(), r.getTYPE_QUOTA()};
        // KEY_RECORD_TYPE decides the title: TYPE_INTEGRAL and TYPE_QUOTA each get their own,
        // while the right-hand text stays the same for both.
        for (int i = 0; i < 2; i++) {
            Activity a = open(DLRecordListActivity.class,
                    new Intent(app, DLRecordListActivity.class).putExtra(r.getKEY_RECORD_TYPE(), types[i]));
            assertEquals(titles[i], ((TextView) a.findViewById(R.id.title_text)).getText().toString());
            assertEquals("规则说明", ((TextView) a.findViewById(R.id.title_next_txt)).getText().toString());
        }
    }
}
