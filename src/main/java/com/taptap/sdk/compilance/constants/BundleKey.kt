/*
 * Groups this module's internal string key constants. Every value here is distinct, so two
 * different names never point at the same stored entry.
 */
package com.taptap.sdk.compilance.constants

internal object BundleKey {
    const val KEY_HAS_AUTH_RECORD = "key_has_auth_record"
    const val KEY_IS_TAP_USER = "key_is_tap_user"

    const val KEY_TITLE = "key_title"
    const val KEY_DESCRIPTION = "key_desc"
    const val KEY_POSITIVE_BUTTON = "key_positive_button"
    const val KEY_NEGATIVE_BUTTON = "key_negative_button"

    const val KEY_USER_IDENTIFIER = "user_identifier"
    const val KEY_LIMIT_TYPE = "key_limit_type"
    const val KEY_USE_MANUAL = "key_use_manual"

    // 健康守护相关
    const val ANTI_ADDICTION_USER_ID = "anti_addict_user_identifier"
    const val ANTI_ADDICTION_SESSION_ID = "anti_addict_session_id"

    // 计时埋点
    const val TIMING_FILE_SUFFIX = "timing_file_suffix"

    /**
     * TITLE and DESCRIPTION hold values different from KEY_TITLE and KEY_DESCRIPTION, so data
     * stored under one pair is not found under the other.
     */
    const val TITLE = "title"
    const val DESCRIPTION = "description"
}
