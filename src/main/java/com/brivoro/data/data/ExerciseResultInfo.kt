/*
 * Holds one exercise result record, decoded from JSON by Jackson with unknown fields skipped.
 */
package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Every field is nullable and defaults to null, so a key absent from the JSON stays null instead
 * of failing the decode.
 */
@Deprecated("新接口返回json")
@JsonIgnoreProperties(ignoreUnknown = true)
data class ExerciseResultInfo(
    var childrenId: Int? = null,
    var childrenName: String? = null,
    var countStepSize: Int? = null,
    var defeatProportion: Int? = null,
    var exerciseCount: Int? = null,
    var exerciseResultId: Int? = null,
    var maxCount: Int? = null,
    var patriarchId: Int? = null,
    var peopleCountIndex: Int? = null,
    var peopleCountList: MutableList<Int>? = null,
    var peopleCountTotal: Int? = null,
    var planId: Int? = null,
    var planPhoto: String? = null,
    var resultValue: String? = null
)
