/*
 * Shows either the shopping points record or the group coupon record, chosen by an Int extra under
 * KEY_RECORD_TYPE. After registering with APPManager, initView wires the back button, hides the
 * title image and labels the right title text as the rules. It then reads the type, and setTitles
 * picks the heading from it.
 */
package com.lanrilor.developer.doulongwan.activity

import android.os.Bundle
import android.view.View
import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.base.DLBaseActivity
import com.lanrilor.developer.doulongwan.manager.APPManager
import kotlinx.android.synthetic.main.activity_record_list.*

/**
 * 积分、团券记录
 */
class DLRecordListActivity: DLBaseActivity() {

    companion object {
        val KEY_RECORD_TYPE = "recordType"
        val TYPE_INTEGRAL = 1
        val TYPE_QUOTA = 2
    }

    private var mCurType = TYPE_INTEGRAL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_list)
        APPManager.instance!!.putActivityToTask(this)
        initView()
    }

    private fun initView() {
        title_back.setOnClickListener { finish() }
        title_next_img.visibility = View.GONE
        title_next_txt.text = "规则说明"

        // If the extra is missing, the default TYPE_INTEGRAL gives the points list.
        mCurType = intent.getIntExtra(KEY_RECORD_TYPE, TYPE_INTEGRAL)
        setTitles()
    }

    // Only the two known constants set a heading. Any other value leaves the layout's default
    // title text in place.
    private fun setTitles(){
        if (mCurType == TYPE_INTEGRAL){
            title_text.text = "我的购物积分"
        }else if (mCurType == TYPE_QUOTA){
            title_text.text = "我的团券"
        }
    }
}
