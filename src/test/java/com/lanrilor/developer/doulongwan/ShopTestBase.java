package com.lanrilor.developer.doulongwan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lanrilor.developer.doulongwan.activity.DLLoginActivity;
import com.lanrilor.developer.doulongwan.manager.DLSharedPreferenceManager;
import com.lanrilor.developer.doulongwan.stub.MallServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared set-up: the mall stand-in on loopback, empty preferences, the phone permission granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();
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

    /** Stops the screens a test opened, so that their countdown threads end before the next test. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : OPENED) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** Runs the main looper until the condition holds; answers arrive on background threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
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
        OPENED.add(controller);
        return controller.setup().get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    /** Types the name and password and taps 登录. */
    protected static void typeAndTap(DLLoginActivity login, String name, String pwd) {
        ((EditText) login.findViewById(R.id.txt_user_name)).setText(name);
        ((EditText) login.findViewById(R.id.txt_user_pwd)).setText(pwd);
        tap(login);
    }

    /** Taps 登录 past the app's 1 s double-tap guard (ButtonUtils, on the real clock, shared by every button). */
    protected static void tap(DLLoginActivity login) {
        sleep(1001);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in through the login screen and returns the intent of the screen it opens. */
    protected static Intent logIn(String name, String pwd) {
        return logIn(new Intent(), name, pwd);
    }

    protected static Intent logIn(Intent loginIntent, String name, String pwd) {
        DLLoginActivity login = open(DLLoginActivity.class, loginIntent);
        typeAndTap(login, name, pwd);
        return waitForNext(login);
    }

    protected static void scrollToEnd(XRecyclerView list) {
        list.scrollBy(0, 100000);
        list.stopScroll();
    }

    /**
     * A load-more without network (the app checks it before each request and fails at once), then
     * the network back and the same gesture again.
     */
    protected static void loadMoreOfflineThenAgain(XRecyclerView list) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        scrollToEnd(list);
        shadowOf(cm).setActiveNetworkInfo(network);
        list.scrollBy(0, -100);
        scrollToEnd(list);
    }

    protected static String pref(String key) {
        return DLSharedPreferenceManager.Companion.getInstance(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The rows of the list, without the footer row XRecyclerView adds. */
    protected static int rows(XRecyclerView list) {
        return list.getAdapter().getItemCount() - 1;
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
