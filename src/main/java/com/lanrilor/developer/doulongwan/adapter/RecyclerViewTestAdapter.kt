/*
 * Shows a list of strings, one item_cart_test row per string, and sets only each row's text. The
 * holder also looks up img, but this adapter never assigns it.
 */
package com.lanrilor.developer.doulongwan.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lanrilor.developer.doulongwan.R

import java.util.ArrayList

class RecyclerViewTestAdapter(private var c: Context, private var mDataList: ArrayList<String>) : RecyclerView.Adapter<RecyclerViewTestAdapter.CusViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CusViewHolder {
        val v = LayoutInflater.from(c).inflate(R.layout.item_cart_test, parent, false)
        return CusViewHolder(v)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: CusViewHolder, position: Int) {
        // The string at this position becomes the row text, and nothing else in the row is
        // changed.
        val s = mDataList[position]
        holder.txt.text = s
    }

    class CusViewHolder(selfView: View) : RecyclerView.ViewHolder(selfView) {
        var img = selfView.findViewById(R.id.img_cart_goods) as ImageView
        var txt = selfView.findViewById(R.id.txt_test) as TextView
    }
}
