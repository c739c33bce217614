/*
 * Shows a list of DLFans records in a RecyclerView, one item_fans row per record.
 * onCreateViewHolder inflates a row and FansViewHolder finds its views once, then onBindViewHolder
 * fills them from the record at that position. The adapter keeps the list it was given as its own
 * field, so the item count follows that list's size.
 */
package com.lanrilor.developer.doulongwan.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.model.DLFans
import com.lanrilor.developer.doulongwan.utils.common.DateUtil
import com.lanrilor.developer.doulongwan.utils.common.NumberFormat

import java.util.ArrayList

class DLFansAdapter(private var c: Context, private var mDataList: ArrayList<DLFans>) : RecyclerView.Adapter<DLFansAdapter.FansViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DLFansAdapter.FansViewHolder {
        // Passing attachToRoot false uses the parent only for layout parameters, because
        // RecyclerView attaches the row itself.
        var v = LayoutInflater.from(c).inflate(R.layout.item_fans, parent, false)
        return FansViewHolder(v)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: DLFansAdapter.FansViewHolder, position: Int) {
        val model = mDataList[position]
        holder.icon.setImageURI(model.iconurl)
        holder.name.text = model.nickName
        holder.id.text = model.id
        holder.phone.text = model.phone
        // A null commission is shown as "¥ 0.0" and is never passed to
        // NumberFormat.removeSingStart.
        if (model.totalCommission == null) {
            holder.money.text = "¥ " + "0.0"
        } else {
            holder.money.text = "¥ " + NumberFormat.removeSingStart(model.totalCommission)
        }
        // createtime is turned into display text by DateUtil.TimeStampToDate.
        holder.time.text = DateUtil.TimeStampToDate(model.createtime)
    }

    /**
     * Each view is looked up once per holder, so recycled rows are rebound without searching the
     * layout again.
     */
    class FansViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var icon = v.findViewById(R.id.img_fans_icon) as SimpleDraweeView
        var name = v.findViewById(R.id.txt_fans_name) as TextView
        var id = v.findViewById(R.id.txt_fans_id) as TextView
        var phone = v.findViewById(R.id.txt_fans_phone) as TextView
        var moneySign = v.findViewById(R.id.txt_label_add) as TextView
        var money = v.findViewById(R.id.txt_fans_money) as TextView
        var time = v.findViewById(R.id.txt_fans_createtime) as TextView
    }
}
