package com.taptap.sdk.compilance.constants

/**
 * 合规相关接口
 */
internal object RequestPath {

    /**
     * 实名验证接口
     */
    const val IDENTITY_VERIFY: String = "/real-name/v1/anti-addiction-token"

    /**
     * 手动实名验证接口
     */
    const val IDENTITY_VERIFY_MANUAL: String = "/real-name/v1/anti-addiction-token-manual"

    /**
     * 实名全局配置接口
     */
    const val GET_REAL_NAME_GLOBAL_CONFIG: String = "/real-name/v1/get-global-config"

    /**
     * 升级 token
     */
    const val UPGRADE_TOKEN: String = "/real-name/v1/anti-addiction-token-upgrade"

    /**
     * 用户健康守护配置
     */
    const val GET_USER_ANTI_CONFIG: String = "/anti-addiction/v1/get-config-by-token"

    /**
     * 提交支付
     */
    const val SUBMIT_PAYMENT: String = "anti-addiction/v1/payment-submit"

    /**
     * 用户校验是否可继续付费
     */
    const val CHECK_PAYABLE: String = "/anti-addiction/v1/payable"

    /**
     * 防沉迷心跳
     */
    const val HEARTBEAT: String = "/anti-addiction/v1/heartbeat"

    /**
     * 获取 token
     */
    const val GET_TAP_TOKEN: String = "/real-name/v1/anti-addiction-token-taptap"


}
