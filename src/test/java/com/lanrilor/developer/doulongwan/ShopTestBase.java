package com.lanrilor.developer.doulongwan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.soloader.SoLoader;
import com.lanrilor.developer.doulongwan.manager.DLSharedPreferenceManager;
import com.lanrilor.developer.doulongwan.stub.MallServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared set-up: the mall stand-in on loopback, empty preferences, the phone permission granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    protected Application app;

    @Before
    public void setUpShop() {
        SoLoader.setInTestMode();
        MallServer.start();
        MallServer.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        DLSharedPreferenceManager.Companion.getInstance(app).clear();
    }

    /** Runs the main looper until the condition holds; answers arrive on background threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;   // a first login warms up for seconds on a busy machine
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent waitForNext(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    /** Logs in through DLLoginActivity (which saves the user locally) and waits for the main screen. */
    protected void logIn(String name, String pwd) {
        com.lanrilor.developer.doulongwan.activity.DLLoginActivity login =
                open(com.lanrilor.developer.doulongwan.activity.DLLoginActivity.class);
        ((android.widget.EditText) login.findViewById(R.id.txt_user_name)).setText(name);
        ((android.widget.EditText) login.findViewById(R.id.txt_user_pwd)).setText(pwd);
        try {
            Thread.sleep(1000);   // ButtonUtils.isFastClick keeps the last click across tests: 1 s apart
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        login.findViewById(R.id.btn_login).performClick();
        waitForNext(login);
    }
}
