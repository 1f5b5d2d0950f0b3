package com.taptap.sdk.compilance.constants

/**
 * Constants class
 */
object HealthReminderConstants {
    /**
     * 每日时长限制
     */
    const val TYPE_TIME_LIMIT = 1001

    /**
     * 实名认证中
     */
    const val TYPE_DURING_CERTIFICATION = 1002

    /**
     * 不在健康游戏时间内
     */
    const val TYPE_OUT_OF_PLAYABLE_TIME = 1003

    /**
     * 剩余可玩时长提示
     */
    const val TYPE_REMAIN_TIME_TIPS = 1004

    /**
     * 每日支付限额
     */
    const val TYPE_PAY_LIMIT = 1005

}
