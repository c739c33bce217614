/*
 * Holds one immutable record: prices and totals as BigDecimal, counts as Int, times as String;
 * only remark may be null.
 */
package com.lanrilor.developer.doulongwan.model

import java.math.BigDecimal

data class DLEntrustGoods(
    val amount_sell: Int,
    val createtime: String,
    val descriptions: String,
    val image1: String,
    val old_price: BigDecimal,
    val price: BigDecimal,
    val remark: String?,
    val status: Int,
    val total_amount: Int,
    val total_money: BigDecimal,
    val updatetime: String
)
