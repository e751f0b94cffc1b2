/*
 * Wraps one nullable result id, held as a String, for JSON binding.
 */
package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class TestResultId (var testResultId:String?=null)
