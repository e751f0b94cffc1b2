package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Days ("yyyy-MM-dd") on which the homework was done, and the first day of the calendar.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class HomeworkComplete(
    var dateList: List<String?>? = null,
    var startTime: String? = null
)
