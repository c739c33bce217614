/*
 * Holds one immutable record with BigDecimal balances, Long timestamps and a non-null remark of
 * any type.
 */
package com.lanrilor.developer.doulongwan.model

import java.math.BigDecimal

data class DLCommission(
    val clevel: Int,
    val createtime: Long,
    val id: Int,
    val overage: BigDecimal,
    val overageFrozen: BigDecimal,
    val remark: Any,
    val status: Int,
    val updatetime: Long,
    val userId: Int,
    val withdraw: BigDecimal
)
