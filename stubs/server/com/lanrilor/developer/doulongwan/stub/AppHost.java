/*
 * Starts MallServer, sets up the splash activity and idles the main looper every 50 ms until that
 * activity starts another one, then opens the login activity with that intent; main exits 0 only
 * when the test passes.
 */
package com.lanrilor.developer.doulongwan.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.lanrilor.developer.doulongwan.R;
import com.lanrilor.developer.doulongwan.activity.DLLoginActivity;
import com.lanrilor.developer.doulongwan.activity.DLLogoActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Stand-in for a device: opens the launcher activity under Robolectric (the app's host here),
 * against MallServer on loopback, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void open() throws InterruptedException {
        SoLoader.setInTestMode();
        System.out.println("server: " + MallServer.start());
        Activity logo = Robolectric.buildActivity(DLLogoActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        System.out.println("splash, advert page: " + shadowOf((WebView) logo.findViewById(R.id.webview_adv)).getLastLoadedUrl());
        Button skip = logo.findViewById(R.id.btn_jump_adv);
        String shown = "";
        Intent next;
        while ((next = shadowOf(logo).getNextStartedActivity()) == null) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!shown.equals(skip.getText().toString())) System.out.println("splash button: " + (shown = skip.getText().toString()));
            Thread.sleep(50);
        }
        Activity login = Robolectric.buildActivity(DLLoginActivity.class, next).setup().get();
        System.out.println("opened " + login.getClass().getSimpleName() + ": name [" + text(login, R.id.txt_user_name)
                + "], password [" + text(login, R.id.txt_user_pwd) + "], buttons: " + text(login, R.id.btn_login) + " / "
                + text(login, R.id.btn_to_register) + " / " + text(login, R.id.btn_forget_pwd));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
