/*
 * String constants kept in a companion object, so callers read them as
 * DLRequestCodes.REQ_KEY_PHONE without an instance. Most are key names with a REQ_KEY_ prefix;
 * KEY_USER_ID has no REQ_ prefix.
 */
package com.lanrilor.developer.doulongwan.config

class DLRequestCodes {
    companion object {

    val REQ_KEY_PHONE = "phone"
    val REQ_KEY_IDCARD = "idcard"
    val REQ_KEY_PASSWORD = "pwd"
    val REQ_KEY_PASSWORD2 = "password"
    val REQ_KEY_IDENTIFY_CODE = "identifyCode"
    val REQ_KEY_INVITE_CODE = "invitationCode"
    val REQ_KEY_REQUIRED = "required"
    val REQ_KEY_PASSWORD_OLD = "oldPassword"
    val REQ_KEY_PASSWORD_NEW = "newPassword"
    val REQ_KEY_NAME = "name"
    val REQ_KEY_AUTO_LOGIN = "isAutoLogin"
    val REQ_KEY_MOBILE = "isMobile"
    val REQ_KEY_DEVICE_MODEL = "deviceModel"
    val REQ_KEY_DEVICE_TYPE = "deviceType"
    val REQ_KEY_CONFIRM = "confirm"
    val REQ_KEY_AUTHORIZATION = "Authorization"
    val KEY_USER_ID = "user_id"
    val REQ_KEY_TIME_START= "timeStart"
    val REQ_KEY_TIME_END= "timeEnd"
    val REQ_KEY_TYPE= "type"
    val REQ_KEY_PAGE= "page"
    val REQ_KEY_PAGE_COUNT= "count"
    val REQ_KEY_PAGE_NUM= "pageNum"
    val REQ_KEY_PAGE_SIZE= "pageSize"
    val REQ_KEY_BAR_UUID= "baruuid"
    /**
     * The REQ_VAL_ entries are fixed values rather than key names, such as "day" or "totalMonth".
     */
    val REQ_VAL_DAY= "day"
    val REQ_VAL_MONTH= "month"
    val REQ_VAL_TOTAL= "total"
    val REQ_VAL_MONTH_TOTAL= "totalMonth"
    val REQ_KEY_CASH= "cash"
    val REQ_KEY_BANKCARD= "bankcard"

    }
}
