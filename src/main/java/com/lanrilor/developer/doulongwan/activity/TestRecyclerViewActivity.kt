/*
 * Shows 20 text rows in a RecyclerView built in code, with no layout file: the list is laid out
 * vertically by WrapContentLinearLayoutManager and becomes the content view itself, so it is the
 * first child of the content frame.
 */
package com.lanrilor.developer.doulongwan.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.lanrilor.developer.doulongwan.adapter.RecyclerViewTestAdapter
import com.lanrilor.developer.doulongwan.base.DLBaseActivity
import com.lanrilor.developer.doulongwan.manager.WrapContentLinearLayoutManager

/**
 * 列表测试页：以 item_cart_test 行显示一组文本
 */
class TestRecyclerViewActivity : DLBaseActivity() {
    companion object {
        val TAG = "TestRecyclerViewActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rcv = RecyclerView(this)
        rcv.layoutManager = WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The range 1..20 includes both ends, giving labels item 1 to item 20.
        rcv.adapter = RecyclerViewTestAdapter(this, ArrayList((1..20).map { "item $it" }))
        setContentView(rcv)
    }
}
