/*
 * Drives the registration screens end to end: the login screen's register button, the personal or
 * enterprise choice, the invite-code check, the name, phone and SMS-code screen, and the password
 * screen that ends by opening the main screen. Each step clicks a view and then takes the intent
 * that screen started with waitForNext, and the test opens that intent as the next activity, so
 * the screens must be walked in this order. Codes are read back from MallServer, and the final
 * checks read the saved login name, token and user type from the shared preferences.
 */
package com.lanrilor.developer.doulongwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrilor.developer.doulongwan.activity.DLLoginActivity;
import com.lanrilor.developer.doulongwan.activity.DLMainActivity;
import com.lanrilor.developer.doulongwan.activity.DLRegisterActivity;
import com.lanrilor.developer.doulongwan.activity.DLRegisterInviteActivity;
import com.lanrilor.developer.doulongwan.activity.DLRegisterTypeActivity;
import com.lanrilor.developer.doulongwan.activity.DLSetPwdActivity;
import com.lanrilor.developer.doulongwan.config.DLConfig;
import com.lanrilor.developer.doulongwan.manager.DLSharedPreferenceManager;
import com.lanrilor.developer.doulongwan.stub.MallServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends ShopTestBase {

    /**
     * Casts the found view to EditText, so the id must name an EditText in the activity's layout
     * or the cast throws and the test fails.
     */
    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Name and phone, 获取验证码, the SMS code typed, 下一步: returns the next screen's intent. */
    static Intent sendAndCheckCode(DLRegisterActivity reg, String name, String phone) {
        type(reg, R.id.et_username, name);
        type(reg, R.id.et_phone, phone);
        Button code = reg.findViewById(R.id.btn_identify_code);
        code.performClick();
        // The code request answers off the main thread, so waitUntil idles the main looper until
        // the success toast shows; checking the button before that could still see it enabled.
        waitUntil(() -> "验证码发送成功，请注意查收！".equals(ShadowToast.getTextOfLatestToast()));
        // Once the code is sent the button is disabled while its countdown runs.
        assertFalse(code.isEnabled());
        // Types whatever code MallServer last issued for this phone, so the test does not depend
        // on how codes are generated.
        type(reg, R.id.et_identify_code, MallServer.lastCode(phone));
        reg.findViewById(R.id.btn_to_pwd).performClick();
        // Returns the intent the register screen starts after the code is accepted; callers open
        // it as the password screen.
        return waitForNext(reg);
    }

    /**
     * Opens the password screen with the intent the register screen produced, so its extras reach
     * that screen, then types the password and returns the intent of the screen started after
     * registration.
     */
    private static Intent setPassword(Intent toPwd, String pwd) {
        DLSetPwdActivity setPwd = open(DLSetPwdActivity.class, toPwd);
        type(setPwd, R.id.et_pwd, pwd);
        setPwd.findViewById(R.id.btn_reg_login).performClick();
        return waitForNext(setPwd);
    }

    @Test
    public void personalRegistrationCreatesAccountAndLogsIn() {
        // Starts at the login screen so the register button is covered as well as the registration
        // screens.
        DLLoginActivity login = open(DLLoginActivity.class, new Intent());
        login.findViewById(R.id.btn_to_register).performClick();
        DLRegisterTypeActivity type = open(DLRegisterTypeActivity.class, waitForNext(login));
        type.findViewById(R.id.btn_personal).performClick();
        DLRegisterActivity reg = open(DLRegisterActivity.class, waitForNext(type));
        assertEquals("注册账号", ((TextView) reg.findViewById(R.id.txt_title_left)).getText().toString());

        Intent toPwd = sendAndCheckCode(reg, "newuser1", "13600136000");
        Button code = reg.findViewById(R.id.btn_identify_code);
        // The countdown updates the button label on its own thread, so the test waits for the
        // 59-second label instead of reading the label once.
        waitUntil(() -> code.getText().toString().equals("59秒后重发"));
        assertEquals(DLSetPwdActivity.class.getName(), toPwd.getComponent().getClassName());

        // A valid password finishes registration and opens the main screen directly, with no
        // separate login step.
        assertEquals(DLMainActivity.class.getName(), setPassword(toPwd, "abc12345").getComponent().getClassName());
        assertEquals("newuser1", pref(DLConfig.Companion.getKEY_USER_LOGIN_NAME()));
        // The saved token equals the one the server holds as live for the new user, so the new
        // account is logged in.
        assertEquals(MallServer.liveToken("newuser1"), pref(DLConfig.Companion.getKEY_ACCESS_TOKEN()));
    }

    @Test
    public void enterpriseRegistrationNeedsAnInviteCodeOfEightOrNine() {
        DLRegisterTypeActivity type = open(DLRegisterTypeActivity.class);
        type.findViewById(R.id.btn_enterprise).performClick();
        DLRegisterInviteActivity invite = open(DLRegisterInviteActivity.class, waitForNext(type));
        // Seven characters is refused with the length toast and no screen starts; the test name
        // puts the allowed lengths at eight or nine.
        type(invite, R.id.et_invite_code, "DLW8000");
        invite.findViewById(R.id.btn_next).performClick();
        assertEquals("邀请码长度有误，请修改后重试！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(invite).getNextStartedActivity());
        // The padded value is accepted, so surrounding spaces are trimmed before the length check:
        // untrimmed it has ten characters, trimmed it has eight.
        type(invite, R.id.et_invite_code, " DLW80001 ");
        invite.findViewById(R.id.btn_next).performClick();

        DLRegisterActivity reg = open(DLRegisterActivity.class, waitForNext(invite));
        Intent main = setPassword(sendAndCheckCode(reg, "company1", "13600136001"), "abc12345");
        assertEquals(DLMainActivity.class.getName(), main.getComponent().getClassName());
        // Enterprise registration saves user type 2 as an int; 0 is the default when nothing is
        // saved, so the check also proves a value was written.
        assertEquals(2, DLSharedPreferenceManager.Companion.getInstance(app).getInt(DLConfig.Companion.getKEY_USER_TYPE(), 0));
    }

    @Test
    public void registrationRefusesBadNamePhoneCodeAndPassword() {
        DLRegisterActivity reg = open(DLRegisterActivity.class);
        // Each row holds a name, a phone and the toast expected after tapping the code button: an
        // empty name, a one-character name, a name with an underscore, a seven-digit phone and a
        // phone that is already registered.
        String[][] cases = {{"", "13600136000", "请输入账户名！"}, {"a", "13600136000", "账户名过短，请输入2-12位账户名！"},
                {"a_b", "13600136000", "账户名格式错误！"}, {"newuser1", "1360013", "非法手机号，请重新输入！"},
                {"newuser1", "13800138000", "验证码获取失败，该手机号已被注册！"}};
        for (String[] c : cases) {
            type(reg, R.id.et_username, c[0]);
            type(reg, R.id.et_phone, c[1]);
            reg.findViewById(R.id.btn_identify_code).performClick();
            // waitUntil covers both the checks the screen makes at once and the registered-phone
            // check, whose toast comes after a server answer.
            waitUntil(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
        }
        // No code was issued for the registered phone, so that refusal happens before any code is
        // sent.
        assertNull(MallServer.lastCode("13800138000"));

        // The name newuser1 stays in its field from the last case; only the phone changes, to one
        // that can get a code.
        type(reg, R.id.et_phone, "13600136000");
        reg.findViewById(R.id.btn_identify_code).performClick();
        waitUntil(() -> MallServer.lastCode("13600136000") != null);
        // Picks a code that is sure to differ from the issued one, so the wrong-code path runs
        // whatever the server generated: an issued 000000 gives 111111, and anything else gives
        // 000000.
        String wrong = MallServer.lastCode("13600136000").equals("000000") ? "111111" : "000000";
        type(reg, R.id.et_identify_code, wrong);
        reg.findViewById(R.id.btn_to_pwd).performClick();
        waitUntil(() -> "认证失败，验证码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(reg).getNextStartedActivity());

        // Opens the password screen directly with the login-name extra, skipping the code step.
        Intent toPwd = new Intent(app, DLSetPwdActivity.class).putExtra(DLConfig.Companion.getKEY_USER_LOGIN_NAME(), "newuser1");
        DLSetPwdActivity setPwd = open(DLSetPwdActivity.class, toPwd);
        TextView warning = setPwd.findViewById(R.id.txt_warning_pwd);
        // A four-character password breaks the length rule, and an eight-digit password with no
        // letters breaks the letters-and-digits rule; both messages go to the warning label, not
        // to a toast.
        String[][] pwds = {{"ab12", "密码格式有误，必须是6-16位，字母和数字的组合！"}, {"12345678", "密码格式有误，必须是字母和数字的组合！"}};
        for (String[] p : pwds) {
            type(setPwd, R.id.et_pwd, p[0]);
            setPwd.findViewById(R.id.btn_reg_login).performClick();
            // The warning is checked at once, without waitUntil, so these checks are made on the
            // screen before any request.
            assertEquals(p[1], warning.getText().toString());
        }
        // No live token exists for newuser1, so neither refused password created a session.
        assertNull(MallServer.liveToken("newuser1"));
    }
}
