/*
 * Shows the user's fan count, commission totals and a paged fan list in an XRecyclerView. onResume
 * and pull-to-refresh request page 1, and load-more requests the next page. Each request goes
 * through OKHttpUtil with the saved token, and the answer arrives in FansDataListener. That
 * listener moves to the UI thread, updates the header figures, and either replaces or extends
 * mFansList depending on mIsRefresh. It then clears the pending flags and stops the matching
 * indicators. The flags are shared between requests, so the order is: set a flag, send the
 * request, let the listener reset it.
 */
package com.lanrilor.developer.doulongwan.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.adapter.DLFansAdapter
import com.lanrilor.developer.doulongwan.base.DLBaseActivity
import com.lanrilor.developer.doulongwan.base.DLog
import com.lanrilor.developer.doulongwan.config.DLConfig
import com.lanrilor.developer.doulongwan.interfaces.onResponseListener
import com.lanrilor.developer.doulongwan.manager.APPManager
import com.lanrilor.developer.doulongwan.manager.DLTokenManager
import com.lanrilor.developer.doulongwan.model.DLFans
import com.lanrilor.developer.doulongwan.utils.common.NumberFormat
import com.lanrilor.developer.doulongwan.utils.common.OKHttpUtil
import com.jcodecraeer.xrecyclerview.XRecyclerView

import java.math.BigDecimal

import net.sf.json.JSONObject

class DLFansActivity : DLBaseActivity() {


    /**
     * Set before a page-1 request; tells the listener to clear mFansList before appending, and to
     * stop the refresh indicator.
     */
    private var mIsRefresh: Boolean = false
    /**
     * Set before a next-page request so that endLoading stops the load-more footer.
     */
    private var mIsLoadMore: Boolean = false
    private val mOnFansDataListener = FansDataListener(this)
    private var mFansNum: Int = 0
    private var mFansIncome: BigDecimal = BigDecimal(0)
    private var mIncomeMonth: BigDecimal = BigDecimal(0)
    /**
     * Handed to DLFansAdapter at creation; the listener fills it and then calls
     * notifyDataSetChanged.
     */
    private var mFansList: ArrayList<DLFans> = ArrayList()
    private var mPageSize: Int = 10
    /**
     * Starts true so the first load-more can send a request; afterwards it holds the server's
     * hasNextPage from the latest response.
     */
    private var mHasNextPage: Boolean = true

    companion object {
        val TAG: String = "DLFansActivity.kt"
    }

    private var mFansAdapter: DLFansAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fans)
        // Registers with APPManager so that finishAllActivity in toMall closes this screen too.
        APPManager.instance!!.putActivityToTask(this)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.title_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        val tv_title = findViewById<TextView>(R.id.title_text)
        tv_title.text = "我的粉丝"
        findViewById<View>(R.id.bar_fans).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        val btn_to_mall = findViewById<Button>(R.id.btn_to_mall)
        btn_to_mall.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                toMall()
            }
        })

        initRecyclerView()
    }

    private fun initRecyclerView() {
        // Created only once, so calling initRecyclerView again keeps the same adapter.
        if (mFansAdapter == null) {
            mFansAdapter = DLFansAdapter(this, mFansList)
        }
        val rcvFansLayoutManager = LinearLayoutManager(this)
        rcvFansLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        findViewById<XRecyclerView>(R.id.rcv_fans).setLayoutManager(rcvFansLayoutManager)
        findViewById<XRecyclerView>(R.id.rcv_fans).setHasFixedSize(true)
        findViewById<XRecyclerView>(R.id.rcv_fans).setAdapter(mFansAdapter)

        //设置Indicator
        findViewById<XRecyclerView>(R.id.rcv_fans).setRefreshProgressStyle(22)
        findViewById<XRecyclerView>(R.id.rcv_fans).setLoadingMoreProgressStyle(4)

        findViewById<XRecyclerView>(R.id.rcv_fans).setFootViewText(" 加载中...", "暂无更多数据.")

        findViewById<XRecyclerView>(R.id.rcv_fans).setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                refresh()
            }

            override fun onLoadMore() {
                loadMore()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloads page 1 on every return to the screen; mIsRefresh makes the answer replace the
        // list instead of appending to it.
        mIsRefresh = true
        requestData(1)
    }

    private fun loadMore() {

        // When the last response said there is no next page, only the footer switches to its
        // no-more text and no request is sent.
        if (!mHasNextPage) {
            findViewById<XRecyclerView>(R.id.rcv_fans).setNoMore(true)
        } else {
            mIsLoadMore = true
            val pageNum: Int
            // With a full last page the next page is count / size + 1, e.g. 20 fans at size 10
            // gives page 3, and an empty list gives page 1.
            if (mFansList.size % mPageSize == 0) {
                pageNum = mFansList.size / mPageSize + 1
            } else {
                pageNum = mFansList.size / mPageSize + 2
            }
            requestData(pageNum)
        }
    }

    private fun refresh() {
        mIsRefresh = true
        requestData(1)
    }

    private fun requestData(pageNum: Int) {
        // Page number and page size go as query parameters; the token is passed separately to
        // OKHttpUtil.
        val request_url = DLConfig.URL_USER_FANS + "?pageNum=" + pageNum + "&pageSize=" + mPageSize
        DLog.d(TAG, request_url)
        OKHttpUtil.OKHttpGetAsync(this, request_url, DLTokenManager.getToken(this), mOnFansDataListener)
    }

    private fun toMall() {
        // Closes every activity registered with APPManager before opening DLMainActivity; the
        // finish() after it ends this one as well.
        APPManager.instance!!.finishAllActivity()
        startActivity(Intent(this, DLMainActivity::class.java))
        finish()
    }


    /**
     * A nested, not inner, class, so it reaches the activity's private fields only through the
     * reference given at construction.
     */
    private class FansDataListener(private val activity : DLFansActivity) : onResponseListener<String> {

        override fun onSuccess(result: String?) {
            DLog.d(TAG, result)

            val json = JSONObject.fromObject(result)

            if (json != null) {
                // The outer "list" object carries the page metadata such as hasNextPage, and its
                // inner "list" array carries the fans.
                val jarray = json.getJSONObject("list").getJSONArray("list")
                // All field and view changes run inside runOnUiThread, the same thread that sets
                // the flags and where the adapter reads mFansList.
                activity.runOnUiThread(Runnable {
                    activity.mFansNum = json.getInt("suggests")
                    // Amounts arrive as strings and go into BigDecimal so their decimal digits
                    // stay exact; the text shown is passed through NumberFormat.removeSingStart
                    // and prefixed with ¥.
                    activity.mFansIncome = BigDecimal(json.getString("commission"))
                    activity.mIncomeMonth = BigDecimal(json.getString("monthTurnover"))
                    activity.mHasNextPage = json.getJSONObject("list").getBoolean("hasNextPage")

                    activity.findViewById<TextView>(R.id.txt_fans_num).text = activity.mFansNum.toString()
                    activity.findViewById<TextView>(R.id.txt_fans_income).text = "¥" + NumberFormat.removeSingStart(activity.mFansIncome.toString())
                    activity.findViewById<TextView>(R.id.txt_income_month).text = "¥" + NumberFormat.removeSingStart(activity.mIncomeMonth.toString())

                    // A refresh replaces the list; a load-more keeps it and appends the new page.
                    if (activity.mIsRefresh) {
                        activity.mFansList.clear()
                    }

                    if (jarray.size > 0) {
                        activity.findViewById<LinearLayout>(R.id.view_fans_empty).visibility = View.GONE

                        for (itemObj in jarray) {
                            val fans = Gson().fromJson<DLFans>(itemObj.toString(), DLFans::class.java)
                            activity.mFansList.add(fans)
                        }
                        activity.mFansAdapter!!.notifyDataSetChanged()
                    } else {
                        // An empty page shows the empty view only when nothing is loaded at all;
                        // after earlier pages the list stays as it is.
                        if (activity.mFansList.size == 0) {
                            activity.findViewById<LinearLayout>(R.id.view_fans_empty).visibility = View.VISIBLE
                        }
                    }

                    endLoading()
                })

            }
        }

        override fun onError(errCode: Int, error: String?) {
            // Errors are only logged, with no toast; the indicators still stop so the list can be
            // pulled again.
            DLog.e(TAG, error)
            activity.runOnUiThread(Runnable { endLoading() })
        }

        override fun onWarning(result: String?) {
            // Hands the message to the base class's backToLogin with false; result must be
            // non-null here or the !! throws.
            activity.backToLogin(activity, false, result!!)
        }

        override fun onFail(result: String?) {
            activity.runOnUiThread(Runnable {
                // Shows the server's message as a toast, then stops the indicators.
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show()
                endLoading()
            })
        }

        /**
         * Each flag is reset and its indicator stopped once its request is answered, failed ones
         * too.
         */
        private fun endLoading() {
            // Each flag is checked on its own, since a refresh and a load-more can both be pending
            // and any single answer ends both.
            if (activity.mIsLoadMore) {
                activity.mIsLoadMore = false
                activity.findViewById<XRecyclerView>(R.id.rcv_fans).loadMoreComplete()
            }

            if (activity.mIsRefresh) {
                activity.mIsRefresh = false
                activity.findViewById<XRecyclerView>(R.id.rcv_fans).refreshComplete()
            }
        }


    }

}
