/*
 * Shows cart entries in a RecyclerView and marks each row selected when its position is in
 * mSelectedItem. Each row displays amount, price, description, integral, image and the joined
 * format values. The adapter does not change quantities itself: the add, remove and number taps
 * pass the row position to the OnNumberChangedListener given to setOnNumberChangedListener. Until
 * a listener is set, those taps do nothing.
 */
package com.lanrilor.developer.doulongwan.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.model.DLCartMode
import com.lanrilor.developer.doulongwan.utils.common.ButtonUtils

import java.util.ArrayList

/**
 * mSelectedItem holds row positions, not entries, so its values only mean something while they
 * match indices in mDataList.
 */
class RecyclerViewCartAdapter(private var c: Context, private var mDataList: ArrayList<DLCartMode>, private var mSelectedItem: ArrayList<Int>) : RecyclerView.Adapter<RecyclerViewCartAdapter.CusViewHolder>() {

    /**
     * Stays null until setOnNumberChangedListener is called. Every click handler checks it before
     * calling.
     */
    private var mOnNumberChangedListener: OnNumberChangedListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CusViewHolder {
        val v = LayoutInflater.from(c).inflate(R.layout.item_cart, parent, false)
        return CusViewHolder(v)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: CusViewHolder, position: Int) {
        if (mDataList == null || mDataList.size == 0) {
            return
        }
        val mode = mDataList[position]
        // The row's selection icon depends only on whether its position is in mSelectedItem, so
        // rebinding after a change to that list updates the icon.
        if (mSelectedItem.contains(position)) {
            holder.icon_sel.setImageDrawable(ContextCompat.getDrawable(c, R.drawable.img_choose_sel))
        } else {
            holder.icon_sel.setImageDrawable(ContextCompat.getDrawable(c, R.drawable.img_choose_normal))
        }
        holder.num.text = mode.amount.toString()
        holder.price.text = "¥ " + mode.price.toString()
        holder.name.text = mode.descriptions
        holder.integral.text = mode.integral.toString()
        holder.img.setImageURI(mode.image1)
        // Joins the format values with "; " and no trailing separator. For example, values Red and
        // XL give "Red; XL". A null or empty format_ids leaves the text empty.
        var s = ""
        if (mode.format_ids != null && mode.format_ids!!.size > 0) {
            for (index in 0..(mode.format_ids!!.size - 1)) {
                val model = mode.format_ids!![index]
                if (index == mode.format_ids!!.size - 1) {
                    s += model.value
                } else {
                    s += model.value + "; "
                }
            }
        }
        holder.formats.text = s
        holder.btn_goods_remove.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A tap that ButtonUtils.isFastClick(180) flags is dropped, so rapid repeats are
                // not forwarded.
                if (!ButtonUtils.isFastClick(180)) {
                    if (mOnNumberChangedListener != null) {
                        // false marks the remove button. The position is the one captured when
                        // this row was bound.
                        mOnNumberChangedListener!!.onNumberChanged(false, position)
                    }
                }
            }
        })
        // true marks the add button and uses the same throttle as remove.
        holder.btn_goods_add.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (!ButtonUtils.isFastClick(180)) {
                    if (mOnNumberChangedListener != null) {
                        mOnNumberChangedListener!!.onNumberChanged(true, position)
                    }
                }
            }
        })
        // Unlike the add and remove buttons, a tap on the number is forwarded without the
        // fast-click check.
        holder.num.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (mOnNumberChangedListener != null) {
                    mOnNumberChangedListener!!.onNumberClick(position)
                }
            }
        })
    }

    /**
     * The implementer decides what to do with the position, including any change to amount and any
     * refresh of the list.
     */
    interface OnNumberChangedListener {
        fun onNumberChanged(isAdd: Boolean, position: Int)
        fun onNumberClick(position: Int)
    }

    fun setOnNumberChangedListener(listener: OnNumberChangedListener) {
        mOnNumberChangedListener = listener
    }

    fun setSelected(position: Int) {
    }

    class CusViewHolder(selfView: View) : RecyclerView.ViewHolder(selfView) {

        var icon_sel = selfView.findViewById(R.id.img_label_sel) as ImageView
        var img = selfView.findViewById(R.id.img_goods) as SimpleDraweeView
        var name = selfView.findViewById(R.id.txt_goods_name) as TextView
        var formats = selfView.findViewById(R.id.txt_goods_formats) as TextView
        var price = selfView.findViewById(R.id.goods_price) as TextView
        var num = selfView.findViewById(R.id.txt_goods_num) as TextView
        var btn_goods_remove = selfView.findViewById(R.id.btn_goods_remove) as ImageView
        var btn_goods_add = selfView.findViewById(R.id.btn_goods_add) as ImageView
        var integral = selfView.findViewById(R.id.txt_goods_integral) as TextView
    }
}
