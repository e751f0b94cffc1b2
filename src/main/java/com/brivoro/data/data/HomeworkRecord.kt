/*
 * Jackson-mapped completion record whose nullable fields default to zero or an empty string when
 * absent.
 */
package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)

data class HomeworkRecord(
    var completeCount: Int?=0,
    var completeTime: String?="",
    var exerciseTime: Int?=0
)
