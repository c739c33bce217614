/*
 * Shows the user's entrusted goods under three tabs and loads them from the server five at a time,
 * keeping the items already fetched for each tab. The three tabs are numbered 1 to 3. One shared
 * list feeds the adapter and holds the rows shown now. Tab switches, resume, pull-to-refresh and
 * load-more all end in requestData. Its listener checks that the answer is still for the shown
 * tab, then updates the header figures. It adds only items the list does not already hold, to both
 * the shared list and that tab's stored list. Every answer, success or failure, ends in
 * endLoading, which clears the refresh and load-more flags.
 */
package com.lanrilor.developer.doulongwan.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast
import com.google.gson.Gson
import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.adapter.DLEnGoodsAdapter
import com.lanrilor.developer.doulongwan.base.DLWhiteActionBarActivity
import com.lanrilor.developer.doulongwan.base.DLog
import com.lanrilor.developer.doulongwan.config.DLConfig
import com.lanrilor.developer.doulongwan.config.DLRequestCodes
import com.lanrilor.developer.doulongwan.fragments.DLCartFragment
import com.lanrilor.developer.doulongwan.interfaces.onResponseListener
import com.lanrilor.developer.doulongwan.manager.APPManager
import com.lanrilor.developer.doulongwan.manager.DLTokenManager
import com.lanrilor.developer.doulongwan.model.CommissionMsg
import com.lanrilor.developer.doulongwan.model.DLEntrustGoods
import com.lanrilor.developer.doulongwan.model.RequestMap
import com.lanrilor.developer.doulongwan.utils.common.NumberFormat
import com.lanrilor.developer.doulongwan.utils.common.OKHttpUtil
import com.lanrilor.developer.yinnavtab.views.YinNavTab
import com.jcodecraeer.xrecyclerview.XRecyclerView
import kotlinx.android.synthetic.main.activity_my_goods.*
import net.sf.json.JSONObject

class DLMyGoodsActivity :  DLWhiteActionBarActivity(){

    companion object {
        val TAG:String = "DLMyGoodsActivity"
    }

    private val mNavTitles: ArrayList<String> = ArrayList()
    /**
     * The current tab as 1, 2 or 3, while nav tab positions run 0 to 2; it is sent as goods_type
     * and compared with the type each response was requested for.
     */
    var mCurIndex = 1
    /**
     * Handed to the adapter at creation and only ever cleared or added to, never reassigned, so
     * the adapter is always given this same list.
     */
    var mCurGoodsList:ArrayList<DLEntrustGoods> = ArrayList()
    /**
     * Stored items for tabs 1, 2 and 3; each is filled alongside mCurGoodsList while its tab is
     * current, and is reused when the user comes back to that tab.
     */
    var mGoodsList1:ArrayList<DLEntrustGoods> = ArrayList()
    var mGoodsList2:ArrayList<DLEntrustGoods> = ArrayList()
    var mGoodsList3:ArrayList<DLEntrustGoods> = ArrayList()
    /**
     * Items per request, also used by loadMore to work out the next page number from how many rows
     * are shown.
     */
    private var mPageSize:Int = 5
    var mHasNextPage:Boolean = true
    /**
     * Set just before a load-more or refresh request, read when its answer arrives, and reset only
     * by endLoading.
     */
    var mIsLoadMore:Boolean = false
    var mIsRefresh:Boolean = false
    var mAdapter: DLEnGoodsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_goods)
        APPManager.instance!!.putActivityToTask(this)
        initView()
    }

    private fun initView(){
        btn_bar_back.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })
        txt_bar_title.setText("委托管理")
        inTabView()
        initRecyclerView()

    }

    private fun inTabView(){
        // Clearing first keeps a repeated call from doubling the titles.
        if (mNavTitles.size > 0) {
            mNavTitles.clear()
        }

        mNavTitles.add("委托商品")
        mNavTitles.add("成交商品")
        mNavTitles.add("历史记录")
        navtab_mygoods.setTitles(mNavTitles)
        navtab_mygoods.setOnClickListener(object : YinNavTab.OnClickListener{
            override fun onClick(view: View, position: Int) {
                // Position 0, 1 or 2 maps to tab 1, 2 or 3; tapping the tab already shown does
                // nothing.
                when(position){
                    0 ->{
                        if (mCurIndex != 1) {
                            // The old tab's rows are removed and drawn away at once, before the
                            // new tab's data is requested or copied in.
                            mCurGoodsList.clear()
                            mCurIndex = 1
                            mAdapter!!.setIndex(mCurIndex)
                            mAdapter!!.notifyDataSetChanged()

                            // An empty stored list means a request for page 1; otherwise the
                            // stored items are shown without a request.
                            if (mGoodsList1.size == 0) {
                                requestData(1, mCurIndex)
                            } else {
                                showLoacalData(mGoodsList1)
                            }
                        }

                    }
                    1 ->{
                        if (mCurIndex != 2) {
                            mCurGoodsList.clear()
                            mCurIndex = 2
                            mAdapter!!.setIndex(mCurIndex)
                            mAdapter!!.notifyDataSetChanged()

                            if (mGoodsList2.size == 0) {
                                requestData(1, mCurIndex)
                            } else {
                                showLoacalData(mGoodsList2)
                            }
                        }
                    }
                    2 ->{
                        if (mCurIndex != 3) {
                            mCurGoodsList.clear()
                            mCurIndex = 3
                            mAdapter!!.setIndex(mCurIndex)
                            mAdapter!!.notifyDataSetChanged()

                            if (mGoodsList3.size == 0) {
                                requestData(1, mCurIndex)
                            } else {
                                showLoacalData(mGoodsList3)
                            }
                        }
                    }

                }
            }

        })
    }

    private fun initRecyclerView(){

        // The adapter is made once and kept, so the tab-switch handlers can use it with !!.
        if (mAdapter == null) {
            mAdapter = DLEnGoodsAdapter(this, mCurGoodsList, mCurIndex)
        }
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        rcv_mygoods.layoutManager = manager
        rcv_mygoods.setHasFixedSize(true)
        rcv_mygoods.adapter = mAdapter

        rcv_mygoods.setRefreshProgressStyle(22)
        rcv_mygoods.setLoadingMoreProgressStyle(4)
        rcv_mygoods.setFootViewText(" 加载中...", "暂无更多数据.")
        rcv_mygoods.setLoadingListener(object:XRecyclerView.LoadingListener{
            override fun onRefresh() {
                refresh(mCurIndex)
            }
            override fun onLoadMore() {
                loadMore(mCurIndex)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, the first start included; mIsRefresh is not set, so the answer
        // clears nothing and only adds items not already in the list.
        requestData(1,mCurIndex)
    }

    /**
     * pageNum starts at 1; type is both the goods_type parameter and the tag the listener uses to
     * match the answer to a tab.
     */
    private fun requestData(pageNum:Int,type:Int){
        var map:ArrayList<RequestMap> = ArrayList()
        map.add(RequestMap(DLRequestCodes.KEY_USER_ID,DLTokenManager.getUserId(this)))
        map.add(RequestMap(DLRequestCodes.REQ_KEY_PAGE,pageNum))
        map.add(RequestMap(DLRequestCodes.REQ_KEY_PAGE_COUNT,mPageSize))
        map.add(RequestMap("goods_type",type))
        OKHttpUtil.OKHttpPostAsync(this,DLConfig.URL_USER_COMM_GOODS_DETAIL,DLTokenManager.getToken(this),map,mOnResponseListener(type))
    }

    /**
     * Each request gets its own listener holding the type it asked for.
     */
    private fun mOnResponseListener(type:Int):onResponseListener<String> = object:onResponseListener<String>{
        override fun onSuccess(result: String?) {
            DLog.d(TAG,result)
            // The text is parsed into a JSONObject and turned back into a string before Gson maps
            // it onto CommissionMsg.
            var jsonObj:JSONObject = JSONObject.fromObject(result)
            var commser:CommissionMsg = Gson().fromJson<CommissionMsg>(jsonObj.toString(),CommissionMsg::class.java)
            var goodss:List<DLEntrustGoods> = commser.commission_msg
            // Views are touched only inside runOnUiThread.
            runOnUiThread(object :Runnable{
                override fun run() {
                    // An answer for a tab that is no longer shown only ends the spinners.
                    if (type != mCurIndex) {
                        endLoading()
                        return
                    }
                    //更新头
                    txt_money_deal.setText(NumberFormat.keepTwoSmallNumber(commser.money.toString()))
                    txt_en_amount.setText(commser.count1.toString()) // 委托多少件商品
                    txt_en_amount_deal.setText(commser.count2.toString())   // 成交多少商品
                    txt_deal_goods_num.setText("今日成交${commser.today_num}件商品")
                    // On refresh, the shown list and the current tab's stored list are emptied
                    // before page 1 is added, so it replaces rather than extends them.
                    if (mIsRefresh) {
                        clearDataList()
                    }
                    if (goodss.size > 0) {
                        view_empty.visibility = View.GONE
                        goodss.forEach {
                            // Items already present, as judged by DLEntrustGoods equality, are
                            // skipped; this is what keeps a page-1 reload on resume from showing
                            // rows twice.
                            if (!mCurGoodsList.contains(it)) {
                                mCurGoodsList.add(it)
                                if (mCurIndex == 1) {
                                    mGoodsList1.add(it)
                                }
                                if (mCurIndex == 2) {
                                    mGoodsList2.add(it)
                                }
                                if (mCurIndex == 3) {
                                    mGoodsList3.add(it)
                                }

                            }
                        }
                        mAdapter!!.notifyDataSetChanged()
                        // Any non-empty page keeps load-more open.
                        mHasNextPage = true
                        rcv_mygoods.setNoMore(false)
                    } else {
                        // An empty page during load-more with rows shown marks the end of the
                        // list. An empty page with no rows at all shows the empty view. Otherwise
                        // the empty view is hidden.
                        if (mCurGoodsList.size > 0 && mIsLoadMore) {
                            rcv_mygoods.setNoMore(true)
                            mHasNextPage = false
                        } else if (mCurGoodsList.size == 0) {
                            // 空
                            view_empty.visibility = View.VISIBLE
                            mHasNextPage = false
                        } else {
                            view_empty.visibility = View.GONE
                            mHasNextPage = false
                        }
                    }
                    endLoading()
                }

            })
        }

        override fun onWarning(result: String?) {
            // Hands the message to backToLogin; result!! throws if the message is null.
            backToLogin(this@DLMyGoodsActivity,false,result!!)
        }

        override fun onFail(result: String?) {
            runOnUiThread(object :Runnable{
                override fun run() {
                    Toast.makeText(this@DLMyGoodsActivity,result,Toast.LENGTH_SHORT).show()
                    // The failure text is shown as a toast, then the spinners are stopped.
                    endLoading()
                }

            })
        }

        override fun onError(errCode: Int, error: String?) {
            DLog.e(DLCartFragment.TAG,error)
            runOnUiThread { endLoading() }
        }

    }

    /**
     * Every answer, failed ones too, ends the refresh or load-more it was for. Both flags are reset
     * here, so a later response is not treated as a load-more or refresh it was not.
     */
    private fun endLoading() {
        if (mIsLoadMore) {
            mIsLoadMore = false
            rcv_mygoods.loadMoreComplete()
        }

        if (mIsRefresh) {
            mIsRefresh = false
            rcv_mygoods.refreshComplete()
        }
    }

    /**
     * Only the current tab's stored list is emptied; the other tabs keep theirs.
     */
    fun clearDataList(){
        mCurGoodsList.clear()
        if (mCurIndex == 1) {
            mGoodsList1.clear()
        }
        if (mCurIndex == 2) {
            mGoodsList2.clear()
        }
        if (mCurIndex == 3) {
            mGoodsList3.clear()
        }
    }

    /**
     * Appends the stored items to the shared list, which the tab-switch caller has already
     * cleared.
     */
    private fun showLoacalData(goodss: ArrayList<DLEntrustGoods>) {
        view_empty.visibility = View.GONE
        // The end of another tab's list says nothing of this one.
        mHasNextPage = true
        rcv_mygoods.setNoMore(false)
        goodss.forEach {
            mCurGoodsList.add(it)
        }

        mAdapter!!.notifyDataSetChanged()
    }

    private fun loadMore(type: Int) {
        // Once a response of this tab came back empty, further load-more gestures make no request
        // and only close the footer.
        if (!mHasNextPage) {
            rcv_mygoods.setNoMore(true)
            rcv_mygoods.loadMoreComplete()
        } else {
            mIsLoadMore = true
            // The next page comes from the row count: 10 rows with a page size of 5 give 10/5+1 =
            // page 3; 12 rows give 12/5+2 = 2+2 = page 4.
            if (mCurGoodsList.size % mPageSize == 0) {
                requestData(mCurGoodsList.size / mPageSize + 1, type)
            } else {
                requestData(mCurGoodsList.size / mPageSize + 2, type)
            }
        }
    }

    private fun refresh(type: Int) {
        // The flag makes the answer clear the shown and stored lists before adding page 1.
        mIsRefresh = true
        requestData(1, type)
    }

}
