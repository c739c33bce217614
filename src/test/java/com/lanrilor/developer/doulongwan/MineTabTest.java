/*
 * Robolectric tests of the mine tab of DLMainActivity. The profile reply fills the views and
 * overwrites user values saved in preferences, and the invite dialog copies either a full share
 * text or the bare code. Each zone opens its own screen or web page, and sharing or leaving before
 * the reply does not crash. openMine seeds stale preferences, opens the fourth tab and waits for
 * the invite code; it sets main, which text(int) reads.
 */
package com.lanrilor.developer.doulongwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.lanrilor.developer.doulongwan.activity.DLFansActivity;
import com.lanrilor.developer.doulongwan.activity.DLMainActivity;
import com.lanrilor.developer.doulongwan.activity.DLMyGoodsActivity;
import com.lanrilor.developer.doulongwan.activity.DLOrderActivity;
import com.lanrilor.developer.doulongwan.activity.DLRewardActivity;
import com.lanrilor.developer.doulongwan.activity.DLUserInfoActivity;
import com.lanrilor.developer.doulongwan.activity.DLWalletBankActivity;
import com.lanrilor.developer.doulongwan.activity.DLWebviewActivity;
import com.lanrilor.developer.doulongwan.config.DLConfig;
import com.lanrilor.developer.doulongwan.manager.DLSharedPreferenceManager;
import com.lanrilor.developer.doulongwan.stub.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MineTabTest extends ShopTestBase {
    private DLMainActivity main;

    private void openMine() {
        Intent intent = logIn("test01", "abc123");
        DLSharedPreferenceManager prefs = DLSharedPreferenceManager.Companion.getInstance(app);
        // Seeded before the screen opens, so the test can see the profile overwrite them.
        prefs.putString("nickName", "旧昵称");               // stale local data the profile replaces
        prefs.putString("quota", "0.00");
        main = open(DLMainActivity.class, intent);
        TabLayout tabs = main.findViewById(R.id.tablayout_main);
        ((View) tabs.getTabAt(3).getCustomView().getParent()).performClick();
        // The invite code appearing is the sign that the profile reply has been shown.
        waitUntil(() -> "DLW80001".equals(text(R.id.txt_user_invite_code)));
    }

    private String text(int id) {
        View v = main.findViewById(id);
        // Returns null while the view is missing, so polling before the tab is built does not
        // throw.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    @Test
    public void profileFillsViewsAndSavedUserAndInviteDialogCopiesLinkOrCode() {
        openMine();
        // Values in the same order as ids below; the block address is compared exactly as given.
        String[] shown = {"测试用户", "金牌会员", "0x8f3a9c2e71d4b05a6e9f1c3d2b7a4e8f9c0d1a2b", "5000.00", "860.00",
                "¥ 12800.50", "¥ 2300.75", "¥ 1288.50", "7"};
        int[] ids = {R.id.txt_nickname, R.id.txt_user_type, R.id.txt_block_addr, R.id.txt_quato, R.id.txt_user_integral,
                R.id.txt_user_monall_all_month, R.id.txt_user_overage, R.id.txt_user_rewards, R.id.txt_user_goods_num};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(ids[i]));
        DLSharedPreferenceManager prefs = DLSharedPreferenceManager.Companion.getInstance(app);
        // The reply also replaced the stale nickName and quota seeded by openMine.
        assertEquals("测试用户", prefs.getString("nickName", null));
        assertEquals("5000.00", prefs.getString("quota", null));

        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        main.findViewById(R.id.btn_copy_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("邀请码： DLW80001", ((TextView) dialog.findViewById(R.id.txt_dialog_invite_code)).getText().toString());
        dialog.findViewById(R.id.btn_sure).performClick();
        // Confirm copies the share text: an invitation line, the code, and the invite-register URL
        // with the code appended, inside braces.
        assertEquals("快来斗龙湾和我一起玩转电商，奖励无上限，注册就送礼。\n邀请码： DLW80001 \n注册链接：{"
                + DLConfig.Companion.getURL_WEB_USER_INVITE_REGISTER() + "DLW80001}", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // The same Dialog object is shown again, since cancel is clicked through the reference
        // kept from the first opening.
        main.findViewById(R.id.btn_copy_share).performClick();
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Cancel copies the bare code only, and both buttons close the dialog.
        assertEquals("DLW80001", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eachZoneOpensItsScreenOrPage() {
        openMine();
        String auth = "?authorization=" + MallServer.liveToken("test01");
        // Two-element rows name the activity a zone starts; three-element rows give the web URL,
        // with the token as query, and the description DLWebviewActivity receives.
        Object[][] zones = {{R.id.zone_bankaccount, DLWalletBankActivity.class}, {R.id.zone_reward, DLRewardActivity.class},
                {R.id.zone_mygoods, DLMyGoodsActivity.class}, {R.id.view_userinfo, DLUserInfoActivity.class},
                {R.id.zone_fans, DLFansActivity.class}, {R.id.zone_order, DLOrderActivity.class},
                {R.id.zone_quota, DLConfig.Companion.getURL_WEB_USER_QUOTA() + auth, "我的团券"},
                {R.id.zone_integral, DLConfig.Companion.getURL_WEB_USER_INTEGRAL() + auth, "我的积分"},
                {R.id.zone_bill, DLConfig.Companion.getURL_WEB_USER_BILL() + auth, "我的账单"}};
        for (Object[] z : zones) {
            main.findViewById((Integer) z[0]).performClick();
            // getNextStartedActivity takes each started intent off the queue, so each click is
            // checked on its own.
            Intent next = shadowOf(main).getNextStartedActivity();
            if (z.length == 2) {
                assertEquals(((Class<?>) z[1]).getName(), next.getComponent().getClassName());
            } else {
                assertEquals(DLWebviewActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(z[1], next.getStringExtra(DLWebviewActivity.Companion.getKEY_URL()));
                assertEquals(z[2], next.getStringExtra(DLWebviewActivity.Companion.getKEY_DESCRIPTION()));
            }
        }
    }

    @Test
    public void shareBeforeTheProfileAndLeavingBeforeItsReplyDoNotCrash() {
        ActivityController<DLMainActivity> screen = Robolectric.buildActivity(DLMainActivity.class, logIn("test01", "abc123")).setup();
        TabLayout tabs = screen.get().findViewById(R.id.tablayout_main);
        ((View) tabs.getTabAt(3).getCustomView().getParent()).performClick();   // the profile is asked for
        screen.get().findViewById(R.id.btn_copy_share).performClick();           // before it comes: no phone yet
        // The invite dialog opens even without profile data.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.pause().stop().destroy();                                          // the user leaves before the reply
        // About three seconds of idling after destroy; passing means the late reply raised
        // nothing.
        for (int i = 0; i < 30; i++, sleep(100)) shadowOf(Looper.getMainLooper()).idle();
    }
}
