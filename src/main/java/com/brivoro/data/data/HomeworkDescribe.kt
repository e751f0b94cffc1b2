package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Today's homework: its text, the target count and the count done.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class HomeworkDescribe(
    var exerciseDescribe: String = "",
    var standardNum: Int? = null,
    var finishNum: Int? = null
)
