/*
 * Checks the reward and wallet screens after logging in as fixed accounts of the local mall
 * server: the reward amounts and the withdraw button text, then the wallet's balance, address
 * copy, detail link and transfer button. Each test logs in first so that a token is saved. The
 * reward figures come from a server answer, so the tests wait for them, while the wallet values
 * are asserted right after the screen opens.
 */
package com.lanrilor.developer.doulongwan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.lanrilor.developer.doulongwan.activity.DLRewardActivity;
import com.lanrilor.developer.doulongwan.activity.DLTransferActivity;
import com.lanrilor.developer.doulongwan.activity.DLWalletBankActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RewardWalletTest extends ShopTestBase {

    @Test
    public void rewardsShowCommissionTotalsAndWithdrawForLevel3() {
        logIn("test01", "abc123");
        DLRewardActivity reward = open(DLRewardActivity.class);
        // The balance reads 0.00 until the server answers, so the wait ends on any other value.
        waitUntil(() -> !text(reward, R.id.txt_rewards_overage).equals("0.00"));
        assertEquals("1288.50", text(reward, R.id.txt_rewards_overage));
        assertEquals("1000.50", text(reward, R.id.txt_rewards_available));
        assertEquals("288.00", text(reward, R.id.txt_rewards_forizen));
        // For test01 the withdraw button shows the available amount, which is the level-3 case in
        // the test name.
        assertEquals("当前可提1000.50元", text(reward, R.id.btn_withdraw_rewards));
    }

    @Test
    public void rewardsKeepWithdrawTextBelowLevel3() {
        logIn("test02", "qwe456");
        DLRewardActivity reward = open(DLRewardActivity.class);
        waitUntil(() -> text(reward, R.id.txt_rewards_overage).equals("18.80"));
        // test02 is below level 3, so the button keeps its plain 提现 text even after the figures
        // load.
        assertEquals("提现", text(reward, R.id.btn_withdraw_rewards));
    }

    @Test
    public void walletShowsSavedOverageAndAddressCopiesAndOpensTransfer() {
        logIn("test01", "abc123");
        DLWalletBankActivity wallet = open(DLWalletBankActivity.class);
        String addr = "0x8f3a9c2e71d4b05a6e9f1c3d2b7a4e8f9c0d1a2b";
        assertEquals("2300.75", text(wallet, R.id.txt_overage));
        assertEquals(addr, text(wallet, R.id.txt_wallet_addr));

        wallet.findViewById(R.id.btn_copy_addr).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the address text on the system clipboard as the first item of the
        // primary clip.
        assertEquals(addr, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());

        // The title's next text only shows a toast and starts no screen.
        wallet.findViewById(R.id.title_next_txt).performClick();
        assertEquals("暂无更多明细！", ShadowToast.getTextOfLatestToast());

        wallet.findViewById(R.id.btn_payment).performClick();
        // The started intent is read straight after the click, with no wait, so the payment button
        // starts the transfer screen synchronously.
        Intent next = shadowOf(wallet).getNextStartedActivity();
        assertEquals(DLTransferActivity.class.getName(), next.getComponent().getClassName());
    }
}
