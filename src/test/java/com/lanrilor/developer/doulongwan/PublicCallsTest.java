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
import android.widget.EditText;
import android.widget.ImageView;

import com.lanrilor.developer.doulongwan.activity.DLBankAccountActivity;
import com.lanrilor.developer.doulongwan.config.DLResponseCodes;
import com.lanrilor.developer.doulongwan.interfaces.onFileSaveListener;
import com.lanrilor.developer.doulongwan.manager.CusDialogManager;
import com.lanrilor.developer.doulongwan.manager.DLRequestManager;
import com.lanrilor.developer.doulongwan.stub.MallServer;
import com.lanrilor.developer.doulongwan.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class PublicCallsTest extends ShopTestBase {
    private static final DLResponseCodes.Companion R_ = DLResponseCodes.Companion;
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }
    };

    private Message next() {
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
        assertNull(MallServer.liveToken("test01"));
    }

    @Test
    public void logoutOfflineReportsFailure() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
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
        image.layout(0, 0, 8, 8);
        String[] result = new String[1];
        ImageUtil.Companion.saveImage(app, image, new onFileSaveListener() {
            public void onSaveSuccess(String r) { result[0] = r; }
            public void onSaveFail(int code, String error) { result[0] = "fail " + error; }
            public void onProgress(Void[] values) { }
        });
        waitUntil(() -> result[0] != null);
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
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
        edit.setText("新名字新名字新名字新名字新名字新名字");   // capped at 16
        dialog.getPositiveButton().performClick();
        assertEquals("新名字新名字新名字新名字新名字新", got[0]);
        dialog.getNegativeButton().performClick();
        assertEquals(got[0], got[1]);
    }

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
