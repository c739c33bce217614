/*
 * Base activity for the app's screens. In onCreate it locks subclasses to portrait and initializes
 * Fresco. An intent carrying KEY_EXIST set to true closes it, and backToLogin opens
 * DLLoginActivity and then asks APPManager to finish all activities. requestPermission stores a
 * listener that onRequestPermissionsResult later calls back, so the request must come before the
 * result.
 */
package com.lanrilor.developer.doulongwan.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.Toast

import com.facebook.drawee.backends.pipeline.Fresco
import com.lanrilor.developer.doulongwan.activity.DLLoginActivity
import com.lanrilor.developer.doulongwan.interfaces.onPermissionRequestListener
import com.lanrilor.developer.doulongwan.manager.APPManager

@SuppressLint("Registered")
open class DLBaseActivity : AppCompatActivity() {
    /**
     * This listener stays set across requests, so a later request that passes null still reports
     * to the earlier listener.
     */
    var onPermissionRequestListener:onPermissionRequestListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //屏幕竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        Fresco.initialize(this)
    }
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The activity finishes only when the extra is present and true; an intent with no extra,
        // or with false, leaves it open.
        if (intent != null && intent.hasExtra(KEY_EXIST) && intent.getBooleanExtra(KEY_EXIST, false))
            finish()
    }




    /**
     * The work is posted with runOnUiThread, so callers on background threads can use it. For
     * example, (c, true, "") opens login without a toast.
     */
    fun backToLogin(c: Context, showToast: Boolean, result: String) {
        runOnUiThread {
            if (showToast && !TextUtils.isEmpty(result))
                Toast.makeText(c, result, Toast.LENGTH_SHORT).show()
            startActivity(Intent(c, DLLoginActivity::class.java))
            APPManager.instance!!.finishAllActivity()
        }
    }
    companion object {

        val KEY_EXIST: String = "exist"
    }


    /**
     * If the permission is already granted, this returns true at once and calls no listener.
     * Otherwise it starts the system request and returns false, and the outcome arrives in
     * onRequestPermissionsResult.
     */
    fun requestPermission( permission:String,requestCode:Int,listener: onPermissionRequestListener?):Boolean
    {
        if(listener!=null)
        {
            onPermissionRequestListener = listener
        }
        if (ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    arrayOf(permission),
                    requestCode);
            return false
        }
        else return true
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only this request code reaches the listener; results for other codes are ignored.
        if(requestCode == DLLoginActivity.PERMISSION_REQUEST_READ_PHONE_STATE) {

            // An empty grantResults array, as from an interrupted request, gives null here, so it
            // falls to the last branch and calls onFailed.
            if (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) {
                DLog.d("imei", "permission is granted after requested！")
                if(onPermissionRequestListener!=null)
                    onPermissionRequestListener!!.onSuccess(requestCode)

            }//授权没通过
            else if (grantResults.getOrNull(0) == PackageManager.PERMISSION_DENIED) {
                DLog.d("imei", "permission is not granted after requested！")
                Toast.makeText(this, "请开启权限，否则应用将无法正常使用！", Toast.LENGTH_SHORT).show()
                if(onPermissionRequestListener!=null)
                    onPermissionRequestListener!!.onDenied(requestCode)

            } else {
                DLog.d("imei", "permission is not granted after requested！")
                Toast.makeText(this, "请开启权限，否则应用将无法正常使用！", Toast.LENGTH_SHORT).show()
                if(onPermissionRequestListener!=null)
                    onPermissionRequestListener!!.onFailed(requestCode)
            }
        }
    }
}
