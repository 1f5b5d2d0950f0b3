/*
 * Lets callers toggle user-age inclusion and read a nullable age-range scope.
 */
package com.taptap.sdk.compilance.api

interface ComplianceService {

    /**
     * 设置是否携带用户年龄信息
     */
    fun withUserAge(withUserAge: Boolean)

    /**
     * 获取用户年龄范围授权范围
     */
    fun getAgeRangeScope(): String?
}
