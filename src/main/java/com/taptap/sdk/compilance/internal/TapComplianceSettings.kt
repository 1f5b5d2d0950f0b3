/*
 * Keeps per-user compliance state in key-value storage and supplies time and text helpers for
 * play-limit alerts. Access tokens and the user anti config are stored under a storage name built
 * by getSPNameByUserId from the current user id, while the real-name config is stored without a
 * storage name. Cache writers run through runAsync and return its Job, so a read made right after
 * a write may not see the new value yet. Configs are stored as JSON, and a failed encode or decode
 * is logged and treated as missing. generateAlertMessage falls back to the cached local time-range
 * texts and uses getRestTime to fill in the remaining time.
 */
package com.taptap.sdk.compilance.internal

import android.annotation.SuppressLint
import android.text.TextUtils
import android.text.format.DateFormat
import com.taptap.sdk.compilance.bean.RealNameConfig
import com.taptap.sdk.compilance.bean.UITipsText
import com.taptap.sdk.compilance.bean.UserAntiConfig
import com.taptap.sdk.compilance.constants.BundleKey
import com.taptap.sdk.compilance.extensions.runAsync
import com.taptap.sdk.compilance.model.UserModel
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.utils.KVUtil
import com.taptap.sdk.okio.ByteString.Companion.encode
import kotlinx.coroutines.Job
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlin.math.ceil

internal object TapComplianceSettings {
    private const val SP_KEY_AGE_LIMIT = "age_limit"
    private const val SP_KEY_USER_ACCESS_TOKEN = "access_token"
    private const val SP_KEY_USER_ACCESS_TOKEN_V2 = "access_token_v2"
    private const val SP_KEY_REAL_NAME_CONFIG = "realNameTipKey"
    private const val SP_USER_ANTI_CONFIG_KEY = "userAntiConfigKey"

    var realNameConfig: RealNameConfig? = null

    const val STRATEGY_LOCAL = "local"
    const val TIME_RANGE_MODE = "time_range"

    /**
     * An empty token is ignored, so it never overwrites a token that is already stored.
     */
    fun cacheAccessTokenV2(accessToken: String): Job = runAsync {
        if (accessToken.isEmpty()) return@runAsync
        KVUtil.putString(SP_KEY_USER_ACCESS_TOKEN_V2, accessToken, getSPNameByUserId())
    }

    /**
     * Returns an empty string when no token is stored for the current user.
     */
    fun getCachedAccessTokenV2(): String {
        return KVUtil.getString(SP_KEY_USER_ACCESS_TOKEN_V2, "", getSPNameByUserId())
    }

    fun cacheRealNameConfig(realNameConfig: RealNameConfig): Job = runAsync {
        //cache real name config
        try {
            // If encoding fails the result is null and the let is skipped, so any config cached
            // earlier stays in place.
            TapJson.json.encodeToString(realNameConfig)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", null, e)
            null
        }?.let { config ->
            KVUtil.putString(SP_KEY_REAL_NAME_CONFIG, config)
        }
    }

    fun getCachedRealNameConfig(): RealNameConfig? {
        // A missing value, an empty string and invalid JSON all give null.
        return KVUtil.getString(SP_KEY_REAL_NAME_CONFIG)?.run {
            if (isNotEmpty()) {
                try {
                    TapJson.json.decodeFromString<RealNameConfig>(this)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", null, e)
                    null
                }
            } else null
        }
    }

    fun cacheUserAntiConfig(config: UserAntiConfig): Job = runAsync {
        //cache user anti config
        val jsonStr = try {
            // Unlike the real-name config, a failed encode here stores an empty string, which
            // getCachedUserAntiConfig then reads as no config.
            TapJson.json.encodeToString(config)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", null, e)
            null
        } ?: ""
        KVUtil.putString(SP_USER_ANTI_CONFIG_KEY, jsonStr, getSPNameByUserId())
    }

    fun getCachedUserAntiConfig(): UserAntiConfig? {
        val spStr =
            KVUtil.getString(SP_USER_ANTI_CONFIG_KEY, "", getSPNameByUserId())
        if (!spStr.isNullOrEmpty()) {
            try {
                return TapJson.json.decodeFromString<UserAntiConfig>(spStr)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", null, e)
            }
        }
        return null
    }

    /**
     * Returns the legacy token and its age limit; the token is empty when none is stored and the
     * age limit is -1 when none is stored.
     */
    fun getCachedLegacyAccessToken(): Pair<String, Int> {
        // 获取age_limit
        val ageLimit = KVUtil.getInt(SP_KEY_AGE_LIMIT, -1, getSPNameByUserId())
        val token = KVUtil.getString(SP_KEY_USER_ACCESS_TOKEN, "", getSPNameByUserId())
        return Pair(token, ageLimit)
    }

    /**
     * Values are reset by writing empty strings and -1 rather than by removing keys, in the store
     * of the given user id rather than the current one; the real-name config is not touched.
     */
    fun clearAllCachedToken(userId: String) {
        KVUtil.run {
            putString(SP_KEY_USER_ACCESS_TOKEN, "", getSPNameByUserId(userId))
            putString(SP_KEY_USER_ACCESS_TOKEN_V2, "", getSPNameByUserId(userId))
            putString(SP_USER_ANTI_CONFIG_KEY, "", getSPNameByUserId(userId))
            putInt(SP_KEY_AGE_LIMIT, -1, getSPNameByUserId(userId))
        }
    }

    /**
     * Clears only the legacy token and age limit; the v2 token and the anti config are kept.
     */
    fun clearLegacyCachedToken(userId: String) {
        KVUtil.run {
            putString(SP_KEY_USER_ACCESS_TOKEN, "", getSPNameByUserId(userId))
            putInt(SP_KEY_AGE_LIMIT, -1, getSPNameByUserId(userId))
        }
    }

    /**
     * Joins the HH:mm start and end times to the calendar date of serverTime in the device time
     * zone. If serverTime falls between them, it returns the seconds left until the end, otherwise
     * 0. Example: start 22:00, end 23:30 and a server time of 23:00 give 1800. A range that
     * crosses midnight puts the end before the start, so the range is empty and 0 is returned;
     * parse errors also give 0.
     */
    @SuppressLint("SimpleDateFormat")
    fun getTimeToNightStrict(
        nightStrictStartTime: String,
        nightStrictEndTime: String,
        serverTime: Long
    ): Int {
        try {
            val currentTime = Date(serverTime)
            val dayFormat = SimpleDateFormat("yyyy-MM-dd")
            val minuteFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
            val currentDate = dayFormat.format(currentTime)
            val universalTimeStart = currentDate + " " + nightStrictStartTime
            val universalTimeEnd = currentDate + " " + nightStrictEndTime
            val startTime = (minuteFormat.parse(universalTimeStart))?.time ?: 0L
            val endTime = (minuteFormat.parse(universalTimeEnd))?.time ?: 0L
            // 在时间内
            if (serverTime in startTime..endTime) {
                // Integer division drops any partial second.
                return ((endTime - serverTime) / 1000).toInt()
            }
        } catch (_: Throwable) {
        }
        return 0
    }

    /**
     * Formats the time as a yyyy-MM-dd date in the default time zone and looks that date up in
     * UserModel.holidaySet.
     */
    fun isHoliday(timeMs: Long): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        val dateStr = sdf.format(timeMs)
        return UserModel.holidaySet.contains(dateStr)
    }

    /**
     * Replaces the "# ${remaining} #" marker with the remaining time. Below 60 seconds it inserts
     * the raw seconds and swaps 分钟 for 秒. Otherwise it rounds up to whole minutes: 61 gives 2 and
     * 120 gives 2. A description without the marker comes back unchanged.
     */
    fun getRestTime(description: String, remainTime: Int): String {
        // The backslash stops Kotlin from expanding ${remaining} as a template, so the literal
        // marker text is matched.
        val placeholder = "\${remaining}"
        var restDesc = description
        if (remainTime < 60) {
            val index = restDesc.indexOf("# $placeholder #", 0)
            if (index >= 0) {
                val leftDesc = restDesc.substring(0, index)
                // Only the text from the marker onward gets the unit swap, so any 分钟 before the
                // marker is kept.
                val rightDesc = restDesc.substring(index)
                val time = rightDesc.replace("# $placeholder #", remainTime.toString())
                    .replace("分钟", "秒")
                restDesc = leftDesc + time
            }
        } else {
            restDesc = restDesc.replace(
                "# $placeholder #",
                ceil(remainTime * 1.0 / 60).toInt().toString()
            )
        }
        return restDesc
    }

    /**
     * Formats in the device time zone and returns an empty string if formatting throws.
     */
    fun getFullTime(timeInMillis: Long): String {
        try {
            return DateFormat.format("yyyy-MM-dd HH:mm:ss", Date(timeInMillis)).toString()
        } catch (e: Throwable) {
            return ""
        }
    }

    /**
     * Returns the title and description under BundleKey keys; either one becomes an empty string
     * when null.
     */
    fun generateAlertMessage(
        remainTime: Int,
        title: String?,
        description: String?
    ): Map<String, Any> {
        var finalTitle: String? = title
        var finalDescription: String? = description

        // 事件返回的提示文案为空时，使用本地时间段配置中的文案
        if (finalTitle.isNullOrEmpty() || finalDescription.isNullOrEmpty()) {
            var text: UITipsText? = null
            UserModel.currentUserAntiConfig?.local?.timeRange?.let {
                text = it.text
            }
            // A remaining time of zero or less picks the reject texts; a positive time picks the
            // allow texts. With no cached time-range config both stay null and end up as empty
            // strings.
            if (remainTime <= 0) {
                finalTitle = text?.reject?.title
                finalDescription = text?.reject?.description
            } else {
                finalTitle = text?.allow?.title
                val desc = text?.allow?.description.orEmpty()
                finalDescription = getRestTime(desc, remainTime)
            }
        }
        val res = HashMap<String, Any>()
        res[BundleKey.TITLE] = finalTitle ?: ""
        res[BundleKey.DESCRIPTION] = finalDescription ?: ""

        return res
    }
}

/**
 * The storage name starts with the MD5 digest of the user id's UTF-8 bytes and an underscore, then
 * the timing suffix. An empty user id gives only the suffix, so every caller without a user id
 * shares one store.
 */
internal fun getSPNameByUserId(
    userId: String = TapComplianceInternal.userId
): String {
    val sb = StringBuilder()
    if (!TextUtils.isEmpty(userId)) {
        sb.append(userId.encode(Charsets.UTF_8).md5()).append("_")
    }
    return sb.append(BundleKey.TIMING_FILE_SUFFIX).toString()
}
