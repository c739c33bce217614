/*
 * Immutable user record in which only accessToken, bankcard, idcard, name, goodsNum and
 * invitationCode may be null, while commission, overage, quota and turnover are kept as Strings
 * rather than numbers.
 */
package com.lanrilor.developer.doulongwan.model

/**
 * Generated equality compares every property, including the untyped result field.
 */
data class DLUserInfo(
        val accessToken: String?,
        val bankcard: String?,
        val blockAddress: String,
        val commission: String,
        val iconUrl: String,
        val id: Int,
        val idcard: String?,
        val integral: String,
        val level: String,
        val levelName: String,
        val loginName: String,
        val name: String?,
        val nickName: String,
        val overage: String,
        val phone: String,
        val quota: String,
        val result: Any,
        val status: Int,
        val suggests: Int,
        val turnover: String,
        val userType: String,
        val goodsNum: String?,
        val invitationCode: String?
        )
