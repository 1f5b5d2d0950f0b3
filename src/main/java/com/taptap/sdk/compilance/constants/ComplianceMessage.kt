/*
 * Defines integer result codes for compliance messages, such as exit, account switch, login
 * success and age or time limits, which callers compare against incoming codes.
 */
package com.taptap.sdk.compilance.constants

/**
 * AGE_LIMIT and the deprecated AGE_RESTRICT both equal 1100, so a received 1100 cannot be told
 * apart as one or the other.
 */
object ComplianceMessage {

    /**
     * 退出游戏
     */
   const val EXITED = 1000

    /**
     * 切换账号
     */
    const val SWITCH_ACCOUNT = 1001
    const val LOGIN_SUCCESS = 500
    const val PERIOD_RESTRICT = 1030
    const val DURATION_LIMIT = 1050

    /**
     * 年龄不符合
     */
    const val AGE_LIMIT = 1100

    /**
     * 年龄不符合
     */
    @Deprecated(message = "已废弃， 请使用 AGE_LIMIT", replaceWith = ReplaceWith("ComplianceMessage.AGE_LIMIT"), level = DeprecationLevel.WARNING)
    const val AGE_RESTRICT = 1100

    /**
     * 密钥或网络错误
     */
    const val INVALID_CLIENT_OR_NETWORK_ERROR = 1200

    /**
     * 展示防沉迷子提示弹窗
     */
    const val OPEN_ALERT_TIP = 1095

    /**
     * token 已过期错误码
     */
    const val TOKEN_EXPIRED = 9001

    /**
     * 防沉迷 token 正在刷新
     */
    const val REAL_NAME_STOP = 9002
}
