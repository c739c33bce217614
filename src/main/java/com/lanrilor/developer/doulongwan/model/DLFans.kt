/*
 * Holds one immutable record in which every field, even totalCommission, is a non-null String.
 */
package com.lanrilor.developer.doulongwan.model

data class DLFans(
    val clevel: String,
    val createtime: String,
    val iconurl: String,
    val id: String,
    val name: String,
    val nickName: String,
    val phone: String,
    val totalCommission: String
)
