/*
 * Holds the app's shared constants in one companion object: server endpoint URLs, the preference
 * storage name, string keys, user-facing tip texts and two user type codes. Every URL is built by
 * string concatenation from HOST, through the three bases HOST_SERVER, HOST_SERVER_PY and
 * HOST_WEBVIEW. These values are computed once, when the companion object is initialized. The
 * dl.host property must therefore be set before DLConfig is first accessed, and later changes to
 * it have no effect. All members are vals except the KEY_ENCRYPT_* entries, which are vars and can
 * be reassigned at runtime by any code.
 */
package com.lanrilor.developer.doulongwan.config

class DLConfig {
    companion object{
        // 系统属性 dl.host 可指向其他服务器
        val HOST = System.getProperty("dl.host", "https://www.mall.example")
        val HOST_SERVER = "$HOST/MallServer"
        val HOST_SERVER_PY = "$HOST/MallInfo"
        val HOST_WEBVIEW = "$HOST/mallweb"

        val CY_PREFERENCE_DB_NAME = "com.example.developer.MALL"

        /**
         * Each endpoint below is tied to one base, either HOST_SERVER or HOST_SERVER_PY. Moving an
         * endpoint to the other server means changing its base constant, not only its path.
         */
        val URL_USER_LOGIN_PRE = HOST_SERVER + "/user/loginPre"
        val URL_USER_LOGIN = HOST_SERVER + "/user/loginUser"
        val URL_USER_LOGOUT = HOST_SERVER + "/user/logout"
        val URL_USER_REGISTER = HOST_SERVER + "/user/registerApp"
        val URL_USER_OVERAGE = HOST_SERVER + "/userAccount/overage"
        val URL_USER_IDENTIFY_CODE = HOST_SERVER + "/user/getIdentifyCode"
        val URL_USER_IDENTIFY_CODE_VERIFY = HOST_SERVER + "/user/resetPassword"
        val URL_USER_RESET_PWD = HOST_SERVER + "/user/resetPwd"
        val URL_USER_CHANGE_PWD = HOST_SERVER + "/user/changePwd"
        val URL_USER_CHANGE_PWD_PAY = HOST_SERVER + "/user/changePwdPay"
        val URL_USER_INFO = HOST_SERVER + "/user"
        val URL_USER_LIST = HOST_SERVER + "/user/getUserList"
        val URL_USER_FANS = HOST_SERVER + "/user/myFans"
        val URL_USER_COMMISSION_DETAIL = HOST_SERVER + "/commission"
        val URL_USER_RENAME_NICKNAME = HOST_SERVER + "/user/myInfo"
        val URL_CART_LIST = HOST_SERVER_PY + "/getorderinfo/GetShoppingCartinfo"
        /**
         * This URL ends with a slash, like URL_CART_DELETE and URL_CART_CHANGE_AMOUNT. A value
         * appended directly becomes the last path segment, as in ".../cartHandler/delete/" + "42".
         */
        val URL_USER_COMM_GOODS_DETAIL = HOST_SERVER_PY + "/getDetailsInfo/commission/"
        val URL_CART_DELETE = HOST_SERVER_PY + "/cartHandler/delete/"
        val URL_GOODS_SPEC_TYPE_LIST = HOST_SERVER_PY + "/getlistinfo/GetCategoryList"
        val URL_GOODS_BANNER_LIST = HOST_SERVER + "/banner/query"
        val URL_CART_CHANGE_AMOUNT = HOST_SERVER_PY + "/cartHandler/update/"
        val URL_WALLET_DAY_DATA = HOST_SERVER + "/BillsDay/homePageOfWallet"
        val URL_WALLET_BILLS_DAY = HOST_SERVER + "/BillsDay"
        val URL_WITHDRAW = HOST_SERVER + "/withdraw/withdraw_create"
        val URL_WITHDRAW_RECORD = HOST_SERVER + "/withdraw/withdrawOfUser"
        val URL_BANK_MYCARDS = HOST_SERVER + "/bank/myCards"
        val URL_BANK_CARD_INFO = HOST_SERVER + "/bank/cardInfo"
        val URL_BANK_CARD_BIND = HOST_SERVER + "/bank/bindCard"
        val URL_BANK_CARD_UNBIND = HOST_SERVER + "/bank/unbindCard"
        val URL_NOTIFY_GET = HOST_SERVER+ "/notice"

        val URL_WEB_ADVERTISEMENT = HOST_WEBVIEW + "/others/advertisement"
        val URL_WEB_HOME_GOODS_WHOLESALE = HOST_WEBVIEW + "/wholesale"
        val URL_WEB_HOME_GOODS_RETAIL = HOST_WEBVIEW + "/retail"
        val URL_WEB_HOME_GOODS_DONATE = HOST_WEBVIEW + "/others/project"
        val URL_WEB_HOME_GOODS_VOTE = HOST_WEBVIEW + "/others/vote"
        val URL_WEB_HOME_GOODS_SPECIAL = HOST_WEBVIEW + "/specialsale"
        val URL_WEB_ORDER_ALL = HOST_WEBVIEW + "/order/all"
        val URL_WEB_ORDER_UNPAY = HOST_WEBVIEW + "/order/unPaid"
        val URL_WEB_ORDER_UNRECEIVE = HOST_WEBVIEW + "/order/unreceived"
        val URL_WEB_USER_ADDRESS = HOST_WEBVIEW + "/user/address"
        /**
         * This URL ends in "?cart=", so whatever is appended becomes the value of that query
         * parameter. No encoding is applied here.
         */
        val URL_WEB_CART_ORDER_CREATE = HOST_WEBVIEW + "/product/order-confirm?cart="
        val URL_WEB_USER_BILL = HOST_WEBVIEW + "/user/bill"
        val URL_WEB_USER_QUOTA = HOST_WEBVIEW + "/user/quota"
        val URL_WEB_USER_INTEGRAL = HOST_WEBVIEW + "/user/integral"
        /**
         * The trailing slash lets a code appended directly form the final path segment.
         */
        val URL_WEB_USER_INVITE_REGISTER = HOST_WEBVIEW + "/others/invite-register/"

        /**
         * These type codes are strings, so they must be compared with string equality, not against
         * integers.
         */
        val USER_TYPE_WATER = "15"
        val USER_TYPE_WATER_PHONE = "16"

        val USER_INFO = "userInfo"
        val KEY_USER_NAME = "name"
        val KEY_USER_ICON_URL = "iconUrl"
        val KEY_USER_LOGIN_NAME = "loginName"
        val KEY_USER_PASSWORD = "password"
        val KEY_USER_PHONE = "phone"
        val KEY_USER_NICKNAME = "nickName"
        val KEY_USER_GENDER = "gender"
        val KEY_USER_IDCARD = "idcard"
        val KEY_USER_ID = "id"
        val KEY_USER_TYPE = "userType"
        /**
         * KEY_TYPE ("type") and KEY_USER_TYPE ("userType") are separate keys, so reading one does
         * not return a value stored under the other.
         */
        val KEY_TYPE = "type"
        val KEY_USER_LEVEL = "level"
        val KEY_ACCESS_TOKEN = "accessToken"
        val KEY_USER_COMPANY = "company"
        val KEY_USER_HISTORY_ACCOUNT = "historyAccount"
        val KEY_USER_SUGGESTS = "suggests"
        val KEY_USER_LEVELNAME = "levelName"
        val KEY_USER_INVITECODE = "invitationCode"
        val KEY_USER_COMMISSION = "commission"
        val KEY_USER_QUOTA = "quota"
        val KEY_USER_TURNOVER = "turnover"
        val KEY_USER_BLOCK_ADDRESS = "blockAddress"
        val KEY_USER_GOODS_NUM = "goodsNum"
        val KEY_USER_INTEGRAL = "integral"
        val KEY_USER_OVERAGE = "overage"

        val TIPS_NAME_EMPTY = "用户名不能为空！"
        val TIPS_PHONE_EMPTY = "电话号码不能为空！"
        val TIPS_PWD_EMPTY = "密码不能为空！"
        val TIPS_PWD_CHECK_EMPTY = "确认密码不能为空！"
        val TIPS_PWD_NOT_SAME = "两次密码不一致！"
        val TIPS_GENDER_EMPTY = "性别未选择！"

        val RESP_USER_REGISTER_SUCCESS = "注册成功！"
        /**
         * Unlike its success sibling, this text ends with a comma instead of an exclamation mark,
         * so it reads as a prefix to which further text can be joined.
         */
        val RESP_USER_REGISTER_FAIL = "注册失败，"

        /**
         * These are vars on a shared companion object. A reassignment anywhere is seen by every
         * later reader for the rest of the process.
         */
        var KEY_ENCRYPT_RSA ="rsa"
        var KEY_ENCRYPT_RSA1 ="rsa1"
        var KEY_ENCRYPT_RSA2 ="rsa2"
        var KEY_ENCRYPT_RSA3 ="rsa3"
        var KEY_ENCRYPT_TIMESTAMP ="timestamp"
        var KEY_ENCRYPT_KEY ="kek"
        var KEY_ENCRYPT_TEK ="tek"
        var KEY_ENCRYPT_NCO_TOKEN ="ncoToken"

        /**
         * These names are plain strings. KEY_STATUS, KEY_RESULT and KEY_LIST are generic and not
         * tied to any one endpoint above.
         */
        val KEY_BANKCARD = "bankcard"
        val KEY_BANKCARD_PNAME = "pName"
        val KEY_BANKCARD_CHILD = "bankChild"
        val KEY_STATUS = "status"
        val KEY_RESULT = "result"
        val KEY_LIST = "list"

        val TOAST_NO_DATA = "暂无数据，请稍后再试！"
    }
}
