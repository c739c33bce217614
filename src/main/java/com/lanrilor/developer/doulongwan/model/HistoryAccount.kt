package com.lanrilor.developer.doulongwan.model

/**
 * 针对登录历史记录
 */

data class HistoryAccount(var loginName : String,var name: String, var password: String, var iconUrl : String, var phone: String)
