/*
 * Calls app-level APIs directly rather than through screens. DLRequestManager posts its results as
 * Messages to a main-looper Handler, which keeps copies in a list, and next() waits for one that
 * is newer. The other tests cover ImageUtil.saveImage success and failure, the CusDialogManager
 * text dialog and its 16-character cap, the output of DLEncryptUtil.createRSA, an OKHttpUtil error
 * from a server that never replies, and DLGridLayout tap positions and its height when hidden and
 * expanded.
 */
package com.lanrilor.developer.doulongwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrilor.developer.doulongwan.activity.DLBankAccountActivity;
import com.lanrilor.developer.doulongwan.config.DLResponseCodes;
import com.lanrilor.developer.doulongwan.interfaces.onFileSaveListener;
import com.lanrilor.developer.doulongwan.interfaces.onResponseListener;
import com.lanrilor.developer.doulongwan.manager.CusDialogManager;
import com.lanrilor.developer.doulongwan.manager.DLRequestManager;
import com.lanrilor.developer.doulongwan.stub.MallServer;
import com.lanrilor.developer.doulongwan.utils.DLEncryptUtil;
import com.lanrilor.developer.doulongwan.utils.ImageUtil;
import com.lanrilor.developer.doulongwan.utils.common.OKHttpUtil;
import com.lanrilor.developer.doulongwan.views.DLGridLayout;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class PublicCallsTest extends ShopTestBase {
    /**
     * The short alias keeps the response-code companion apart from the app's R class.
     */
    private static final DLResponseCodes.Companion R_ = DLResponseCodes.Companion;
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) copies what and obj, because the looper recycles the original
            // after handleMessage returns. Storing msg itself would lose its fields.
            messages.add(Message.obtain(msg));
        }
    };

    private Message next() {
        // The count is taken before waiting, so the result is the first message that arrives after
        // this call and never an older one.
        int n = messages.size();
        waitUntil(() -> messages.size() > n);
        return messages.get(n);
    }

    @Test
    public void registerCreatesUserAndRefusesTakenName() {
        DLRequestManager.Companion.register("newbie", "13600000009", "abc12345", "1", handler);
        Message m = next();
        assertEquals(R_.getRESP_MSG_REGISTER_SUCCESS(), m.what);
        assertEquals("注册成功！", m.obj);
        // The second call uses a new phone but the same name, so it is refused for the name alone.
        DLRequestManager.Companion.register("newbie", "13600000008", "abc12345", "1", handler);
        m = next();
        assertEquals(R_.getRESP_MSG_REGISTER_FAIL(), m.what);
        assertEquals("该账户名已被注册！", m.obj);
    }

    @Test
    public void logoutEndsSessionAndReportsSuccess() {
        logIn("test01", "abc123");
        DLRequestManager.Companion.logout(app, handler);
        Message m = next();
        assertEquals(R_.getRESP_MSG_LOGOUT_SUCCESS(), m.what);
        assertEquals("退出成功！", m.obj);
        // After logout, MallServer no longer holds a token for test01.
        assertNull(MallServer.liveToken("test01"));
    }

    @Test
    public void logoutOfflineReportsFailure() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network disconnected, logout posts the fail code with the app's
        // network-error string as obj.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        DLRequestManager.Companion.logout(app, handler);
        Message m = next();
        assertEquals(R_.getRESP_MSG_LOGOUT_FAIL(), m.what);
        assertEquals(app.getString(R.string.info_network_err), m.obj);
    }

    @Test
    public void saveImageWritesUnderDownloadAndReports() {
        ImageView image = new ImageView(app);
        image.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Laying the view out gives it a size of 8 by 8 to match the bitmap.
        image.layout(0, 0, 8, 8);
        String[] result = new String[1];
        ImageUtil.Companion.saveImage(app, image, new onFileSaveListener() {
            public void onSaveSuccess(String r) { result[0] = r; }
            public void onSaveFail(int code, String error) { result[0] = "fail " + error; }
            public void onProgress(Void[] values) { }
        });
        waitUntil(() -> result[0] != null);
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        // On success the text is the prefix followed by the absolute path of a file directly under
        // Download; cutting off the prefix gives that path.
        assertTrue(result[0], result[0].startsWith("文件存储成功，" + dir.getAbsolutePath() + "/"));
        File saved = new File(result[0].substring("文件存储成功，".length()));
        assertTrue(saved.isFile() && saved.length() > 0);
    }

    @Test
    public void editTextDialogShowsAndHandsTextToListeners() {
        Activity a = open(DLBankAccountActivity.class);
        String[] got = new String[2];
        MaterialDialog dialog = new CusDialogManager(a).editTextMDDialog("修改昵称", "旧名", "确定", "取消",
                (v, et, text) -> got[0] = text, (v, et, text) -> got[1] = text);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        EditText edit = findEdit(dialog.getPositiveButton().getRootView());
        assertEquals("旧名", edit.getText().toString());
        // The text set here has 18 characters. With the cap at 16, the positive listener gets the
        // first 16: five times "新名字" plus "新".
        edit.setText("新名字新名字新名字新名字新名字新名字");   // capped at 16
        dialog.getPositiveButton().performClick();
        assertEquals("新名字新名字新名字新名字新名字新", got[0]);
        dialog.getNegativeButton().performClick();
        // The negative button hands over the same text as the positive one.
        assertEquals(got[0], got[1]);
    }

    @Test
    public void saveImageReportsOnlyFailureWhenTheFolderCannotBeMade() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.getParentFile().mkdirs();
        // A plain file named Download stands where the folder should be made, so making the folder
        // fails.
        assertTrue(dir.createNewFile());   // a file stands where the folder goes
        ImageView image = new ImageView(app);
        image.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        image.layout(0, 0, 8, 8);
        List<String> calls = new ArrayList<>();
        ImageUtil.Companion.saveImage(app, image, new onFileSaveListener() {
            public void onSaveSuccess(String r) { calls.add("success"); }
            public void onSaveFail(int code, String error) { calls.add("fail " + (Looper.myLooper() == Looper.getMainLooper())); }
            public void onProgress(Void[] values) { }
        });
        waitUntil(() -> !calls.isEmpty());
        // Exactly one callback comes, a failure, and it runs on the main looper.
        assertEquals(Arrays.asList("fail true"), calls);   // once, on the main thread
    }

    @Test
    public void createRSAGivesTheRequestedLengthFromTheSalt() {
        // The result is exactly the requested length and uses only characters from the salt: 20
        // from "ab", and 3 from "a" to "j".
        assertTrue(DLEncryptUtil.Companion.createRSA(20, "ab").matches("[ab]{20}"));
        assertTrue(DLEncryptUtil.Companion.createRSA(3, "abcdefghij").matches("[a-j]{3}"));
    }

    @Test
    public void stalledServerFailsAfterSeconds() throws Exception {
        // Port 0 picks a free port, and a backlog of 1 on loopback accepts the connection. Nothing
        // is ever read or written, so the request hangs until the client gives up.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {   // never answers
            String[] error = new String[1];
            OKHttpUtil.OKHttpGetAsync(app, "http://127.0.0.1:" + stalled.getLocalPort() + "/", null, new onResponseListener<String>() {
                public void onSuccess(String r) { }
                public void onFail(String r) { }
                public void onWarning(String r) { }
                public void onError(int code, String e) { error[0] = "error " + e; }
            });
            waitUntil(() -> error[0] != null);   // bounded at 20 s
        }
    }

    /**
     * The grid's children are row groups whose children are TextViews, so a cell is found by row,
     * then column.
     */
    private static TextView cell(DLGridLayout grid, int row, int column) {
        return (TextView) ((ViewGroup) grid.getChildAt(row)).getChildAt(column);
    }

    @Test
    public void gridTapsMoveTheSelectionBeforeDataAndAfterFewerRows() {
        DLGridLayout grid = new DLGridLayout(app);
        List<Integer> taps = new ArrayList<>();
        grid.setOnItemClick((position, view) -> taps.add(position));
        cell(grid, 0, 0).performClick();   // placeholder cells, no data yet
        cell(grid, 0, 1).performClick();
        // The tap at row 2, column 1 gives position 11, which fits five cells per row: 2 × 5 + 1.
        grid.setData(new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12")));
        cell(grid, 2, 1).performClick();   // row 3 of 3
        // After new data with fewer rows, the tap at row 0, column 2 gives 2, and that cell shows
        // the selected color #FF4D3B.
        grid.setData(new ArrayList<>(Arrays.asList("a", "b", "c")));
        cell(grid, 0, 2).performClick();
        assertEquals(Arrays.asList(0, 1, 11, 2), taps);
        assertEquals(android.graphics.Color.parseColor("#FF4D3B"), cell(grid, 0, 2).getCurrentTextColor());
    }

    @Test
    public void gridInAScreenTakesNewDataThenHidesAndExpends() {
        Activity a = open(DLBankAccountActivity.class);
        DLGridLayout grid = new DLGridLayout(a);
        ((ViewGroup) a.findViewById(android.R.id.content)).addView(grid);
        grid.setData(new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "f")));
        shadowOf(Looper.getMainLooper()).idle();
        int full = grid.getHeight();
        assertTrue(full > 0);
        grid.hide();
        // A second of looper time is enough for hide to bring the height down to 0, and for expend
        // to return it to the full height measured before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, grid.getHeight());
        grid.expend();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(full, grid.getHeight());
    }

    /**
     * Searches the dialog's view tree depth first and returns the first EditText it finds, or null
     * if there is none.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEdit(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
