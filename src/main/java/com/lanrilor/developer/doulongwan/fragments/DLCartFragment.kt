/*
 * Shows the user's shopping cart as a paged, swipeable list where rows can be selected, have their
 * amounts changed or be deleted, and opens an order page for the selected rows. Pages come from
 * OKHttpUtil POST calls whose listeners parse JSON and then switch to the UI thread through the
 * host activity before touching mDataList or any view. mSelectedGoods holds row indices and is the
 * same list object the adapter reads, so every removal or reload must keep it aligned with
 * mDataList. The totals mPriceSum and mIntegralSum are either moved by deltas in addSumPrice or
 * rebuilt from the selection in reSumPrices. The flags mIsLoading, mIsAutoRefresh, mIsLoadMore and
 * mIsSwipeRefresh are set before a list request and read and cleared in its reply.
 */
package com.lanrilor.developer.doulongwan.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.activity.DLMainActivity
import com.lanrilor.developer.doulongwan.activity.DLWebviewActivity
import com.lanrilor.developer.doulongwan.activity.TestRecyclerViewActivity
import com.lanrilor.developer.doulongwan.adapter.RecyclerViewCartAdapter
import com.lanrilor.developer.doulongwan.base.DLBaseFragment
import com.lanrilor.developer.doulongwan.base.DLog
import com.lanrilor.developer.doulongwan.config.DLConfig
import com.lanrilor.developer.doulongwan.config.DLRequestCodes
import com.lanrilor.developer.doulongwan.interfaces.onResponseListener
import com.lanrilor.developer.doulongwan.manager.CusDialogManager
import com.lanrilor.developer.doulongwan.manager.DLTokenManager
import com.lanrilor.developer.doulongwan.manager.WrapContentLinearLayoutManager
import com.lanrilor.developer.doulongwan.model.DLCartMode
import com.lanrilor.developer.doulongwan.model.RequestMap
import com.lanrilor.developer.doulongwan.utils.common.NumberFormat
import com.lanrilor.developer.doulongwan.utils.common.OKHttpUtil
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenu
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView

import java.math.BigDecimal
import java.util.ArrayList

import net.sf.json.JSONObject

/**
 * Lifecycle order matters: onCreateView stores the host activity in mSelf, onViewCreated wires the
 * listeners and the list, and onResume starts the first page load; nearly every method then relies
 * on mSelf!! and requireView() being available.
 */
class DLCartFragment : DLBaseFragment() {
    private var mContentView: View? = null
    private var mSelf: Activity? = null
    private var mCartAdapter: RecyclerViewCartAdapter? = null
    /**
     * Rows in server order; load-more appends to it and full reloads clear it, and it is the same
     * list object the adapter was built with.
     */
    private var mDataList = ArrayList<DLCartMode>()
    /**
     * Totals for the selected rows only: the sum of price times amount, and of integral times
     * amount.
     */
    private var mPriceSum: BigDecimal? = BigDecimal(0)
    private var mIntegralSum: BigDecimal? = BigDecimal(0)
    private var mSelectedAll = false
    /**
     * Rows asked for per page; a reply with exactly this many rows is taken to mean another page
     * may exist.
     */
    private var mPageSize = 5
    /**
     * Set just before a load-more request so its reply appends instead of replacing; the reply
     * clears it.
     */
    private var mIsLoadMore = false
    private var mIsSwipeRefresh  = false  // 是否下拉刷新
    /**
     * Marks a full reload of page 1: the reply clears the list and the selection before adding
     * rows.
     */
    private var mIsAutoRefresh = false
    /**
     * True from requestCartData until a list reply is handled; refresh, resume and load-more do
     * not start a second request while it is set.
     */
    private var mIsLoading = false
    private var mEditDialog : AlertDialog? = null
    /**
     * Row whose amount the edit dialog is changing; -1 until the dialog is first opened.
     */
    private var mDialogPosition = -1

    /**
     * Toggles one row in the selection and moves the totals by that row's price and integral times
     * its amount instead of recomputing them, e.g. price 12.50 with amount 2 adds 25.00 on select
     * and takes 25.00 off on deselect.
     */
    private val onItemClickListener = object : SwipeItemClickListener {
        override fun onItemClick(itemView: View?, position: Int) {

            if (!mSelectedGoods.contains(position)) {
                mSelectedGoods.add(position)
                // Selecting the last unselected row turns on the select-all icon and flag.
                if (mSelectedGoods.size == mDataList.size) {
                    mSelectedAll = true
                    requireView().findViewById<ImageView>(R.id.icon_choose_all).setImageDrawable(ContextCompat.getDrawable(mSelf!!, R.drawable.img_choose_sel))
                }
                addSumPrice(mDataList[position], mDataList[position].amount)
                requireView().findViewById<Button>(R.id.btn_choose).isEnabled = true
            } else {

                // The list holds Ints, so Kotlin resolves remove(Int) to removing the value
                // position, not the element at that index.
                mSelectedGoods.remove(position)
                addSumPrice(mDataList[position], -mDataList[position].amount)
                requireView().findViewById<ImageView>(R.id.img_label_sel).setImageDrawable(ContextCompat.getDrawable(mSelf!!, R.drawable.img_choose_normal))
                if (mSelectedAll) {
                    mSelectedAll = false
                    requireView().findViewById<ImageView>(R.id.icon_choose_all).setImageDrawable(ContextCompat.getDrawable(mSelf!!, R.drawable.img_choose_normal))
                }
                // With nothing selected the totals are rebuilt from zero rather than left at the
                // subtracted value.
                if (mSelectedGoods.size == 0) {
                    requireView().findViewById<Button>(R.id.btn_choose).isEnabled = false
                    reSumPrices()
                }
            }
            // The adapter reads mSelectedGoods, so a full redraw shows the new check states.
            mCartAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Adds one delete item to the right side of every row; 200 is the width passed to the swipe
     * library.
     */
    private val mSwipeMenuCreater = object : SwipeMenuCreator {
        override fun onCreateMenu(swipeLeftMenu: SwipeMenu?, swipeRightMenu: SwipeMenu?, viewType: Int) {

            val width = 200
            //动态设置每个item的高

            val closeItem = SwipeMenuItem(mSelf)
                    .setBackground(R.color.colorPrimaryDark)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setText("删除")
                    .setTextColor(mSelf!!.resources.getColor(R.color.white))

            swipeRightMenu!!.addMenuItem(closeItem)
        }
    }


    private val mSwipeMenuClickListener = object : SwipeMenuItemClickListener {
        override fun onItemClick(menuBridge: SwipeMenuBridge?) {
            // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。
            menuBridge!!.closeMenu()

            val direction = menuBridge.direction // 左侧还是右侧菜单。
            val position = menuBridge.position  // 菜单在RecyclerView的Item中的Position。
            val swipePosition = menuBridge.adapterPosition // 被滑动的行

            DLog.d(TestRecyclerViewActivity.TAG, "direction = $direction")
            DLog.d(TestRecyclerViewActivity.TAG, "menuPosition = $position")
            // The right menu has only one item, so position 0 is the delete; adapterPosition is
            // used directly as the index into mDataList.
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION && position == 0) {
                delectCart(swipePosition)

            }

        }
    }

    /**
     * The plus and minus buttons only send the new amount; mDataList keeps the old amount until
     * the server reply reaches doRefreshMoney.
     */
    private val mOnNumberChangedListener = object : RecyclerViewCartAdapter.OnNumberChangedListener {
        override fun onNumberChanged(isAdd: Boolean, position: Int) {

            var num: Int = mDataList[position].amount
            if (!isAdd) {
                // An amount of 1 cannot be lowered, so this path never sends an amount below 1.
                if (num < 2) {
                    Toast.makeText(mSelf!!, "该宝贝不能再减少了哟～", Toast.LENGTH_SHORT).show()
                    return
                } else {
                    --num
                }
            } else {
                ++num
            }
            updateGoodsAmount(mDataList[position].id, num)
        }

        override fun onNumberClick(position: Int) {

            showEditDialog(position)
        }
    }


    /**
     * Handles a page of cart rows; list, view and flag changes run inside runOnUiThread, and are
     * dropped when the reply comes after the view is gone.
     */
    private val mOnCartDataListener = object : onResponseListener<String> {
        override fun onSuccess(result: String?) {

            DLog.d(TAG, result)
            // Only a reply that contains info_list is handled; any other reply changes no list,
            // flag or view.
            val massge = JSONObject.fromObject(result)

            if (massge.containsKey("info_list")) {
                val jsonArray = massge.getJSONArray("info_list")
                // JSON is parsed on the callback thread; only the list and view work is posted to
                // the UI thread.
                mSelf!!.runOnUiThread {
                    if (view == null) return@runOnUiThread

                    var hasMoreData = false
                    // chooseAll with mSelectedAll set to true takes its deselect branch, so the
                    // selection, select-all icon, order button and totals are cleared before the
                    // new rows arrive and no old index points into the new list.
                    if (mIsAutoRefresh) {  // 第一次加载
                        mDataList.clear()
                        mSelectedAll = true
                        chooseAll()
                        mIsAutoRefresh = false
                    }
                    if (jsonArray != null && jsonArray.size > 0) {


                        if (requireView().findViewById<LinearLayout>(R.id.view_cart_empty) != null) {
                            requireView().findViewById<LinearLayout>(R.id.view_cart_empty).visibility = View.GONE
                        }
                        // For example with mPageSize 5, a reply of 5 rows keeps load-more open and
                        // a reply of 3 closes it.
                        hasMoreData = (jsonArray.size == mPageSize)
                        // Old rows are kept only for a load-more that is not a pull-to-refresh;
                        // every other reply replaces the list.
                        if (!mIsSwipeRefresh) {
                            if (!mIsLoadMore) {
                                mDataList.clear()
                            }
                        } else {
                            mDataList.clear()
                        }

                        for (o in jsonArray) {

                            // Each element is turned back into a JSON string and mapped onto
                            // DLCartMode by Gson.
                            val mode = Gson().fromJson(o.toString(), DLCartMode::class.java)
                            mDataList.add(mode)
                        }
                        if (mIsLoadMore) {
                            mIsLoadMore = false
                        }
                        if (requireView().findViewById<SwipeMenuRecyclerView>(R.id.rcv_cart) != null) {
                            // Tells the list the load ended with rows, and whether more pages may
                            // follow.
                            requireView().findViewById<SwipeMenuRecyclerView>(R.id.rcv_cart).loadMoreFinish(false, hasMoreData)
                        }
                        mCartAdapter!!.notifyDataSetChanged()

                    } else {


                        if (mIsLoadMore) {
                            mIsLoadMore = false
                        }

                        // An empty page closes load-more as empty, with no more data.
                        requireView().findViewById<SwipeMenuRecyclerView>(R.id.rcv_cart).loadMoreFinish(true, false)
                        // The empty view is shown only on a pull-to-refresh or when no rows were
                        // held; an empty later page keeps the rows already shown.
                        if (mIsSwipeRefresh || mDataList.size == 0) {

                            mDataList.clear()
                            mCartAdapter!!.notifyDataSetChanged()
                            requireView().findViewById<LinearLayout>(R.id.view_cart_empty).visibility = View.VISIBLE
                        }

                    } // else
                    // The done toast appears only for a pull-to-refresh, not for the load on
                    // resume or on becoming visible.
                    if (mIsSwipeRefresh) {
                        mIsSwipeRefresh = false
                        Toast.makeText(mSelf!!, "刷新完毕！", Toast.LENGTH_SHORT).show()
                    }
                    // Clearing the busy flag lets the next refresh, resume or load-more start a
                    // request.
                    mIsLoading = false

                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_cart).isRefreshing = false


                }
            }
        }

        // Clears the pull, full-reload and busy flags so the next trigger can request again; the
        // list and the selection stay as they were.
        override fun onError(errCode: Int, error: String?) {
            DLog.e(TAG, error)
            mSelf!!.runOnUiThread {
                if (view == null) return@runOnUiThread
                if (mIsSwipeRefresh) {
                    mIsSwipeRefresh = false

                }
                // The spinner is on for the first load as well as for a pull, so it is always
                // turned off.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_cart).isRefreshing = false
                mIsAutoRefresh = false
                mIsLoading = false
                Toast.makeText(mSelf!!, "亲，你的网络状况不太好哦～", Toast.LENGTH_SHORT).show()
            }
        }

        // The warning text goes to the host's backToLogin; the host must be DLMainActivity or the
        // cast throws.
        override fun onWarning(result: String?) {
            (mSelf as DLMainActivity).backToLogin(mSelf!!, false, result!!)
        }

        override fun onFail(result: String?) {

            mSelf!!.runOnUiThread {
                if (view == null) return@runOnUiThread
                Toast.makeText(mSelf!!, result, Toast.LENGTH_SHORT).show()
                // A refused request ends like a failed one, so later loads are not skipped.
                mIsSwipeRefresh = false
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_cart).isRefreshing = false
                mIsAutoRefresh = false
                mIsLoading = false
            }
        }

    }

    private val mOnRefreshListener = object : SwipeRefreshLayout.OnRefreshListener {
        @SuppressLint("LongLogTag")
        override fun onRefresh() {
            // A pull-to-refresh reloads page 1 as a full reload (mIsAutoRefresh), so the selection
            // is cleared with the list and no index points past the rows that come back.
            if (!mIsLoading) {
                DLog.d(TAG, "onRefresh...")
                mIsSwipeRefresh = true
                mIsAutoRefresh = true
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_cart).isRefreshing = true
                requestCartData(1, mPageSize)
            }
        }
    }

    private val mLoadMoreListener = object : SwipeMenuRecyclerView.LoadMoreListener {
        override fun onLoadMore() {
            if (!mIsLoading) {
                // Next page number from the rows held: 10 rows with mPageSize 5 gives 10 / 5 + 1 =
                // 3, and a remainder adds one more, so 7 rows also gives 1 + 1 + 1 = 3.
                var page = mDataList.size / mPageSize + 1
                if (mDataList.size % mPageSize != 0) {
                    page += 1
                }
                mIsLoadMore = true
                requestCartData(page, mPageSize);

            } else {
                // While another request is running, load-more is closed at once as for an empty
                // page.
                requireView().findViewById<SwipeMenuRecyclerView>(R.id.rcv_cart).loadMoreFinish(true, false)
            }
        }
    }


    /**
     * Delete reply: the body must equal the string success; the row at mCurDeletePosition is then
     * removed and selected indices above it shift down by one, e.g. selection [1, 4] after
     * deleting row 2 becomes [1, 3].
     */
    private val mOnDeleteListener = object : onResponseListener<String> {

        override fun onSuccess(result: String?) {
            mSelf!!.runOnUiThread {
                if (view == null) return@runOnUiThread
                if (result == "success") {
                    Toast.makeText(mSelf, "成功移除该商品 ", Toast.LENGTH_SHORT).show()
                    if (mCurDeletePosition != -1) {
                        mDataList.removeAt(mCurDeletePosition)
                        // Removes the deleted index by value; nothing is removed when that row was
                        // not selected.
                        mSelectedGoods.remove(mCurDeletePosition)
                        if (mSelectedGoods.size > 0) {
                            for (i in 0..(mSelectedGoods.size - 1)) {
                                if (mSelectedGoods[i] > mCurDeletePosition) {
                                    mSelectedGoods[i] = mSelectedGoods[i] - 1
                                }
                            }
                        }
                        mCartAdapter!!.notifyDataSetChanged()
                        if (mDataList.size == 0) {
                            requireView().findViewById<LinearLayout>(R.id.view_cart_empty).visibility = View.VISIBLE
                        }
                        if (mSelectedGoods.size == 0) {
                            requireView().findViewById<Button>(R.id.btn_choose).isEnabled = false
                            if (mSelectedAll) {
                                mSelectedAll = false
                                requireView().findViewById<ImageView>(R.id.icon_choose_all).setImageDrawable(ContextCompat.getDrawable(mSelf!!, R.drawable.img_choose_normal))
                            }
                            resetMoneyIntegral()
                        }
                        // Rebuilds the totals from the shifted selection, so the removed row's
                        // share drops out.
                        reSumPrices()
                    }

                } else {
                    (Toast.makeText(mSelf, "商品移除失败，请重试！", Toast.LENGTH_SHORT)).show()
                }
                // Cleared after each success reply, whatever result string came back.
                mCurDeletePosition = -1
            }
        }

        // Error and fail replies only show a toast; the row stays in the list.
        override fun onError(errCode: Int, error: String?) {
            DLog.e(TAG, error)
            mSelf!!.runOnUiThread {
                (Toast.makeText(mSelf!!, "亲，你的网络状况不太好哦～", Toast.LENGTH_SHORT)).show()
            }
        }

        override fun onWarning(result: String?) {
            (mSelf as DLMainActivity).backToLogin(mSelf!!, false, result!!)

        }

        override fun onFail(result: String?) {
            mSelf!!.runOnUiThread {
                (Toast.makeText(mSelf!!, "商品移除失败，请重试！", Toast.LENGTH_SHORT)).show()
            }
        }

    }

    /**
     * Amount-change replies carry cart_id and amount as JSON for both success and fail; both go to
     * doRefreshMoney, which finds the row by id.
     */
    private val mOnAmountUpdateListener = object : onResponseListener<String> {

        override fun onSuccess(result: String?) {


            var massge = JSONObject.fromObject(result);
            doRefreshMoney(massge.getInt("cart_id"), massge.getInt("amount"), true, null);
        }

        override fun onError(errCode: Int, error: String?) {
            DLog.e(TAG, error)
            mSelf!!.runOnUiThread {
                (Toast.makeText(mSelf!!, "亲，你的网络状况不太好哦～", Toast.LENGTH_SHORT)).show()
            }
        }

        override fun onWarning(result: String?) {
            (mSelf as DLMainActivity).backToLogin(mSelf!!, false, result!!)
        }

        override fun onFail(result: String?) {

            var massge = JSONObject.fromObject(result);
            // message is optional; without it doRefreshMoney shows the generic failure toast.
            doRefreshMoney(massge.getInt("cart_id"), massge.getInt("amount"), false, massge.let { if (it.containsKey("message")) massge.getString("message")  else null } );
        }
    }

    /**
     * Checks the typed amount: an empty, below-1 or unchanged amount only shows a toast and keeps
     * the dialog open; otherwise the request is sent and doRefreshMoney closes the dialog when the
     * reply comes.
     */
    private val onDialogSureClick = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val inputNum = mEditDialog!!.findViewById<EditText>(R.id.et_new_num).text.toString().trim()
            if (TextUtils.isEmpty(inputNum)) {
                Toast.makeText(mSelf !!, "请输入宝贝数量哦 ~", Toast.LENGTH_SHORT).show()
                return
            }
            if (inputNum.toInt() < 1) {
                Toast.makeText(mSelf !!, "该宝贝数量不能小于1件哟 ~", Toast.LENGTH_SHORT).show()
            } else {
                if (mDataList[mDialogPosition].amount == inputNum.toInt()) {
                    Toast.makeText(mSelf !!,"宝贝数量没变化哟 ~",Toast.LENGTH_SHORT).show()
                } else {
                    updateGoodsAmount(mDataList[mDialogPosition].id, inputNum.toInt())

                }
            }
        }
    }

    private val onDialogCancelClick = object : View.OnClickListener{
        override fun onClick(v : View?){
            mEditDialog!!.dismiss()
        }
    }

    /**
     * Indices into mDataList of the selected rows, in the order they were picked; the adapter
     * holds the same list object, so it is changed in place and never replaced.
     */
    private var mSelectedGoods = ArrayList<Int>()

    /**
     * Row of the delete request in flight, or -1; it holds a single position, read by
     * mOnDeleteListener when the reply arrives.
     */
    internal var mCurDeletePosition = -1


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // mSelf is kept for the toasts, runOnUiThread calls and requests made later.
        mSelf = activity
        mContentView = inflater.inflate(R.layout.fragment_cart, container, false)
        DLog.d(TAG, "onCreateView...?")
        return mContentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        DLog.d(DLCartFragment.TAG, "onViewCreated...?")
        initViews();
    }


    override fun onResume() {
        super.onResume()
        DLog.d(DLCartFragment.TAG, "onResume...?")
        initData();
    }

    private fun initViews() {

        requireView().findViewById<LinearLayout>(R.id.btn_choose_all).setOnClickListener(View.OnClickListener { chooseAll()})
        if (mSelectedGoods.size == 0) {
            requireView().findViewById<Button>(R.id.btn_choose).isEnabled = false
        }
        requireView().findViewById<Button>(R.id.btn_choose).setOnClickListener(View.OnClickListener { toCreateOrder() })

        initRecyclerview()
        requireView().findViewById<Button>(R.id.btn_to_mall).setOnClickListener { toMall() }

    }

    /**
     * Asks the host to switch to its page 1; the host must be DLMainActivity or the cast throws.
     */
    fun toMall() {

        (mSelf !! as DLMainActivity).exchangeFragmentPage(1);
    }


    /**
     * Full reload of page 1, skipped while a request is running.
     */
    private fun initData() {
        if (!mIsLoading) {
            mIsAutoRefresh = true;
            requestCartData(1, mPageSize)
        }
    }

    private fun initRecyclerview() {


        // The adapter is built once and kept until onDestroy, so a rebuilt view reuses the same
        // data and selection lists.
        if (mCartAdapter == null) {
            mCartAdapter = RecyclerViewCartAdapter(mSelf !!, mDataList, mSelectedGoods)
        }
        // The spinner shows at once; the first list reply, error or fail turns it off.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_cart).isRefreshing = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_cart).setOnRefreshListener(mOnRefreshListener)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_cart).setColorSchemeColors(ContextCompat.getColor(mSelf!!, R.color.colorPrimary))

        requireView().findViewById<SwipeMenuRecyclerView>(R.id.rcv_cart).setLayoutManager(WrapContentLinearLayoutManager(mSelf !!, LinearLayoutManager.VERTICAL, false))
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.rcv_cart).setHasFixedSize(true)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.rcv_cart).setLongPressDragEnabled(true)
        createSwipeMenu()

        requireView().findViewById<SwipeMenuRecyclerView>(R.id.rcv_cart).useDefaultLoadMore()
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.rcv_cart).setLoadMoreListener(mLoadMoreListener)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.rcv_cart).setSwipeItemClickListener(onItemClickListener)

        if (requireView().findViewById<SwipeMenuRecyclerView>(R.id.rcv_cart).adapter == null) {
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.rcv_cart).adapter = mCartAdapter
        }
        mCartAdapter!!.setOnNumberChangedListener(mOnNumberChangedListener)
        // Shows the totals for whatever selection already exists.
        reSumPrices()
    }


    /**
     * Starts the same full reload of page 1 as onResume, unless a request is running.
     */
    override fun onUserVisible(visibleToUser: Boolean) {  // DLBaseFragment callback


        if (!mIsLoading) {
            mIsAutoRefresh = true;
            requestCartData(1, mPageSize)
        }
    }


    /**
     * Marks the fragment busy before the call; the success, error and fail paths of
     * mOnCartDataListener clear the flag.
     */
    private fun requestCartData(pageNum: Int, pageSize: Int) {

        mIsLoading = true;
        val map = ArrayList<RequestMap>()  // okhttp
        map.add(RequestMap(DLRequestCodes.KEY_USER_ID, DLTokenManager.getUserId(mSelf !!)))
        map.add(RequestMap(DLRequestCodes.REQ_KEY_PAGE, pageNum))
        map.add(RequestMap(DLRequestCodes.REQ_KEY_PAGE_COUNT, pageSize))

        OKHttpUtil.OKHttpPostAsync(mSelf !!,
                DLConfig.URL_CART_LIST, DLTokenManager.getToken(mSelf !!), map, mOnCartDataListener)
    }

    private fun createSwipeMenu() {

        requireView().findViewById<SwipeMenuRecyclerView>(R.id.rcv_cart).setSwipeMenuCreator(mSwipeMenuCreater)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.rcv_cart).setSwipeMenuItemClickListener(mSwipeMenuClickListener)
    }

    /**
     * Records which row is being deleted; the row leaves mDataList only after mOnDeleteListener
     * gets a success reply.
     */
    private fun delectCart(position: Int) {

        mCurDeletePosition = position
        val map = ArrayList<RequestMap>()  // okhttp
        map.add(RequestMap("cart_id", mDataList[position].id))

        OKHttpUtil.OKHttpPostAsync(mSelf !!,
                DLConfig.URL_CART_DELETE, DLTokenManager.getToken(mSelf !!), map, mOnDeleteListener)
    }


    /**
     * Toggles select-all based on mSelectedAll: when set, every index is dropped; otherwise each
     * missing index from 0 to size - 1 is added, keeping the ones already picked, and the totals
     * are then rebuilt by reSumPrices.
     */
    internal fun chooseAll() {

        if (mSelectedAll) {     // 点击全选时当前的状态为全选 需要取消全选
            mSelectedGoods.clear()
            requireView().findViewById<ImageView>(R.id.icon_choose_all).setImageDrawable(ContextCompat.getDrawable(mSelf!!, R.drawable.img_choose_normal))
            mSelectedAll = false
            requireView().findViewById<Button>(R.id.btn_choose).isEnabled = false
        } else {   //点击全选时当前的状态为非全选 需要把所有的选项都选中
            // On an empty list the range 0..-1 is empty, yet the flag, icon and order button are
            // still set as all selected; toCreateOrder then does nothing because the selection is
            // empty.
            for (i in 0..(mDataList.size - 1)) {
                if (!mSelectedGoods.contains(i)) {
                    mSelectedGoods.add(i)
                } else {
                    //更新价格
                    resetMoneyIntegral()
                }
            }
            mSelectedAll = true
            requireView().findViewById<ImageView>(R.id.icon_choose_all).setImageDrawable(ContextCompat.getDrawable(mSelf!!, R.drawable.img_choose_sel))
            requireView().findViewById<Button>(R.id.btn_choose).isEnabled = true
        }
        //全选状态改变。  调用此方法更新价格结算
        reSumPrices()
        mCartAdapter!!.notifyDataSetChanged()
    }

    /**
     * Rebuilds both totals from zero over the selection, e.g. rows 10.00 x 2 and 3.50 x 1 give
     * 23.50; integral is asserted non-null, so a row without one throws.
     */
    internal fun reSumPrices() {   //每做一次改变,刷新一次所有选取商品的总价


        //初始化数据


        resetMoneyIntegral()
        if (mSelectedGoods.size == 0) {
            mPriceSum = BigDecimal(0)
            mIntegralSum = BigDecimal(0)
        } else {
            for (itemPosition in mSelectedGoods) {
                mPriceSum = mPriceSum !!.add(mDataList[itemPosition].price.multiply(BigDecimal(mDataList[itemPosition].amount)))
                mIntegralSum = mIntegralSum !!.add(mDataList[itemPosition].integral !!.multiply(BigDecimal(mDataList[itemPosition].amount)))
            }
        }
        requireView().findViewById<TextView>(R.id.txt_money_sum).setText("¥ " + mPriceSum!!.toString())
        requireView().findViewById < TextView > (R.id.txt_integral_all).setText(NumberFormat.keepTwoSmallNumber(mIntegralSum.toString()))
    }

    /**
     * Adds num times the row's price and integral to the running totals; a negative num subtracts,
     * which is how deselects and amount changes adjust the totals without a full rebuild.
     */
    private fun addSumPrice(mode: DLCartMode, num: Int) {
        mPriceSum = mPriceSum !!.add(mode.price.multiply(BigDecimal(num)))
        mIntegralSum = mIntegralSum !!.add(mode.integral !!.multiply(BigDecimal(num)))
        requireView().findViewById<TextView>(R.id.txt_money_sum).setText("¥ " + mPriceSum!!.toString())
        requireView().findViewById < TextView > (R.id.txt_integral_all).setText(NumberFormat.keepTwoSmallNumber(mIntegralSum.toString()))
    }

    /**
     * Zeroes both totals and their text; callers that need real totals call reSumPrices
     * afterwards.
     */
    internal fun resetMoneyIntegral() {
        mPriceSum = BigDecimal(0)
        mIntegralSum = BigDecimal(0)
        requireView().findViewById<TextView>(R.id.txt_money_sum).setText("¥ " + 0)
        requireView().findViewById < TextView > (R.id.txt_integral_all).setText(mIntegralSum.toString())
    }


    /**
     * Sends the new amount for one cart id; the list and the totals change only when
     * mOnAmountUpdateListener hands the reply to doRefreshMoney.
     */
    private fun updateGoodsAmount(cartId: Int, newValue: Int) {

        val map = ArrayList<RequestMap>()
        map.add(RequestMap("amount", newValue))
        map.add(RequestMap("cart_id", cartId))
        OKHttpUtil.OKHttpPostAsync(mSelf !!,
                DLConfig.URL_CART_CHANGE_AMOUNT, DLTokenManager.getToken(mSelf !!), map, mOnAmountUpdateListener);
    }

    /**
     * Joins the ids of the selected rows with hyphens in selection order, e.g. ids 7 and 12 picked
     * in that order give 7-12, and opens the order page in DLWebviewActivity with that string and
     * the token in the URL; nothing happens when no row is selected.
     */
    fun toCreateOrder () {
        if (mSelectedGoods.size > 0) {
            var cartIndex = ""
            for (i in 0..mSelectedGoods.size - 1) {
                if (i == mSelectedGoods.size - 1) {
                    cartIndex += mDataList[mSelectedGoods[i]].id.toString()
                } else {
                    cartIndex += (mDataList[mSelectedGoods[i]].id.toString() + "-");
                }
            }
            var intent = Intent(mSelf!!, DLWebviewActivity::class.java);
            intent.putExtra(DLWebviewActivity.KEY_DESCRIPTION, "订单确认")
            intent.putExtra(DLWebviewActivity.KEY_URL, DLConfig.URL_WEB_CART_ORDER_CREATE + cartIndex + "&authorization=" + DLTokenManager.getTokenStr(mSelf !!))
            mSelf!!.startActivity(intent);
        }
    }

    /**
     * Empties the list and shows the empty view, then sets mSelectedAll so chooseAll takes its
     * deselect branch and resets the icon, order button and totals.
     */
    fun resetCartStatus() {
        mDataList.clear()
        mCartAdapter!!.notifyDataSetChanged()
        requireView().findViewById<LinearLayout>(R.id.view_cart_empty).visibility = View.VISIBLE
        mSelectedGoods.clear()
        mSelectedAll = true
        chooseAll()
    }

    /**
     * Linear scan by cart id; returns the last matching index, or -1 when no row matches or the
     * list is empty.
     */
    private fun getCartIndexById (cartId: Int): Int {
        var index = -1
        if (mDataList.size == 0) {
            return index
        }
        for (i in 0 .. mDataList.size - 1) {
            if (mDataList[i].id == cartId) {
                index = i
            }
        }
        return index
    }


    /**
     * Applies an amount-change reply on the UI thread and closes the edit dialog whatever the
     * result; a reply that comes after the view is gone is dropped.
     */
    internal fun doRefreshMoney (cartId: Int, newAmount: Int, success: Boolean, message: String?) {
        mSelf !!.runOnUiThread{
            if (view == null) return@runOnUiThread

            if (mEditDialog != null) {
                if (mEditDialog !!.isShowing) {
                    mEditDialog !!.dismiss()
                }
            }

            // Looks the row up by id rather than by the position that started the request, since
            // deletes or reloads may have moved it.
            var cartIndex = getCartIndexById(cartId);
            if (cartIndex != -1) {  //修改的商品规格是存在于列表中的
                if (mSelectedGoods.contains(cartIndex)) {
                    // Selected row: the totals move by the difference, e.g. amount 2 to 5 at price
                    // 4.00 adds 3 x 4.00 = 12.00.
                    if (success) {
                        val changedValue = newAmount - mDataList[cartIndex].amount
                        mDataList[cartIndex].amount = newAmount
                        addSumPrice(mDataList[cartIndex], changedValue)
                    } else {
                        // The server reasons amount not enough and too fast get their own toasts;
                        // any other or missing message gets the generic one.
                        if (message == "amount not enough") {
                            (Toast.makeText(mSelf!!, "超出该商品库存上限！", Toast.LENGTH_SHORT)).show()
                        } else  if (message == "too fast") {
                            (Toast.makeText(mSelf!!, "亲，操作过于频繁，不如试一下编辑修改哦～", Toast.LENGTH_SHORT)).show()
                        } else {
                            (Toast.makeText(mSelf!!, "修改失败，请稍后重试！", Toast.LENGTH_SHORT)).show()
                        }
                    }

                } else {
                    // Unselected row: only the amount changes, since it is not part of the totals.
                    if (success) {
                        mDataList[cartIndex].amount = newAmount
                    } else {
                        if (message == "amount not enough") {
                            (Toast.makeText(mSelf!!, "超出该商品库存上限！", Toast.LENGTH_SHORT)).show()
                        } else  if (message == "too fast") {
                            (Toast.makeText(mSelf!!, "亲，操作过于频繁，不如试一下编辑修改哦～", Toast.LENGTH_SHORT)).show()
                        } else {
                            (Toast.makeText(mSelf!!, "修改失败，请稍后重试！", Toast.LENGTH_SHORT)).show()
                        }
                    }

                }
            }
            // Redraws in every case, including when the id is no longer in the list.
            mCartAdapter!!.notifyDataSetChanged()

        }

    }

    /**
     * The dialog is built once and reused; each opening records the row and fills the field with
     * its current amount, cursor at the end.
     */
    private fun showEditDialog(position: Int) {

        if (mEditDialog == null) {

            mEditDialog = CusDialogManager(mSelf !!).createCusDialog(R.layout.item_edit_nomber, R.id.btn_sure, R.id.btn_cancel, onDialogSureClick, onDialogCancelClick)
        }
        mEditDialog!!.show()
        mDialogPosition = position
        val curNum = mDataList[position].amount.toString()
        val et = mEditDialog!!.findViewById<EditText>(R.id.et_new_num)
        et.setText(curNum)
        et.setSelection(curNum.length)


        // The keyboard is requested 150 ms later, on the UI thread.
        et.postDelayed({ showKeyboard(et) }, 150)
    }

    /**
     * Makes the field focusable, focuses it and asks the input method to show the keyboard for it.
     */
    fun showKeyboard(et: EditText) {
        et.isFocusable = true
        et.isFocusableInTouchMode = true
        et.requestFocus()
        val imm = et.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(et, 0)
    }

    /**
     * Drops the adapter reference; initRecyclerview builds a new adapter if it runs again.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCartAdapter = null
    }


    companion object {
        /**
         * Log tag for most of this fragment's DLog calls.
         */
        val TAG = "DLCartFragment.class"
    }
}
