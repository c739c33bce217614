/*
 * Holds the constants used to read server replies: the JSON keys for the status and result fields,
 * the status values as strings, a display message for an unreachable server, and integer message
 * codes grouped by operation. In the login-style groups the failure code is the success code
 * negated and a warning is success plus one, for example 32, -32 and 33.
 */
package com.lanrilor.developer.doulongwan.config

class DLResponseCodes {

    companion object {

        /**
         * Field names looked up in a reply object; the status field holds one of the string codes
         * below, not a number.
         */
        val KEY_STATUS = "status"
        val KEY_RESULT = "result"

        /**
         * Kept as strings, so a status must be compared as text: "1" matches but the number 1 does
         * not.
         */
        val RESP_SUCCESS = "1"
        val RESP_FAIL ="0"
        val RESP_WARNING = "2"
        val RESP_AUTHOIZATION_FAIL = "3"

        val RESP_MSG_OBJ_SERVER_ERR = "服务器未响应！"
        val RESP_MSG_SERVER_OTHER = -1024
        val RESP_MSG_SERVER_ERR_CONNECT = -1028
        val RESP_MSG_SERVER_ERR = 0
        val RESP_MSG_FAIL = 1
        val RESP_MSG_SUCCESS = 2


        val RESP_MSG_PRE_LOGIN_SUCCESS = 16
        val RESP_MSG_PRE_LOGIN_FAIL = -16

        val RESP_MSG_LOGIN_SUCCESS = 32
        val RESP_MSG_LOGIN_FAIL = -32
        val RESP_MSG_LOGIN_WARRING = 33

        val RESP_MSG_REGISTER_SUCCESS = 48
        val RESP_MSG_REGISTER_FAIL = -48
        val RESP_MSG_REGISTER_WARRING = 49

        val RESP_MSG_LOGOUT_SUCCESS = 64
        val RESP_MSG_LOGOUT_FAIL = -64

        /**
         * Unlike the groups above, every bank-card code is negative, running from -80 to -85.
         */
        val RESP_MSG_BANK_CARD_OK = -80
        val RESP_MSG_BANK_CARD_NOTHING = -81
        val RESP_MSG_BANK_CARD_BIND_OK = -82
        val RESP_MSG_BANK_CARD_BIND_FAIL = -83
        val RESP_MSG_BANK_CARD_INFO_OK = -84
        val RESP_MSG_BANK_CARD_INFO_FAIL = -85

        val MSG_TAG_DONE_ADVERTISEMENT = 96
    }
}
