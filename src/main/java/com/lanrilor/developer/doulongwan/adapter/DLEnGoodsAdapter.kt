/*
 * Binds entrusted goods to RecyclerView rows that show the image, description, creation time and
 * original price, plus deal figures and a pickup button depending on status. onBindViewHolder
 * first resets the optional sections to their default visibility and then adjusts them for
 * statuses 0 to 3. For any other status, the status, deal price and count texts keep whatever the
 * recycled row last showed. setIndex changes mCurIndex, which is read only for status 2 rows and
 * affects only rows bound after the call.
 */
package com.lanrilor.developer.doulongwan.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.model.DLEntrustGoods
import com.lanrilor.developer.doulongwan.utils.common.DateUtil
import com.lanrilor.developer.doulongwan.utils.common.NumberFormat

import java.util.ArrayList

/**
 * Each row's visible parts depend on the item's status and, for status 2, on whether mCurIndex
 * is 3.
 */
class DLEnGoodsAdapter : RecyclerView.Adapter<DLEnGoodsAdapter.EnGoodsViewHolder> {
    private val c: Context
    private val mDataList: ArrayList<DLEntrustGoods>
    /**
     * Tab index supplied by the caller; only the value 3 is checked.
     */
    private var mCurIndex: Int = 0

    constructor(c: Context, mDataList: ArrayList<DLEntrustGoods>, mCurIndex: Int) : super() {
        this.c = c
        this.mDataList = mDataList
        this.mCurIndex = mCurIndex
    }

    /**
     * Finds every row view once, when the holder is created, so that binding only sets values.
     */
    class EnGoodsViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var img: SimpleDraweeView
        var goodsName: TextView
        var time: TextView
        var price_cost: TextView
        var price_deal: TextView
        var label_en_deal: TextView
        var num: TextView
        var view_deal_num: LinearLayout
        var view_entrust: LinearLayout
        var txt_en_num: TextView
        var view_amount_deal: LinearLayout
        var money: TextView
        var status: TextView
        var btn_pickup: Button

        init {
            img = v.findViewById(R.id.img_goods)
            goodsName = v.findViewById(R.id.txt_goods_name)
            time = v.findViewById(R.id.txt_createtime)
            price_cost = v.findViewById(R.id.txt_en_cost)
            price_deal = v.findViewById(R.id.txt_en_deal)
            view_deal_num = v.findViewById(R.id.view_deal_num)
            label_en_deal = v.findViewById(R.id.label_en_deal)
            num = v.findViewById(R.id.txt_en_num_deal)
            money = v.findViewById(R.id.txt_en_money_deal)
            status = v.findViewById(R.id.txt_en_status)
            view_amount_deal = v.findViewById(R.id.view_amount_deal)
            btn_pickup = v.findViewById(R.id.btn_pickup)
            view_entrust = v.findViewById(R.id.view_entrust)
            txt_en_num = v.findViewById(R.id.txt_en_num)
        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EnGoodsViewHolder {
        // Inflating with the parent and false gives the row the RecyclerView's layout params
        // without attaching it.
        val view = LayoutInflater.from(c).inflate(R.layout.item_entrust_goods, parent, false)
        return EnGoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: EnGoodsViewHolder, position: Int) {
        val bean = mDataList[position]
        // The Fresco view takes the image string as a URI and loads it.
        holder.img.setImageURI(bean.image1)
        holder.goodsName.text = bean.descriptions
        holder.time.text = DateUtil.stampToDate(bean.createtime)
        // Original price with two decimals; status 3 later overwrites this with the unformatted
        // value.
        holder.price_cost.text =
                NumberFormat.keepTwoSmallNumber(bean.old_price.toString())
        // Reset on every bind, because rows are recycled and an earlier bind may have hidden these
        // sections.
        holder.view_deal_num.visibility = View.VISIBLE
        holder.view_amount_deal.visibility = View.VISIBLE
        holder.btn_pickup.visibility = View.VISIBLE
        holder.view_entrust.visibility = View.GONE
        // Status 0, awaiting sale: only the total entrusted amount is shown, under the
        // entrusted-quantity label, and the pickup button stays visible.
        if (bean.status == 0) {
            holder.view_deal_num.visibility = View.GONE
            holder.view_amount_deal.visibility = View.GONE
            holder.status.text = "待出售"
            holder.price_deal.text = bean.total_amount.toString()
            holder.label_en_deal.text = "委托数量"
        } else if (bean.status == 1) {
            holder.view_amount_deal.visibility = View.GONE
            holder.btn_pickup.visibility = View.GONE
            holder.status.text = "出售中"
            holder.price_deal.text = bean.total_amount.toString()
            holder.label_en_deal.text = "委托数量"
            holder.num.text = bean.amount_sell.toString()
        } else if (bean.status == 2) {
            holder.btn_pickup.visibility = View.GONE
            holder.status.text = "已完成"
            holder.price_deal.text =
                    NumberFormat.keepTwoSmallNumber(bean.price.toString())
            holder.label_en_deal.text = "成交价"
            holder.num.text = bean.amount_sell.toString()
            holder.money.text = NumberFormat.keepTwoSmallNumber(bean.total_money.toString())
            // On any other tab the entrust row stays hidden from the reset above, so its count
            // text is not set.
            if (mCurIndex == 3) {
                holder.view_entrust.visibility = View.VISIBLE
                holder.txt_en_num.text = bean.total_amount.toString()
            }
        } else if (bean.status == 3) {
            // Status 3 shows the entrust row with its price, count and money texts on every tab,
            // so a recycled row keeps none of the texts of the item bound before.
            holder.btn_pickup.visibility = View.GONE
            holder.view_entrust.visibility = View.VISIBLE
            holder.status.text = "已结束"
            holder.label_en_deal.text = "成交价"
            holder.txt_en_num.text = bean.total_amount.toString()
            holder.price_cost.text = bean.old_price.toString()
            holder.num.text = bean.amount_sell.toString()
            // A null price shows the text for "none" instead of the string null that toString
            // would give.
            if (bean.price == null) {
                holder.price_deal.text = "无"
            } else {
                holder.price_deal.text = bean.price.toString()
            }
            holder.money.text =  bean.total_money.toString()
        }

    }

    /**
     * Does not notify the adapter, so rows that are already bound keep their layout until they are
     * rebound.
     */
    fun setIndex(index: Int) {
        mCurIndex = index
    }

}
