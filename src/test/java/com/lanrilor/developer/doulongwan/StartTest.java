/*
 * Checks a cold start: the splash screen loads the advertisement page and counts down on its skip
 * button, and when the countdown ends without a tap it opens the login screen and finishes itself.
 */
package com.lanrilor.developer.doulongwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.lanrilor.developer.doulongwan.activity.DLLoginActivity;
import com.lanrilor.developer.doulongwan.activity.DLLogoActivity;
import com.lanrilor.developer.doulongwan.config.DLConfig;

import org.junit.Test;

public class StartTest extends ShopTestBase {

    @Test
    public void splashShowsAdvertCountsDownAndOpensLogin() {
        // ACTION_MAIN starts the splash as a launcher would.
        DLLogoActivity logo = open(DLLogoActivity.class, new Intent(Intent.ACTION_MAIN));
        WebView adv = logo.findViewById(R.id.webview_adv);
        assertEquals(DLConfig.Companion.getURL_WEB_ADVERTISEMENT(), shadowOf(adv).getLastLoadedUrl());
        Button skip = logo.findViewById(R.id.btn_jump_adv);
        // Any label from 1 跳过 to 5 跳过 passes, because the count may have moved on before the
        // check.
        waitUntil(() -> skip.getText().toString().matches("[1-5] 跳过"));

        // With no tap, waitForNext waits out the countdown, within its 20-second limit, until the
        // splash starts the next screen.
        Intent next = waitForNext(logo);
        assertEquals(DLLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(logo.isFinishing());
        // Opens login with the splash's intent to check that the screen builds with its name field
        // and login button.
        DLLoginActivity login = open(DLLoginActivity.class, next);
        assertNotNull(login.findViewById(R.id.txt_user_name));
        assertNotNull(login.findViewById(R.id.btn_login));
    }
}
