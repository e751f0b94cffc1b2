package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * One step of a test (TestAllInfo.stepList).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Step(
    var stepDetail: String? = null
)
