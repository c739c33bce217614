/*
 * Shows a banner carousel, a row of goods-category tabs with a drop-down grid of the same
 * categories, and a web view that lists goods for the chosen category. onResume requests banners,
 * and each visibility change (or initViews when the fragment is already visible) requests the
 * categories. A successful category reply rebuilds the tabs and grid and loads the first category.
 * Tab and grid clicks go through loadGoods, which builds the page URL and remembers the category
 * so a recreated view reloads it. Success handlers switch to the UI thread before touching the
 * shared lists and views, and those lists are read by the same positions as the tabs and banners.
 */
package com.lanrilor.developer.doulongwan.fragments

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.widget.NestedScrollView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import cn.bingoogolapple.bgabanner.BGABanner

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.activity.DLMainActivity
import com.lanrilor.developer.doulongwan.activity.DLWebviewActivity
import com.lanrilor.developer.doulongwan.base.DLBaseFragment
import com.lanrilor.developer.doulongwan.base.DLog
import com.lanrilor.developer.doulongwan.config.DLConfig
import com.lanrilor.developer.doulongwan.interfaces.onResponseListener
import com.lanrilor.developer.doulongwan.manager.AnimatorHelper
import com.lanrilor.developer.doulongwan.manager.DLTokenManager
import com.lanrilor.developer.doulongwan.manager.DLWebviewManager
import com.lanrilor.developer.doulongwan.model.DLBanner
import com.lanrilor.developer.doulongwan.model.DLGoodsType
import com.lanrilor.developer.doulongwan.model.DLGoodsTypeResult
import com.lanrilor.developer.doulongwan.model.RequestMap
import com.lanrilor.developer.doulongwan.utils.common.DisplayUtils
import com.lanrilor.developer.doulongwan.utils.common.OKHttpUtil
import com.lanrilor.developer.doulongwan.views.DLGridLayout
import com.tobiasrohloff.view.NestedScrollWebView

import net.sf.json.JSONObject

class DLSpecialGoodsFragment : DLBaseFragment() {

    /**
     * Base page URL: a category of 3 is loaded as mMainUrl + "?authorization=" + token +
     * "&category=3".
     */
    private val mMainUrl = DLConfig.URL_WEB_HOME_GOODS_SPECIAL

    internal var mSelf: Activity? = null
    private var mContentView: View? = null
    internal var mGridview: DLGridLayout? = null

    private var mPopupWindow: PopupWindow? = null
    private var mObjectAnimator: ObjectAnimator? = null
    /**
     * Set when expendLabel opens the popup and cleared by the popup's dismiss listener, whichever
     * call closes it; expendLabel acts only when this flag and isShowing agree.
     */
    private var mIsPopuShowing: Boolean = false
    private var mIsFragmentCreated: Boolean = false

    private var mBannerAdapter: BGABanner.Adapter<ImageView, String>? = null

    //服务器数据
    internal var mBannerList = ArrayList<DLBanner>()
    /**
     * mBannerUrl, mBannerTips and mBannerJumpUrl are filled together, so index i in each belongs
     * to the same banner and mBannerDelegate reads them by the carousel position.
     */
    internal var mBannerUrl = ArrayList<String>()
    internal var mBannerTips = ArrayList<String>()
    internal var mBannerJumpUrl = ArrayList<String>()
    /**
     * Index i matches tab i and grid item i, which is how both click listeners map a position to a
     * category id.
     */
    internal var mGoodsTypeList = ArrayList<DLGoodsType>()

    //数据
    internal var mNavAllTitles = ArrayList<String>()

    private var mUserToken: String? = null
    /**
     * Null until loadGoods first runs, so the first view shows no goods page until categories
     * arrive; a later view recreation reloads this category.
     */
    private var mCurCategory: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mIsFragmentCreated = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mSelf = activity
        mContentView = inflater.inflate(R.layout.fragment_specialgoods, container, false)
        DLog.d(DLSpecialGoodsFragment.TAG, "onCreateView...?")
        return mContentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        DLog.d(DLSpecialGoodsFragment.TAG, "onViewCreated...?")
        initViews()
    }

    private fun initViews() {
        // The token is read once per view creation and reused by every loadGoods URL until the
        // view is built again.
        mUserToken = DLTokenManager.getTokenStr(mSelf!!)
        initBanner()

        DLWebviewManager.initWebviewConfig(mSelf!!, mContentView!!.findViewById(R.id.webview_sp_goods), null)

        if (mCurCategory != null) {
            DLWebviewManager.loadUrl(mSelf!!, mContentView!!.findViewById(R.id.webview_sp_goods),
                    mMainUrl + "?authorization=" + mUserToken + "&category=" + mCurCategory!!)
        }

        // Must run before the grid click listener is set two lines below, because that call
        // dereferences mGridview, which initPopupWindow creates.
        initPopupWindow()
        mContentView!!.findViewById<ImageView>(R.id.btn_expend).setOnClickListener { expendLabel() }
        mGridview!!.setOnItemClick(mOnTabClickListener)
        mContentView!!.findViewById<TabLayout>(R.id.tablayout_spec).addOnTabSelectedListener(mOnTabSelectedListener)
        // Shown first (KEY_JUMP_FG): its visibility hint came before onCreate and was dropped.
        if (userVisibleHint) getGoodsType()
    }

    override fun onResume() {
        super.onResume()
        DLog.d(DLSpecialGoodsFragment.TAG, "onResume...?")
        initData()
        mContentView!!.findViewById<NestedScrollWebView>(R.id.webview_sp_goods).onResume()
    }

    /**
     * Refetches categories on each visibility change; a successful reply rebuilds the tabs and
     * loads the first category again.
     */
    override fun onUserVisible(visibleToUser: Boolean) {
        //相当于onResume
        //当需要跟新数据的时候，可以写到这里发起post请求
        getGoodsType()

        if (mContentView!!.findViewById<NestedScrollWebView>(R.id.webview_sp_goods) != null)
            mContentView!!.findViewById<NestedScrollWebView>(R.id.webview_sp_goods).onResume()

    }

    /**
     * The arrow is turned back only if an animation was made before, which happens on the first
     * open by expendLabel.
     */
    override fun onUserInvisible(visibleToUser: Boolean) {
        if (mPopupWindow != null) {
            if (mPopupWindow!!.isShowing) {
                dismissPopupWindow()
                if (mObjectAnimator != null) {
                    val view = mContentView!!.findViewById<ImageView>(R.id.btn_expend)
                    mObjectAnimator = AnimatorHelper.rotate(view, 180f, 0f, 500)
                }
            }
        }
    }

    private fun initPopupWindow() {
        if (mPopupWindow == null) {
            // Full width, height wrapping the grid of category titles.
            mPopupWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // mGridview and mPopupWindow are fields, so they are built once per fragment and
            // reused when the view is recreated.
            if (mGridview == null) {
                mGridview = DLGridLayout(mSelf!!)
                mGridview!!.setTextMargin(15, 15)
                mGridview!!.setData(mNavAllTitles)
                // Padding in pixels: left 60, top 30, right 100, bottom 0.
                mGridview!!.setPadding(60, 30, 100, 0)
                mGridview!!.requestLayout()
            }
            mPopupWindow!!.contentView = mGridview
            val color = mSelf!!.resources.getColor(R.color.white)
            mPopupWindow!!.setBackgroundDrawable(ColorDrawable(color))
            mPopupWindow!!.animationStyle = R.style.PopupWindowStyle
            mPopupWindow!!.setOnDismissListener { mIsPopuShowing = false }
        }
    }

    private fun initBanner() {
        val display = mSelf!!.windowManager.defaultDisplay
        val width = display.width

        val banner = mContentView!!.findViewById<BGABanner>(R.id.banner_spec)
        val layoutParams = banner.layoutParams
        val dp2 = DisplayUtils.dp2px(requireContext(), 20f)
        // The banner is 20dp narrower than the screen; with a 1080px width at density 3, dp2 is
        // 60, so the width is 1020.
        layoutParams.width = width - dp2
        // The width is divided by 2.15625 and then reduced by dp2 again: 1020 / 2.15625 is 473,
        // minus 60 gives a height of 413.
        layoutParams.height = (layoutParams.width / 2.15625).toInt() - dp2

        banner.layoutParams = layoutParams

        // Each model is an image URL from mBannerUrl; Glide shows a placeholder while loading and
        // a fallback image if loading fails.
        mBannerAdapter = BGABanner.Adapter<ImageView, String> { banner, itemView, model, position ->
            Glide.with(mSelf)
                    .load(model)
                    .placeholder(R.drawable.img_banner2)                // 设置占位符
                    .error(R.drawable.img_banner1)                     // 设置错误图片
                    .centerCrop()
                    .dontAnimate()
                    .into(itemView)                            // 设置 ImageView
        }
        mContentView!!.findViewById<BGABanner>(R.id.banner_spec).setAdapter(mBannerAdapter)
        mContentView!!.findViewById<BGABanner>(R.id.banner_spec).setDelegate(mBannerDelegate)

    }

    private val mBannerDelegate = BGABanner.Delegate<ImageView, String> { banner, itemView, model, position ->
        if (mBannerJumpUrl.size > 0) {
            if (mBannerJumpUrl[position] != null && !TextUtils.isEmpty(mBannerJumpUrl[position])) {
                val intent = Intent(mSelf, DLWebviewActivity::class.java)
                intent.putExtra(DLWebviewActivity.Companion.KEY_URL, mBannerJumpUrl[position])
                intent.putExtra(DLWebviewActivity.Companion.KEY_DESCRIPTION, mBannerTips[position])
                startActivity(intent)
            }
        }
    }
    /**
     * A grid item at position p selects tab p and loads category p.
     */
    private val mOnTabClickListener = object : DLGridLayout.OnItemClickListener {
        override fun onItemClick(position: Int, view: TextView) {
            if (mContentView!!.findViewById<TabLayout>(R.id.tablayout_spec).tabCount > 0) {
                mContentView!!.findViewById<TabLayout>(R.id.tablayout_spec).getTabAt(position)!!.select()
                // This direct load also covers a tab that was already selected, because select()
                // on that tab reaches the empty onTabReselected instead of onTabSelected.
                loadGoods(mGoodsTypeList[position].id)
            }
            val view = mContentView!!.findViewById<ImageView>(R.id.btn_expend)
            // The arrow is turned back from 180 to 0 degrees over 500 ms, then the popup closes.
            mObjectAnimator = AnimatorHelper.rotate(view, 180f, 0f, 500)
            dismissPopupWindow()
        }
    }
    private val mOnTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            loadGoods(mGoodsTypeList[tab!!.position].id)
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }
    }

    /**
     * Opens the popup only when both the flag and isShowing report it closed, and closes it only
     * when both report it open; the arrow turns 0→180 on open and 180→0 on close.
     */
    private fun expendLabel() {
        if (mPopupWindow != null && !mPopupWindow!!.isShowing && !mIsPopuShowing) {
            //打开
            mPopupWindow!!.showAsDropDown(mContentView!!.findViewById<TabLayout>(R.id.tablayout_spec))
            mIsPopuShowing = true
            val view = mContentView!!.findViewById<ImageView>(R.id.btn_expend)
            mObjectAnimator = AnimatorHelper.rotate(view, 0f, 180f, 500)
        } else if (mPopupWindow != null && mPopupWindow!!.isShowing && mIsPopuShowing) {
            //关闭
            mPopupWindow!!.dismiss()
            val view = mContentView!!.findViewById<ImageView>(R.id.btn_expend)
            mObjectAnimator = AnimatorHelper.rotate(view, 180f, 0f, 500)
        }
    }

    private fun initData() {
        getBannerData()
    }

    private fun getBannerData() {
        val list = ArrayList<RequestMap>()
        // Banner request parameters: type "special" and system "app".
        list.add(RequestMap("btype", arrayOf("special")))
        list.add(RequestMap("bsystem", arrayOf("app")))
        OKHttpUtil.OKHttpPostAsync(mSelf!!, DLConfig.URL_GOODS_BANNER_LIST,
                DLTokenManager.getToken(mSelf!!), list, onBannerListener)
    }

    private fun getGoodsType() {
        OKHttpUtil.OKHttpPostAsync(mSelf!!, DLConfig.URL_GOODS_SPEC_TYPE_LIST,
                DLTokenManager.getToken(mSelf!!), null, onGoodsTypeListener)
    }

    private val onBannerListener = object : onResponseListener<String> {
        override fun onSuccess(result: String?) {
            DLog.d(DLSpecialGoodsFragment.TAG, result)
            val jsonObject = JSONObject.fromObject(result)
            // An empty "list" leaves the banners already shown in place.
            val jsonArray = jsonObject.getJSONArray("list")
            if (jsonArray.size > 0) {
                mSelf!!.runOnUiThread {
                    mBannerList.clear()
                    mBannerUrl.clear()
                    mBannerTips.clear()
                    mBannerJumpUrl.clear()
                    for (item in jsonArray) {
                        val banner = Gson().fromJson(item.toString(), DLBanner::class.java)
                        if (banner != null) {
                            mBannerList.add(banner)
                            mBannerUrl.add(banner.imageUrl)
                            // A null name is stored as an empty tip, so mBannerTips stays the same
                            // length as mBannerUrl and mBannerJumpUrl.
                            if (banner.name == null)
                                mBannerTips.add("")
                            else
                                mBannerTips.add(banner.name!!)
                            mBannerJumpUrl.add(banner.jumpUrl)
                        }
                    }
                    // The carousel gets the URLs as models and the names as tips.
                    mContentView!!.findViewById<BGABanner>(R.id.banner_spec).setData(mBannerUrl, mBannerTips)
                }
            }
        }

        override fun onError(errCode: Int, error: String?) {
            DLog.e(DLSpecialGoodsFragment.TAG, error)
            mSelf!!.runOnUiThread { Toast.makeText(mSelf!!, "亲，你的网络状况不太好哦～", Toast.LENGTH_SHORT).show() }
        }

        // Casts the host to DLMainActivity, so this fragment must live in that activity; unlike
        // the other handlers, it calls the host without switching threads.
        override fun onWarning(result: String?) {
            (mSelf as DLMainActivity).backToLogin(mSelf!!, false, result!!)
        }

        override fun onFail(result: String?) {
            mSelf!!.runOnUiThread { Toast.makeText(mSelf!!, result, Toast.LENGTH_SHORT).show() }
        }
    }

    private val onGoodsTypeListener = object : onResponseListener<String> {
        override fun onSuccess(result: String?) {
            // The reply is parsed into a JSONObject and then mapped with Gson to
            // DLGoodsTypeResult.
            val goodsTypeResult = Gson().fromJson(JSONObject.fromObject(result).toString(), DLGoodsTypeResult::class.java)
            val info_list = goodsTypeResult.info_list
            mSelf!!.runOnUiThread {
                // An empty category list keeps the existing tabs and grid.
                if (info_list.size > 0) {
                    mGoodsTypeList.clear()
                    mNavAllTitles.clear()
                    mContentView!!.findViewById<TabLayout>(R.id.tablayout_spec).removeAllTabs()
                    for (item in info_list) {
                        // Appended before addTab because TabLayout selects the first tab added to
                        // an empty layout and fires onTabSelected, which then reads
                        // mGoodsTypeList[0].
                        mGoodsTypeList.add(item)
                        mNavAllTitles.add(item.name)
                        val tab = mContentView!!.findViewById<TabLayout>(R.id.tablayout_spec).newTab()
                        tab.text = item.name
                        mContentView!!.findViewById<TabLayout>(R.id.tablayout_spec).addTab(tab)
                    }
                    if (mGridview != null) {
                        mGridview!!.setData(mNavAllTitles)
                        // Rows of four columns, rounded up: 10 categories give 10 / 4 = 2 plus a
                        // remainder of 2, so 3 rows.
                        var lines = info_list.size / 4
                        if (info_list.size % 4 > 0)
                            lines++
                        mGridview!!.setSize(lines, 4)
                    }
                    //获取第一个种类的产品列表
                    loadGoods(mGoodsTypeList[0].id)
                }
            }
        }

        override fun onError(errCode: Int, error: String?) {
            DLog.e(DLSpecialGoodsFragment.TAG, error)
            mSelf!!.runOnUiThread { Toast.makeText(mSelf!!, "亲，你的网络状况不太好哦～", Toast.LENGTH_SHORT).show() }
        }

        override fun onWarning(result: String?) {
            (mSelf as DLMainActivity).backToLogin(mSelf!!, false, result!!)
        }

        override fun onFail(result: String?) {
            mSelf!!.runOnUiThread { Toast.makeText(mSelf!!, result, Toast.LENGTH_SHORT).show() }
        }
    }

    private fun testScrollerView() {
    }

    private fun dismissPopupWindow() {
        if (mPopupWindow != null) {
            if (mPopupWindow!!.isShowing) {
                mPopupWindow!!.dismiss()
            }
        }
    }

    internal fun loadGoods(category: Int) {
        // The web view's scroll to top is posted so it runs after the view's queued work; the
        // inner Runnable runs at once inside the posted one.
        mContentView!!.findViewById<NestedScrollWebView>(R.id.webview_sp_goods).post(object : Runnable {
            override fun run() {
                object : Runnable {
                    override fun run() {
                        mContentView!!.findViewById<NestedScrollWebView>(R.id.webview_sp_goods).scrollTo(0, 0)
                    }
                }.run()
            }
        })
        // The outer scroll view is reset right away, so each new category starts at the top.
        mContentView!!.findViewById<NestedScrollView>(R.id.n_scroll_view).scrollTo(0, 0)

        DLWebviewManager.loadUrl(mSelf!!, mContentView!!.findViewById(R.id.webview_sp_goods),
                mMainUrl + "?authorization=" + mUserToken + "&category=" + category)

        // Stored after the load starts, so initViews can reload this category when the view is
        // recreated.
        mCurCategory = category
    }

    override fun onPause() {
        super.onPause()
        // Pauses the web view with the fragment; onResume and onUserVisible resume it.
        mContentView!!.findViewById<NestedScrollWebView>(R.id.webview_sp_goods).onPause()
        DLog.d(DLSpecialGoodsFragment.TAG, "onPause...?")
    }

    override fun onStop() {
        super.onStop()
        // The banner lists are emptied on stop and refilled by the banner request that onResume
        // sends.
        mBannerUrl.clear()
        mBannerJumpUrl.clear()
        mBannerTips.clear()
        // Closes the popup so it does not stay attached while the fragment is stopped, and turns
        // the arrow back as a close by the arrow does.
        if (mIsPopuShowing)
            mObjectAnimator = AnimatorHelper.rotate(mContentView!!.findViewById<ImageView>(R.id.btn_expend), 180f, 0f, 500)
        dismissPopupWindow()
        DLog.d(DLSpecialGoodsFragment.TAG, "onStop...?")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DLog.d(DLSpecialGoodsFragment.TAG, "onDestroyView...?")
        if (mContentView!!.findViewById<NestedScrollWebView>(R.id.webview_sp_goods) != null)
            // Releases each view's web view when that view is destroyed, also when the fragment
            // lives on and makes a new one.
            mContentView!!.findViewById<NestedScrollWebView>(R.id.webview_sp_goods).destroy()
    }

    companion object {
        /**
         * Log tag used by every DLog call in this fragment.
         */
        val TAG = "DLSpecialGoodsFragment.class"
    }
}
