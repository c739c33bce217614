/*
 * Shows the user's commission balances and, for some user levels, the withdrawable amount on the
 * withdraw button. onCreate sets up the title bar and reads the user level from shared
 * preferences. Each onResume then starts an asynchronous GET that carries the token. The shared
 * listener parses the response into DLCommission and writes the balances on the UI thread.
 * Warnings are handed to backToLogin, and failures are shown as a toast.
 */
package com.lanrilor.developer.doulongwan.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.base.DLBaseActivity
import com.lanrilor.developer.doulongwan.base.DLog
import com.lanrilor.developer.doulongwan.config.DLConfig
import com.lanrilor.developer.doulongwan.interfaces.onResponseListener
import com.lanrilor.developer.doulongwan.manager.APPManager
import com.lanrilor.developer.doulongwan.manager.DLSharedPreferenceManager
import com.lanrilor.developer.doulongwan.manager.DLTokenManager
import com.lanrilor.developer.doulongwan.model.DLCommission
import com.lanrilor.developer.doulongwan.utils.common.NumberFormat
import com.lanrilor.developer.doulongwan.utils.common.OKHttpUtil
import net.sf.json.JSONObject

class DLRewardActivity : DLBaseActivity() {

    companion object {
        val TAG = "DLRewardActivity"
    }

    private var mSPManager: DLSharedPreferenceManager? = null
    /**
     * Starts at 1 and is replaced by the stored level in onCreate. Because onCreate runs before
     * onResume, the listener sees the stored level when the first response arrives.
     */
    var mCurLevel = 1

    private val mOnCommissionListener = object : onResponseListener<String> {
        override fun onSuccess(result: String?) {
            // The raw string is first normalized through JSONObject.fromObject, and Gson then maps
            // that JSON text onto DLCommission.
            val res: DLCommission = Gson()
                .fromJson<DLCommission>(JSONObject.fromObject(result).toString(), DLCommission::class.java)
            // The view writes are posted with runOnUiThread, so they run on the main thread even
            // when the callback arrives on another thread.
            runOnUiThread {
                // The total is overage plus overageFrozen, formatted to two decimals. For example,
                // overage 10.50 and frozen 2.25 display as 12.75.
                findViewById<TextView>(R.id.txt_rewards_overage).text = NumberFormat.keepTwoSmallNumber(
                    res.overage.add(res.overageFrozen).toString(),
                )
                findViewById<TextView>(R.id.txt_rewards_available).text = NumberFormat.keepTwoSmallNumber(res.overage.toString())
                findViewById<TextView>(R.id.txt_rewards_forizen).text = NumberFormat.keepTwoSmallNumber(res.overageFrozen.toString())

                // Only levels 3 to 5 show the withdrawable amount
                if (mCurLevel == 3 || mCurLevel == 4 || mCurLevel == 5) {
                    // When withdraw is null, the button keeps whatever text it already had.
                    if (res.withdraw != null) {
                        val withdraw = NumberFormat.keepTwoSmallNumber(res.withdraw.toString())
                        findViewById<Button>(R.id.btn_withdraw_rewards).text = "当前可提$withdraw" + "元"
                    }
                }
            }
        }

        override fun onError(errCode: Int, error: String?) {
            DLog.e(TAG, error)
        }

        override fun onWarning(result: String?) {
            // result!! throws if a warning arrives without a message.
            backToLogin(this@DLRewardActivity, false, result!!)
        }

        override fun onFail(result: String?) {
            runOnUiThread { Toast.makeText(this@DLRewardActivity, result, Toast.LENGTH_SHORT).show() }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward)
        APPManager.instance!!.putActivityToTask(this)
        initView()
    }

    private fun initView(){
        findViewById<ImageView>(R.id.title_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title_text).text = "推广奖励"

        // The null check keeps a single manager instance for this activity.
        if (mSPManager == null) mSPManager = DLSharedPreferenceManager.getInstance(this)
        initLevel()
    }

    private fun initLevel() {
        mCurLevel = mSPManager!!.getInt(DLConfig.KEY_USER_LEVEL, 1)
    }

    override fun onResume() {
        super.onResume()
        // The request runs every time the screen returns to the foreground, so the balances
        // refresh after the user comes back.
        requestData()
    }

    private fun requestData() {
        OKHttpUtil.OKHttpGetAsync(this, DLConfig.URL_USER_COMMISSION_DETAIL, DLTokenManager.getToken(this), mOnCommissionListener)
    }
}
