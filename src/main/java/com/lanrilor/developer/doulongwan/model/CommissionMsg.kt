/*
 * Bundles commission entries with counts and money; only the today fields can be reassigned.
 */
package com.lanrilor.developer.doulongwan.model

import java.math.BigDecimal

data class CommissionMsg(val commission_msg: List<DLEntrustGoods>, val count1: Int, val count2: Int, val money: BigDecimal, var today_money: BigDecimal, var today_num: Int)
