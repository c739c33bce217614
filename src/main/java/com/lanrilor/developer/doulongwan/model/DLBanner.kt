/*
 * Holds one banner's image, jump target and timestamps as read-only fields; only name is declared
 * nullable.
 */
package com.lanrilor.developer.doulongwan.model

data class DLBanner(
    val bsystem: String,
    val btype: String,
    val createrId: Any,
    val createtime: Long,
    val describe: String,
    val fileId: Any,
    val id: Int,
    val imageUrl: String,
    val jumpUrl: String,
    val name: String?,
    val remarks: Any,
    val updatetime: Long
)
