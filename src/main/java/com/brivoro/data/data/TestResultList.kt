/*
 * Holds one test result record as nullable strings, and Jackson skips JSON fields not declared
 * here.
 */
package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class TestResultList(
    var createTime: String? = null,
    var resultValue: String? = null,
    var valueUnit: String? = null,
    var score: String? =null
)
