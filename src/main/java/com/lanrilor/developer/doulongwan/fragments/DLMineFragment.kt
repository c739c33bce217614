/*
 * Shows the signed-in user's account page. On every resume it shows the nickname and icon saved in
 * the local preference store, then fetches the account info over HTTP and fills in all the account
 * fields when the reply arrives. onCreateView stores the host activity in mSelf, and onViewCreated
 * wires the click zones and builds the invite dialog, so both must run before any handler or reply
 * uses mSelf or the view. The reply listener passes the raw JSON to DLUserInfoManager and keeps a
 * few values in fields. The invite dialog reads the code from the page's text view and copies it
 * to the clipboard, either alone or with a register link.
 */
package com.lanrilor.developer.doulongwan.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.activity.DLFansActivity
import com.lanrilor.developer.doulongwan.activity.DLMainActivity
import com.lanrilor.developer.doulongwan.activity.DLMyGoodsActivity
import com.lanrilor.developer.doulongwan.activity.DLOrderActivity
import com.lanrilor.developer.doulongwan.activity.DLRewardActivity
import com.lanrilor.developer.doulongwan.activity.DLUserInfoActivity
import com.lanrilor.developer.doulongwan.activity.DLWalletBankActivity
import com.lanrilor.developer.doulongwan.activity.DLWebviewActivity
import com.lanrilor.developer.doulongwan.base.DLBaseFragment
import com.lanrilor.developer.doulongwan.base.DLog
import com.lanrilor.developer.doulongwan.config.DLConfig
import com.lanrilor.developer.doulongwan.interfaces.onResponseListener
import com.lanrilor.developer.doulongwan.manager.CusDialogManager
import com.lanrilor.developer.doulongwan.manager.DLSharedPreferenceManager
import com.lanrilor.developer.doulongwan.manager.DLTokenManager
import com.lanrilor.developer.doulongwan.manager.DLUserInfoManager
import com.lanrilor.developer.doulongwan.model.DLUserInfo
import com.lanrilor.developer.doulongwan.utils.common.NumberFormat
import com.lanrilor.developer.doulongwan.utils.common.OKHttpUtil

import net.sf.json.JSONObject

class DLMineFragment: DLBaseFragment() {

    /**
     * The layout inflated in onCreateView and returned as this fragment's view.
     */
    private var mContentView: View? = null
    private var mIsFragmentCreated = false
    private var mDialogInvite: AlertDialog? = null
    private var mUserType = -1
    private var mIntegral = 0.toDouble()

    /**
     * Fallback text shown when no nickname is stored or the stored one is the literal text "null".
     */
    private var mNickname = "暂无"
    private var mIconUrl: String? = null
    private var mBlockAddr = ""
    /**
     * mQuota and mOverage hold the formatted strings from the latest reply, without the currency
     * prefix the page adds.
     */
    private var mQuota = "0.0"
    private var mOverage = "0.0"
    private var mPhone = ""
    /**
     * Host activity, set in onCreateView; every handler and network call unwraps it with !!, so
     * none of them may run before onCreateView.
     */
    private var mSelf: Activity? = null
    /**
     * Set in initData on each resume; the reply listener unwraps it with !!, so a reply is only
     * handled after onResume has run.
     */
    internal var mSPManager: DLSharedPreferenceManager? = null

    /**
     * 分享弹出框监听
     */
    private val onDialogSureClick = View.OnClickListener {
        copyInviteUrl()
    }
    private val onDialogCancelClick = View.OnClickListener {
        copyInviteCode()
    }
    /**
     * Callback for the request started in refreshUserData, with one reaction per outcome: success
     * fills the page, error shows a fixed network toast, fail shows the server's text and warning
     * sends the user back to login.
     */
    private val mOnUserInfoListener = object : onResponseListener<String> {

        override fun onSuccess(result: String?) {
            DLog.d(TAG, result)
            // Gson returns null for a null reply, and in that case nothing is stored or shown.
            val user = Gson().fromJson(result, DLUserInfo::class.java)
            DLog.d(TAG, "user =  $user")
            if (user != null) {
                // The same reply text is parsed again as a json-lib JSONObject for the local store
                // update, separately from the Gson model.
                DLUserInfoManager.updateLocalUserInfo(mSPManager!!, JSONObject.fromObject(result))

                // Views may only be changed on the UI thread, so every view update in this
                // listener is posted there; a reply that comes after the view is gone only updates
                // the local store.
                mSelf!!.runOnUiThread {
                    // The view can be gone by the time the posted block runs, and requireView
                    // below would throw in that case.
                    if (view == null) return@runOnUiThread
                    if (requireView().findViewById<SimpleDraweeView>(R.id.img_user_icon) != null) {
                        requireView().findViewById<SimpleDraweeView>(R.id.img_user_icon).setImageURI(user.iconUrl)
                    }
                    showNickName(user.nickName!!)
                    requireView().findViewById<Button>(R.id.txt_user_type).text = user.levelName
                    requireView().findViewById<TextView>(R.id.txt_block_addr).text = user.blockAddress
                    if (user.invitationCode != null) {
                        requireView().findViewById<TextView>(R.id.txt_user_invite_code).text = user.invitationCode
                    }
                    // quota and overage are formatted once and used both for the page and for the
                    // fields set at the end of this block.
                    val quota = NumberFormat.keepTwoSmallNumber(user.quota)
                    requireView().findViewById<TextView>(R.id.txt_quato).text = quota
                    requireView().findViewById<TextView>(R.id.txt_user_integral).text = NumberFormat.keepTwoSmallNumber(user.integral)
                    requireView().findViewById<TextView>(R.id.txt_user_monall_all_month).text = "¥" + " "+ NumberFormat.removeSingStart(NumberFormat.keepTwoSmallNumber(user.turnover))+""
                    val overage = NumberFormat.keepTwoSmallNumber(user.overage)
                    requireView().findViewById<TextView>(R.id.txt_user_overage).text = "¥ $overage"
                    requireView().findViewById<TextView>(R.id.txt_user_rewards).text = "¥ "+ NumberFormat.keepTwoSmallNumber(user.commission)+""
                    // goodsNum is shown as received, with no number formatting.
                    requireView().findViewById<TextView>(R.id.txt_user_goods_num).text = user.goodsNum

                    // The reply must carry nickName, blockAddress and phone, since each is
                    // unwrapped with !! here.
                    mNickname = user.nickName!!
                    mBlockAddr = user.blockAddress!!
                    mQuota = quota
                    mOverage = overage
                    mPhone = user.phone!!
                }
            }
        }

        override fun onError(errCode: Int, error: String?) {
            DLog.e(TAG, error)
            mSelf!!.runOnUiThread {
                Toast.makeText(mSelf, "亲，你的网络状况不太好哦～", Toast.LENGTH_SHORT)
                        .show()
            }
        }

        // The host is cast to DLMainActivity, so this fragment has to be hosted by that activity
        // for a warning reply to be handled.
        override fun onWarning(result: String?) {
            (mSelf as DLMainActivity).backToLogin(mSelf!!, false, result!!)
        }

        override fun onFail(result: String?) {
            mSelf!!.runOnUiThread { Toast.makeText(mSelf, result, Toast.LENGTH_SHORT).show() }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mIsFragmentCreated = true
    }

    /**
     * mSelf is captured here, before onViewCreated and onResume, which both depend on it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mSelf = activity
        mContentView = inflater.inflate(R.layout.fragment_mine, container, false)
        DLog.d(TAG, "onCreateView...?")

        return mContentView
    }

    /**
     * initViews calls requireView, so the wiring happens here, once the view returned by
     * onCreateView is attached to the fragment.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        DLog.d(TAG, "onViewCreated...?")
        initViews()
    }

    /**
     * Each resume first shows the cached nickname and icon, then requests fresh info, so the page
     * shows stored values until the reply replaces them.
     */
    override fun onResume() {
        super.onResume()
        DLog.d(TAG, "onResume...?")
        initData()
        refreshUserData()
    }



    /***
     * 刷新用户数据
     */
    private fun refreshUserData() {
        // GET request carrying the stored token, which must be non-null because of the !! unwrap.
        OKHttpUtil.OKHttpGetAsync(mSelf!!, DLConfig.URL_USER_INFO,
                DLTokenManager.getToken(mSelf!!)!!, mOnUserInfoListener)
    }

    /**
     * 初始化view
     */
    private fun initViews() {
        // The dialog is built before the share button is wired, so showDialog always finds it.
        initDialog()
        requireView().findViewById<Button>(R.id.btn_copy_share).setOnClickListener {
            this.showDialog()
        }
        requireView().findViewById<RelativeLayout>(R.id.zone_bankaccount).setOnClickListener {
            startActivity(Intent(mSelf, DLWalletBankActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.zone_reward).setOnClickListener {
            startActivity(Intent(mSelf, DLRewardActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.zone_mygoods).setOnClickListener {
            startActivity(Intent(mSelf, DLMyGoodsActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.view_userinfo).setOnClickListener{
            toUserDetail()
        }
        requireView().findViewById<RelativeLayout>(R.id.zone_fans).setOnClickListener {
            toFans()
        }
        // Type 1 opens the quota web page and type 2 the integral web page (see toWebview).
        requireView().findViewById<RelativeLayout>(R.id.zone_quota).setOnClickListener {
            toWebview(1)
        }
        requireView().findViewById<RelativeLayout>(R.id.zone_integral).setOnClickListener {
            toWebview(2)
        }
        requireView().findViewById<RelativeLayout>(R.id.zone_order).setOnClickListener {
            startActivity(Intent(mSelf, DLOrderActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.zone_bill).setOnClickListener {
            toBill()
        }

    }

    /**
     * Created once per fragment instance; later calls reuse the same dialog and only set
     * outside-touch cancelling again.
     */
    private fun initDialog(){
        if (mDialogInvite == null)
            mDialogInvite = CusDialogManager(this.mSelf!!).
                    createCusDialog(R.layout.item_dialog_register, R.id.btn_sure, R.id.btn_cancel, onDialogSureClick, onDialogCancelClick)
        mDialogInvite!!.setCanceledOnTouchOutside(true)
    }

    /**
     * Any type other than 2 gives the quota page. For example, toWebview(2) sends the title "我的积分"
     * and URL_WEB_USER_INTEGRAL + "?authorization=" + token.
     */
    private fun toWebview(type:Int){
        val intent = Intent(this.mSelf!!, DLWebviewActivity::class.java)
        var title = "我的团券"
        var url = DLConfig.URL_WEB_USER_QUOTA
        val token = DLTokenManager.getTokenStr(mSelf!!)
        if (type == 2) {
            title = "我的积分"
            url = DLConfig.URL_WEB_USER_INTEGRAL
        }
        intent.putExtra(DLWebviewActivity.KEY_DESCRIPTION, title)
        intent.putExtra(DLWebviewActivity.KEY_URL, url + "?" + "authorization=" + token)
        this.mSelf!!.startActivity(intent)
    }

    /**
     * Same pattern as toWebview: the token is appended as the authorization query parameter of the
     * bill URL.
     */
    private fun toBill(){
        val intent = Intent(mSelf, DLWebviewActivity::class.java)
        intent.putExtra(DLWebviewActivity.KEY_URL, DLConfig.URL_WEB_USER_BILL + "?authorization="+ DLTokenManager.getTokenStr(mSelf!!))
        intent.putExtra(DLWebviewActivity.KEY_DESCRIPTION, "我的账单")
        startActivity(intent)
    }

    private fun toFans(){
        startActivity(Intent(mSelf!!, DLFansActivity::class.java))
    }

    private fun initData() {
        // The preference manager is fetched on every resume, before the cached user info is read
        // from it.
        mSPManager = DLSharedPreferenceManager.getInstance(mSelf!!)
        getLocalUerinfo()
    }

    private fun getLocalUerinfo() {
        mNickname = mSPManager!!.getString(DLConfig.KEY_USER_NICKNAME, "暂无")!!
        mIconUrl = mSPManager!!.getString(DLConfig.KEY_USER_ICON_URL, null)

        // A stored literal "null" string counts as no nickname and falls back to "暂无".
        if (mNickname.equals("null")) {
            mNickname = "暂无"
        }
        showNickName(mNickname)
        if (mIconUrl != null) {
            requireView().findViewById<SimpleDraweeView>(R.id.img_user_icon).setImageURI(mIconUrl)
        }
    }

    private fun toUserDetail() {
        startActivity(Intent(mSelf!!, DLUserInfoActivity::class.java))
    }

    /**
     * Names longer than 10 characters show their first 8 plus "...". A 12-character name shows 8
     * characters and "...", while a 10-character name is shown whole.
     */
    fun showNickName(nickname: String) {
        if (nickname.length > 10) {
            requireView().findViewById<TextView>(R.id.txt_nickname).text = nickname.substring(0, 8) + "..."
        } else {
            requireView().findViewById<TextView>(R.id.txt_nickname).text = nickname
        }
    }

    private fun showDialog(){
        val phone = mPhone.drop(7)
        // The dialog is shown before its views are looked up, because AlertDialog installs its
        // content view when it is first shown.
        mDialogInvite!!.show()
        val txtInviteCode = mDialogInvite!!.findViewById<TextView>(R.id.txt_dialog_invite_code)
        // The code comes from the page's text view, so it is whatever the last reply set, or the
        // layout's own text if no reply has arrived yet.
        txtInviteCode.text = "邀请码： " + requireView().findViewById<TextView>(R.id.txt_user_invite_code).text

        val text = mDialogInvite!!.findViewById<TextView>(R.id.txt_dialog_context)
        text.text = "快来斗龙湾和我一起玩转电商，奖励无上限，注册就送礼。"
    }

    /**
     * Copies the invite code text from the page as plain-text clip data; the dialog is dismissed
     * whether or not anything was copied.
     */
    private fun copyInviteCode(){
        if (requireView().findViewById<TextView>(R.id.txt_user_invite_code).text != null) {
            //获取剪贴板管理器：
            val cm = mSelf!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText("inviteCode", requireView().findViewById<TextView>(R.id.txt_user_invite_code).text)
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            Toast.makeText(mSelf, "复制成功！", Toast.LENGTH_SHORT).show();
        }
        mDialogInvite!!.dismiss()
    }

    /**
     * Builds the share text from the fixed message, the invite code and
     * URL_WEB_USER_INVITE_REGISTER + code wrapped in braces, then puts it on the clipboard through
     * the text property.
     */
    private fun copyInviteUrl(){
        if (requireView().findViewById<TextView>(R.id.txt_user_invite_code).text != null) {
            val inviteCode = requireView().findViewById<TextView>(R.id.txt_user_invite_code).text.toString()
            val url = DLConfig.URL_WEB_USER_INVITE_REGISTER + inviteCode
            val text = "快来斗龙湾和我一起玩转电商，奖励无上限，注册就送礼。\n邀请码： "+inviteCode+" \n注册链接：{"+ url+"}"
            //获取剪贴板管理器：
            val cm = mSelf!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.text = text
            Toast.makeText(mSelf, "复制成功！", Toast.LENGTH_SHORT).show()
            mDialogInvite!!.dismiss()
        }

    }

    companion object {
        /**
         * Tag used for every log call in this fragment.
         */
        val TAG = "DLMineFragment.class"
    }

}
