package com.lanrilor.developer.doulongwan.model

import java.math.BigDecimal

/**
 * Only amount is mutable; format_ids and integral are nullable and need checking before use.
 */
data class DLCartMode(
    var amount: Int,
    val category_id: Int,//种类id
    val descriptions: String,//说明
    val price: BigDecimal,//单价
    val format_ids: List<FormatIds>?,//规格列表
    val goods_id: Int,//商品id
    val id: Int,
    val remark: String,
    val image1: String,//图片
    val info: String,//描述
    val integral: BigDecimal?,//积分
    val status: Int,//状态
    val type: Int//类型
)
