/*
 * Holds one immutable record of two Int fields and two non-null Strings.
 */
package com.lanrilor.developer.doulongwan.model

data class DLGoodsType(
    val id: Int,
    val name: String,
    val parent_id: Int,
    val remark: String
)
