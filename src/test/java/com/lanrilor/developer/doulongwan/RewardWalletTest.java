package com.lanrilor.developer.doulongwan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.lanrilor.developer.doulongwan.activity.DLRewardActivity;

import org.junit.Test;

public class RewardWalletTest extends ShopTestBase {

    @Test
    public void rewardsShowCommissionTotalsAndWithdrawForLevel3() {
        logIn("test01", "abc123");
        DLRewardActivity reward = open(DLRewardActivity.class);
        TextView total = reward.findViewById(R.id.txt_rewards_overage);
        waitUntil(() -> !total.getText().toString().equals("0.00"));
        assertEquals("1288.50", total.getText().toString());
        assertEquals("1000.50", ((TextView) reward.findViewById(R.id.txt_rewards_available)).getText().toString());
        assertEquals("288.00", ((TextView) reward.findViewById(R.id.txt_rewards_forizen)).getText().toString());
        assertEquals("当前可提1000.50元", ((TextView) reward.findViewById(R.id.btn_withdraw_rewards)).getText().toString());
    }
}
