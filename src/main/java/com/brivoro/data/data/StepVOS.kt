package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * One step of a test's theory explanation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StepVOS(
    var stepDetail: String? = null
)
