/*
 * Tests the forgotten-password flow. Login leads to the register screen in forget mode; the
 * RegisterTest helpers send and check the code and give the intent for the new-password screen.
 * The reset returns to login with ACTION_RESET_PWD and the name and new password already filled
 * in, after which login succeeds and stores the live token. A second test checks that an unknown
 * account gets no code, and that the new-password screen refuses passwords and shows the reason in
 * txt_warning_pwd1.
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
import com.lanrilor.developer.doulongwan.activity.DLNewPwdActivity;
import com.lanrilor.developer.doulongwan.activity.DLRegisterActivity;
import com.lanrilor.developer.doulongwan.config.DLConfig;
import com.lanrilor.developer.doulongwan.stub.MallServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PasswordResetTest extends ShopTestBase {

    @Test
    public void forgottenPasswordIsResetAndLoginWorks() {
        // The empty Intent carries no extras, so the login screen opens in its plain mode.
        DLLoginActivity login = open(DLLoginActivity.class, new Intent());
        login.findViewById(R.id.btn_forget_pwd).performClick();
        DLRegisterActivity reg = open(DLRegisterActivity.class, waitForNext(login));
        assertEquals("手机验证", ((TextView) reg.findViewById(R.id.txt_title_left)).getText().toString());
        DLNewPwdActivity newPwd = open(DLNewPwdActivity.class, RegisterTest.sendAndCheckCode(reg, "test01", "13800138000"));
        RegisterTest.type(newPwd, R.id.et_pwd_new, "new12345");
        RegisterTest.type(newPwd, R.id.et_pwd_confirm, "new12345");
        newPwd.findViewById(R.id.btn_reset_pwd).performClick();

        Intent back = waitForNext(newPwd);
        assertEquals(DLLoginActivity.Companion.getACTION_RESET_PWD(), back.getAction());
        // The register screen must also be finishing, so the reset leaves none of the forget-flow
        // screens behind.
        assertTrue(reg.isFinishing());
        DLLoginActivity again = open(DLLoginActivity.class, back);
        assertEquals("test01", ((EditText) again.findViewById(R.id.txt_user_name)).getText().toString());
        assertEquals("new12345", ((EditText) again.findViewById(R.id.txt_user_pwd)).getText().toString());
        tap(again);
        assertEquals(DLMainActivity.class.getName(), waitForNext(again).getComponent().getClassName());
        // The stored access token must equal the token MallServer issued for test01 at this login.
        assertEquals(MallServer.liveToken("test01"), pref(DLConfig.Companion.getKEY_ACCESS_TOKEN()));
    }

    @Test
    public void resetRefusesUnknownAccountAndUnconfirmedPassword() {
        DLRegisterActivity reg = open(DLRegisterActivity.class,
                new Intent(app, DLRegisterActivity.class).putExtra(DLRegisterActivity.Companion.getKEY_IS_FORGET(), true));
        RegisterTest.type(reg, R.id.et_username, "nobody1");
        RegisterTest.type(reg, R.id.et_phone, "13800138000");
        reg.findViewById(R.id.btn_identify_code).performClick();
        waitUntil(() -> "验证码获取失败，账号不存在或与手机号不匹配！".equals(ShadowToast.getTextOfLatestToast()));
        // A null code for the phone shows that none was sent.
        assertNull(MallServer.lastCode("13800138000"));

        // The login name and the "identifyCode" extra are passed directly, so this part skips the
        // code step.
        DLNewPwdActivity newPwd = open(DLNewPwdActivity.class, new Intent(app, DLNewPwdActivity.class)
                .putExtra(DLConfig.Companion.getKEY_USER_LOGIN_NAME(), "test01").putExtra("identifyCode", "123456"));
        TextView warning = newPwd.findViewById(R.id.txt_warning_pwd1);
        // Each case is new password, confirmation and expected warning. Every case writes to the
        // same warning view, so each assertion reads the latest text.
        String[][] cases = {{"abcdefgh", "abcdefgh", "密码格式有误，必须是字母和数字的组合！"},
                {"new12345", "", "请确认密码！"}, {"new12345", "new12346", "两次密码不一致，请确认后再操作！"}};
        for (String[] c : cases) {
            RegisterTest.type(newPwd, R.id.et_pwd_new, c[0]);
            RegisterTest.type(newPwd, R.id.et_pwd_confirm, c[1]);
            newPwd.findViewById(R.id.btn_reset_pwd).performClick();
            assertEquals(c[2], warning.getText().toString());
        }
        // None of the refused cases starts another screen.
        assertNull(shadowOf(newPwd).getNextStartedActivity());
    }
}
