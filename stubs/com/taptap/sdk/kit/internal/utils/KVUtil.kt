// Stand-in for the TapTap kit's key-value store (com.taptap.sdk.kit), kept in SharedPreferences.
package com.taptap.sdk.kit.internal.utils

import android.content.Context
import android.content.SharedPreferences
import com.taptap.sdk.kit.internal.TapTapKit

object KVUtil {
    private const val DEFAULT_NAME = "tap_kit_kv"

    private fun prefs(spName: String): SharedPreferences =
        TapTapKit.context.getSharedPreferences(spName, Context.MODE_PRIVATE)

    fun putString(key: String, value: String, spName: String = DEFAULT_NAME) {
        prefs(spName).edit().putString(key, value).apply()
    }

    fun getString(key: String, def: String = "", spName: String = DEFAULT_NAME): String =
        prefs(spName).getString(key, def) ?: def

    fun putInt(key: String, value: Int, spName: String = DEFAULT_NAME) {
        prefs(spName).edit().putInt(key, value).apply()
    }

    fun getInt(key: String, def: Int = 0, spName: String = DEFAULT_NAME): Int =
        prefs(spName).getInt(key, def)
}
