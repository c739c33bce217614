/*
 * Immutable value bundling DLGoodsType entries with a separately stored length and localtime.
 */
package com.lanrilor.developer.doulongwan.model

data class DLGoodsTypeResult(
        val info_list: List<DLGoodsType>,
        val length: Int,
        val localtime: String
)
