/*
 * Tests changing the pay and login passwords. edit() logs in, taps one zone on the settings screen
 * and opens the edit screen from the intent that tap started. submit() fills the fields in the
 * order of an id array and taps the change button. The tests cover the success paths and where
 * they lead, the forgot-password link, each local rule with its toast, and the wrong old password,
 * which only the server refuses.
 */
package com.lanrilor.developer.doulongwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrilor.developer.doulongwan.activity.DLLoginActivity;
import com.lanrilor.developer.doulongwan.activity.DLMainActivity;
import com.lanrilor.developer.doulongwan.activity.DLPwdEditActivity;
import com.lanrilor.developer.doulongwan.activity.DLPwdSetDoneActivity;
import com.lanrilor.developer.doulongwan.activity.DLPwdSettingActivity;
import com.lanrilor.developer.doulongwan.activity.DLRegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PasswordChangeTest extends ShopTestBase {

    /** Logs in, opens the password settings and taps the zone of one kind; returns the edit screen. */
    private DLPwdEditActivity edit(int zone) throws InterruptedException {
        logIn("test01", "abc123");
        DLPwdSettingActivity setting = open(DLPwdSettingActivity.class);
        setting.findViewById(zone).performClick();
        // getNextStartedActivity takes the intent that the zone tap queued, so any extras it
        // carries reach the edit screen.
        return open(DLPwdEditActivity.class, shadowOf(setting).getNextStartedActivity());
    }

    /**
     * Values pair with ids by index, and a shorter values array throws. setText replaces any
     * earlier text, so one edit screen can be submitted many times.
     */
    private static void submit(DLPwdEditActivity edit, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) ((EditText) edit.findViewById(ids[i])).setText(values[i]);
        edit.findViewById(R.id.btn_change_pwd).performClick();
    }

    /**
     * PAY holds old and new; LOGIN holds old, new and confirm. Values passed to submit must follow
     * this order.
     */
    private static final int[] PAY = {R.id.txt_pwd_pay_old, R.id.txt_pwd_pay_new};
    private static final int[] LOGIN = {R.id.txt_pwd_login_old, R.id.txt_pwd_login_new, R.id.txt_pwd_login_confirm};

    @Test
    public void changesPayAndLoginPasswordsAndOffersForget() throws InterruptedException {
        DLPwdEditActivity pay = edit(R.id.zone_pwd_pay);
        submit(pay, PAY, "123456", "654321");
        // The change goes to the server before any screen starts, hence waitForNext rather than
        // reading the next intent at once.
        Intent next = waitForNext(pay);
        assertEquals(DLPwdSetDoneActivity.class.getName(), next.getComponent().getClassName());
        DLPwdSetDoneActivity done = open(DLPwdSetDoneActivity.class, next);
        assertEquals("支付密码设置成功", ((TextView) done.findViewById(R.id.txt_success_msg)).getText().toString());
        done.findViewById(R.id.btn_to_mall).performClick();
        assertEquals(DLMainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());

        // edit logs in again; the login password is still "abc123" because only the pay password
        // has changed so far.
        DLPwdEditActivity login = edit(R.id.zone_pwd_login);
        login.findViewById(R.id.btn_forget_pwd2).performClick();
        next = shadowOf(login).getNextStartedActivity();
        assertEquals(DLRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(DLRegisterActivity.Companion.getKEY_IS_FORGET(), false));

        // A successful login-password change opens the login screen and finishes the edit screen.
        // Logging in with "abc789" then reaches the main screen, which shows the server kept the
        // new password.
        submit(login, LOGIN, "abc123", "abc789", "abc789");
        next = waitForNext(login);
        assertEquals(DLLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(DLMainActivity.class.getName(), logIn(next, "test01", "abc789").getComponent().getClassName());
    }

    @Test
    public void payPasswordRules() throws InterruptedException {
        DLPwdEditActivity pay = edit(R.id.zone_pwd_pay);
        // These checks run on the device: each toast is asserted at once with no wait. An old pay
        // password of 5 digits and a new one of 7 digits both give the same length toast.
        submit(pay, PAY, "12345", "654321");
        assertEquals("密码长度有误，请输入六位数字密码！", ShadowToast.getTextOfLatestToast());
        submit(pay, PAY, "123456", "6543210");
        assertEquals("密码长度有误，请输入六位数字密码！", ShadowToast.getTextOfLatestToast());
        submit(pay, PAY, "123456", "123456");
        assertEquals("新密码和旧密码不能一致，请重新输入！", ShadowToast.getTextOfLatestToast());
        // "111111" passes every local rule, so only the server's answer rejects it, hence the
        // wait; no next screen starts.
        submit(pay, PAY, "111111", "654321");
        waitUntil(() -> "修改失败，原支付密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void loginPasswordRules() throws InterruptedException {
        DLPwdEditActivity login = edit(R.id.zone_pwd_login);
        // An old password of 5 characters gets its own toast, while a new one of 17 characters
        // gets the 6-to-16 toast. "123456" and "abcdef" each lack either letters or digits.
        submit(login, LOGIN, "abc12", "abc789", "abc789");
        assertEquals("密码长度有误！", ShadowToast.getTextOfLatestToast());
        submit(login, LOGIN, "abc123", "abc78901234567890", "abc78901234567890");
        assertEquals("密码长度为6-16位！", ShadowToast.getTextOfLatestToast());
        for (String plain : new String[]{"123456", "abcdef"}) {
            submit(login, LOGIN, "abc123", plain, plain);
            assertEquals("密码格式有误，必须是字母和数字的组合！", ShadowToast.getTextOfLatestToast());
        }
        submit(login, LOGIN, "abc123", "abc123", "abc123");
        assertEquals("新密码和旧密码不能一致，请重新输入！", ShadowToast.getTextOfLatestToast());
        submit(login, LOGIN, "abc123", "abc789", "abc788");
        assertEquals("两次输入密码不一致，请检查！", ShadowToast.getTextOfLatestToast());
        submit(login, LOGIN, "abc999", "abc789", "abc789");
        waitUntil(() -> "修改失败，原密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
