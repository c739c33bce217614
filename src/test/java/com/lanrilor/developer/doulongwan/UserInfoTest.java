/*
 * Tests the user info screen after login: the shown login name, nickname and avatar, renaming
 * through a dialog, the address web page, the password settings screen and logging out. rename
 * opens the nickname dialog, types a name, taps confirm and returns the dialog, so tests can see
 * whether it stayed open after a refusal. Results that need a server answer, such as the new
 * nickname and the return to login, are waited for; checks made on the screen alone are asserted
 * at once.
 */
package com.lanrilor.developer.doulongwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanrilor.developer.doulongwan.activity.DLLoginActivity;
import com.lanrilor.developer.doulongwan.activity.DLPwdSettingActivity;
import com.lanrilor.developer.doulongwan.activity.DLUserInfoActivity;
import com.lanrilor.developer.doulongwan.activity.DLWebviewActivity;
import com.lanrilor.developer.doulongwan.config.DLConfig;
import com.lanrilor.developer.doulongwan.stub.MallServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserInfoTest extends ShopTestBase {

    /**
     * Logs in as test01 first so that the info screen has a saved token to load the profile with.
     */
    private DLUserInfoActivity openInfo() throws InterruptedException {
        logIn("test01", "abc123");
        return open(DLUserInfoActivity.class);
    }

    private static Dialog rename(DLUserInfoActivity info, String name) {
        info.findViewById(R.id.zone_nickname).performClick();
        // Takes the latest dialog, which relies on the click above opening the dialog
        // synchronously.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_dialog_nickname)).setText(name);
        dialog.findViewById(R.id.btn_sure).performClick();
        return dialog;
    }

    @Test
    public void showsRenamesOpensAddressAndPasswordsAndLogsOut() throws InterruptedException {
        DLUserInfoActivity info = openInfo();
        TextView nick = info.findViewById(R.id.txt_nickname2);
        assertEquals("test01", ((TextView) info.findViewById(R.id.txt_loginname2)).getText().toString());
        assertEquals("测试用户", nick.getText().toString());
        // A controller set on the avatar view shows that an image load was set up.
        assertNotNull(((SimpleDraweeView) info.findViewById(R.id.img_user_icon2)).getController());

        // The padded name is trimmed, so the label ends up as 新名字 with no spaces.
        Dialog dialog = rename(info, " 新名字 ");
        waitUntil(() -> nick.getText().toString().equals("新名字"));
        // A successful rename closes the dialog.
        assertFalse(dialog.isShowing());

        info.findViewById(R.id.zone_address).performClick();
        Intent web = shadowOf(info).getNextStartedActivity();
        assertEquals(DLWebviewActivity.class.getName(), web.getComponent().getClassName());
        // The address page URL carries the live token as authorization.
        assertEquals(DLConfig.Companion.getURL_WEB_USER_ADDRESS() + "?authorization=" + MallServer.liveToken("test01"),
                web.getStringExtra(DLWebviewActivity.Companion.getKEY_URL()));
        info.findViewById(R.id.zone_pwd).performClick();
        assertEquals(DLPwdSettingActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        info.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(DLLoginActivity.class.getName(), waitForNext(info).getComponent().getClassName());
        assertTrue(info.isFinishing());
        // Logout ends the session on the server, so test01 is left with no live token.
        assertNull(MallServer.liveToken("test01"));
    }

    @Test
    public void renameRefusesEmptyAndUnchangedNamesAndExpiredSessionGoesToLogin() throws InterruptedException {
        DLUserInfoActivity info = openInfo();
        // A blank name is refused at once with a toast, and the dialog stays open for another try.
        Dialog dialog = rename(info, "   ");
        assertEquals("昵称不能为空，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The trailing space is trimmed, so the name equals the current nickname and is refused as
        // unchanged while the dialog stays open.
        rename(info, "测试用户 ");
        assertEquals("新旧昵称不能重复，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        MallServer.openSession("test01", "other phone");   // the saved token is no longer live
        // A valid new name goes to the server with the dead token, and that sends the user to
        // login.
        rename(info, "别名");
        assertEquals(DLLoginActivity.class.getName(), waitForNext(info).getComponent().getClassName());
        // The label keeps the old nickname because the rename failed.
        assertEquals("测试用户", ((TextView) info.findViewById(R.id.txt_nickname2)).getText().toString());
    }
}
