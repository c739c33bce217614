/*
 * Robolectric tests of DLLoginActivity. A good login starts DLMainActivity and saves name, token
 * and account history in preferences; form errors stop before any request, and a wrong password
 * shows the server's text. A login while another device holds a session asks first, a denied
 * phone-state permission is requested before login goes on, and saved accounts can be picked from
 * and removed from the spinner. logIn returns the Intent that starts the main screen.
 */
package com.lanrilor.developer.doulongwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanrilor.developer.doulongwan.activity.DLLoginActivity;
import com.lanrilor.developer.doulongwan.activity.DLMainActivity;
import com.lanrilor.developer.doulongwan.config.DLConfig;
import com.lanrilor.developer.doulongwan.stub.MallServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ShopTestBase {

    @Test
    public void goodNameAndPasswordOpenMainWithUserSaved() {
        Intent next = logIn("test01", "abc123");
        assertEquals(DLMainActivity.class.getName(), next.getComponent().getClassName());
        // The user's info travels as JSON text in the USER_INFO extra.
        assertTrue(next.getStringExtra(DLConfig.Companion.getUSER_INFO()).contains("\"loginName\":\"test01\""));
        assertEquals("test01", pref(DLConfig.Companion.getKEY_USER_LOGIN_NAME()));
        // The saved token is the one MallServer holds live for the account.
        assertEquals(MallServer.liveToken("test01"), pref(DLConfig.Companion.getKEY_ACCESS_TOKEN()));
        assertTrue(pref(DLConfig.Companion.getKEY_USER_HISTORY_ACCOUNT()).contains("\"loginName\":\"test01\""));
        // The main screen accepts this intent and stays open.
        assertFalse(open(DLMainActivity.class, next).isFinishing());
    }

    @Test
    public void formErrorsSendNothingAndWrongPasswordShowsServerText() {
        DLLoginActivity login = open(DLLoginActivity.class, new Intent());
        TextView err = login.findViewById(R.id.txt_errmsg);
        View progress = login.findViewById(R.id.progress_login);
        // An empty name, and below it the password abc, each set their form error and leave the
        // progress view hidden, so nothing is sent.
        typeAndTap(login, "", "abc123");
        assertEquals(login.getString(R.string.error_name_empty), err.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());
        typeAndTap(login, "test01", "abc");
        assertEquals(login.getString(R.string.error_invalid_password), err.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());

        // A wrong password does reach the server: its message comes as a toast, the form error is
        // cleared, no screen starts and no user is saved.
        typeAndTap(login, "test01", "abc1234");
        waitUntil(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", err.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(pref(DLConfig.Companion.getKEY_USER_LOGIN_NAME()));
    }

    @Test
    public void loginOnSecondDeviceAsksAndLogsInWithConfirm() {
        // Opens a session for test01 on a device named OtherPhone before this login.
        String other = MallServer.openSession("test01", "OtherPhone");
        DLLoginActivity login = open(DLLoginActivity.class, new Intent());
        typeAndTap(login, "test01", "abc123");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog names the other device.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("OtherPhone"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(DLMainActivity.class.getName(), waitForNext(login).getComponent().getClassName());
        // Confirming replaces the other session: the live token is a new one, and that one is
        // saved.
        assertNotEquals(other, MallServer.liveToken("test01"));
        assertEquals(MallServer.liveToken("test01"), pref(DLConfig.Companion.getKEY_ACCESS_TOKEN()));
    }

    @Test
    public void phonePermissionIsAskedThenLoginGoesOn() {
        // With phone state denied, the login first asks for it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        DLLoginActivity login = open(DLLoginActivity.class, new Intent());
        typeAndTap(login, "test01", "abc123");
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        assertNull(shadowOf(login).getNextStartedActivity().getComponent());   // the system's permission screen
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Robolectric does not answer a permission request itself, so the grant is fed back
        // through onRequestPermissionsResult.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(DLMainActivity.class.getName(), waitForNext(login).getComponent().getClassName());
    }

    @Test
    public void historyAccountsListPickAndRemove() {
        logIn("test02", "qwe456");
        logIn("test01", "abc123");
        DLLoginActivity login = open(DLLoginActivity.class, new Intent());
        EditText name = login.findViewById(R.id.txt_user_name);
        Spinner spinner = login.findViewById(R.id.spinner_account);
        // An ACTION_UP at the name field's last pixel column, its right end, opens the account
        // spinner.
        name.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, name.getWidth() - 1, 5, 0));
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Two saved accounts, listed with the earlier login test02 first.
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("test02", ((TextView) row(spinner, 0).findViewById(R.id.txt_account_name)).getText().toString());

        // Picking test01 fills its name and saved password and hides the spinner.
        row(spinner, 1).performClick();
        assertEquals("test01", name.getText().toString());
        assertEquals("abc123", ((EditText) login.findViewById(R.id.txt_user_pwd)).getText().toString());
        assertEquals(View.GONE, spinner.getVisibility());

        // Clearing test02 rewrites the saved history without it; clearing the last account leaves
        // an empty string, not a missing key.
        row(spinner, 0).findViewById(R.id.btn_clear).performClick();
        assertEquals(1, spinner.getAdapter().getCount());
        String saved = pref(DLConfig.Companion.getKEY_USER_HISTORY_ACCOUNT());
        assertTrue(saved.contains("test01") && !saved.contains("test02"));
        row(spinner, 0).findViewById(R.id.btn_clear).performClick();
        assertEquals(0, spinner.getAdapter().getCount());
        assertEquals("", pref(DLConfig.Companion.getKEY_USER_HISTORY_ACCOUNT()));
    }

    /**
     * Builds a new row view through the adapter's getView with no view to reuse, rather than
     * finding the one on screen.
     */
    private static View row(Spinner spinner, int position) {
        return spinner.getAdapter().getView(position, null, spinner);
    }
}
