/*
 * Holds one agreement record mapped by Jackson from JSON, with every field nullable and defaulting
 * to null; unknown keys are skipped.
 */
package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Agreement(
        var informationId: Int? = null,
        var groupCode: String? = null,
        var code: String? = null,
        var name: String? = null,
        var orderIndex: Int? = null,
        var createTime: String? = null,
        var status: String? = null,
        var comtent: String? = null
)
