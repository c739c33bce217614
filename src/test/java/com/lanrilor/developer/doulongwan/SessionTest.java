/*
 * Covers the saved session. At start the splash screen either logs in again with the saved name
 * and password or falls back to the login screen, and a call made with a token the server no
 * longer holds sends the user back to login. Each test first logs in through the shared base to
 * fill the preferences, then changes the saved password or the server session before the screen
 * under test opens.
 */
package com.lanrilor.developer.doulongwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.lanrilor.developer.doulongwan.activity.DLLoginActivity;
import com.lanrilor.developer.doulongwan.activity.DLLogoActivity;
import com.lanrilor.developer.doulongwan.activity.DLMainActivity;
import com.lanrilor.developer.doulongwan.activity.DLRewardActivity;
import com.lanrilor.developer.doulongwan.config.DLConfig;
import com.lanrilor.developer.doulongwan.manager.DLSharedPreferenceManager;
import com.lanrilor.developer.doulongwan.stub.MallServer;

import org.junit.Test;

/** The saved session: auto-login at start, and a dead token sending the user back to login. */
public class SessionTest extends ShopTestBase {

    /**
     * Opens the splash as a launcher start and taps skip so the countdown need not run out, then
     * returns the class name of the screen the splash started.
     */
    private String skipSplash() {
        DLLogoActivity logo = open(DLLogoActivity.class, new Intent(Intent.ACTION_MAIN));
        logo.findViewById(R.id.btn_jump_adv).performClick();
        return waitForNext(logo).getComponent().getClassName();
    }

    @Test
    public void savedUserIsLoggedInAtStart() {
        logIn("test01", "abc123");
        String oldToken = MallServer.liveToken("test01");
        assertEquals(DLMainActivity.class.getName(), skipSplash());
        // The start logged in again, so the server issued a new live token, and the app saved that
        // token.
        assertNotEquals(oldToken, MallServer.liveToken("test01"));
        assertEquals(MallServer.liveToken("test01"), pref(DLConfig.Companion.getKEY_ACCESS_TOKEN()));
    }

    @Test
    public void savedPasswordThatNoLongerMatchesOpensLogin() {
        logIn("test01", "abc123");
        // Overwrites the saved password so that the automatic login at start is refused.
        DLSharedPreferenceManager.Companion.getInstance(app).putString(DLConfig.Companion.getKEY_USER_PASSWORD(), "old999");
        assertEquals(DLLoginActivity.class.getName(), skipSplash());
        // A refused automatic login clears both the saved name and the saved password.
        assertNull(pref(DLConfig.Companion.getKEY_USER_LOGIN_NAME()));
        assertNull(pref(DLConfig.Companion.getKEY_USER_PASSWORD()));
    }

    @Test
    public void deadTokenOnACallSendsBackToLogin() {
        logIn("test01", "abc123");
        MallServer.openSession("test01", "OtherPhone");   // the saved token is no longer live
        DLRewardActivity reward = open(DLRewardActivity.class);
        assertEquals(DLLoginActivity.class.getName(), waitForNext(reward).getComponent().getClassName());
        // The reward screen finishes itself after starting login; the finish can come after the
        // start, hence the wait.
        waitUntil(reward::isFinishing);
    }
}
