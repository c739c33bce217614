/*
 * Shows the balance and block address kept in shared preferences and reloads both on every resume,
 * so values saved elsewhere appear when the user returns. The title bar's detail text only shows a
 * placeholder toast. The copy button puts the displayed address on the clipboard, and the payment
 * button opens DLTransferActivity. The activity registers with APPManager so that
 * finishAllActivity can close it.
 */
package com.lanrilor.developer.doulongwan.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.base.DLDarkActionBarActivity
import com.lanrilor.developer.doulongwan.config.DLConfig
import com.lanrilor.developer.doulongwan.manager.APPManager
import com.lanrilor.developer.doulongwan.manager.DLSharedPreferenceManager
import com.lanrilor.developer.doulongwan.utils.common.NumberFormat

/**
 * 功能：银行钱包
 */

class DLWalletBankActivity : DLDarkActionBarActivity() {

    /**
     * Created lazily in initValue rather than in onCreate, and kept for the rest of the activity's
     * life.
     */
    private var mSPManager: DLSharedPreferenceManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_bank)
        APPManager.instance!!.putActivityToTask(this)
        initView()
    }

    /**
     * 初始化控件
     */
    private fun initView() {
        findViewById<View>(R.id.title_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })
        (findViewById(R.id.title_text)as TextView).text = "银行钱包"
        (findViewById(R.id.title_next_img)as ImageView).visibility = View.GONE
        (findViewById(R.id.title_next_txt)as TextView).text = "明细"
        (findViewById(R.id.title_next_txt)as TextView).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                showDetails()
            }
        })

        findViewById<View>(R.id.btn_copy_addr).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                copyAddr()
            }
        })
        findViewById<View>(R.id.btn_payment).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                toTransfer()
            }
        })
    }

    /**
     * initValue has to run first because loadLocalData dereferences mSPManager with !!.
     */
    override fun onResume() {
        super.onResume()
        initValue()
        loadLocalData()
    }

    /**
     * The null check means the preference manager is fetched only on the first resume.
     */
    private fun initValue() {
        if(mSPManager == null) {
            mSPManager = DLSharedPreferenceManager.getInstance(this)
        }
    }

    /**
     * 加载本地数据
     */
    private fun loadLocalData() {
        // Missing keys fall back to "0.0" for the balance and an empty address; the balance passes
        // through NumberFormat.keepTwoSmallNumber before it is displayed.
        var overage = mSPManager!!.getString(DLConfig.KEY_USER_OVERAGE,"0.0")
        var addr = mSPManager!!.getString(DLConfig.KEY_USER_BLOCK_ADDRESS,"")
        (findViewById(R.id.txt_overage) as TextView).text = NumberFormat.keepTwoSmallNumber(overage.toString())
        (findViewById(R.id.txt_wallet_addr) as TextView).text = addr
    }

    /**
     * 显示交易明细
     */
    private fun showDetails() {
        Toast.makeText(this,"暂无更多明细！",Toast.LENGTH_SHORT).show()
    }

    /**
     * 复制钱包地址
     */
    private fun copyAddr() {
        // Copies the text currently shown in the address view, so it reflects the last
        // loadLocalData call and is empty when no address was stored.
        val clip: ClipData = ClipData.newPlainText("blockAddress", (findViewById(R.id.txt_wallet_addr)as TextView).text)
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 将ClipData内容放到系统剪贴板里。
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this,"复制成功！",Toast.LENGTH_SHORT).show()
    }

    /**
     * 进入转账页面
     */
    private fun toTransfer() {
        // Opens the transfer page on top of this one, which stays in the back stack.
        startActivity(Intent(this,DLTransferActivity::class.java))
    }
}
