/*
 * Backs a dropdown of previously used accounts, with one row per HistoryAccount showing its login
 * name and a clear button. The caller supplies the list and two optional listeners. Tapping a row
 * reports its position to the click listener, and tapping the clear button reports the position to
 * the remove listener. The adapter keeps the caller's list reference rather than a copy of its
 * own, so changes the caller makes appear after notifyDataSetChanged.
 */
package com.lanrilor.developer.doulongwan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.model.HistoryAccount

import java.util.ArrayList

class AccountSpinnerAdapter : BaseAdapter {
    private val mDataList: ArrayList<HistoryAccount>
    private val c: Context
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemRemoveListener: OnItemRemoveListener? = null

    constructor(c: Context, mDataList: ArrayList<HistoryAccount>, onItemClickListener: OnItemClickListener?, onItemRemoveListener: OnItemRemoveListener?) : super() {
        this.c = c
        this.mDataList = mDataList
        this.onItemClickListener = onItemClickListener
        this.onItemRemoveListener = onItemRemoveListener
    }

    /**
     * Looks up the row's name and clear views once and stores itself as the view's tag.
     */
    class AccountHolder(v: View) {
        var name: TextView? = null
        var btn_clear: ImageView? = null

        init {
            name = v.findViewById(R.id.txt_account_name)
            btn_clear = v.findViewById(R.id.btn_clear)
            v.tag = this
        }
    }

    override fun getItem(position: Int): Any {
        return mDataList.get(position)
    }

    override fun getCount(): Int {
        return mDataList.size
    }

    /**
     * Ids are the positions themselves, so an item's id changes when earlier items are removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View? {
        // The row view is always inflated anew; the recycled view is not reused
        var cusView: View? = null
        var holder: AccountHolder? = null
        if (cusView == null) {
            cusView = LayoutInflater.from(c).inflate(R.layout.item_his_account, null)
            holder = AccountHolder(cusView)
        }
        holder!!.name!!.text = mDataList[position].loginName
        // The remove listener gets the position captured when the row was built; the adapter never
        // removes the item itself.
        holder.btn_clear!!.setOnClickListener {
            if (onItemRemoveListener != null) {
                onItemRemoveListener!!.onItemRemove(position)
            }
        }

        // With no click listener, the row gets no click handler at all.
        if (onItemClickListener != null) {
            cusView!!.setOnClickListener {  onItemClickListener!!.onItemClick(position, cusView!!) }
        }
        return cusView!!
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, view: View)
    }

    interface OnItemRemoveListener {
        fun onItemRemove(position: Int)
    }
}
