package com.lanrilor.developer.doulongwan.model

/**
 * 请求参数键值对
 */
class RequestMap(val key: String, val value: Any?)
