/*
 * Holds one child's exercise-time statistics as a Jackson-mapped bean, with every field given a
 * default, so a payload that omits some of them still yields 0, "" or "0" rather than null.
 */
package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown properties are skipped, and dataMonth and dataYear are ignored by name in both
 * directions, even if the JSON carries them.
 */
@JsonIgnoreProperties(ignoreUnknown = true, value = ["dataMonth", "dataYear"])
data class ExerciseStatistic(
    /**
     * 孩子id
     */
    var childrenId: Long = 0L
) {
    /**
     * 月运动时间
     */
    var totalTime = 0L

    /**
     * 总运动天数
     */
    var totalDay = 0

    /**
     * 周运动时间
     */
    var weekTime = 0L

    /**
     * 日运动时间
     */
    var dayTime = 0L

    /**
     * 日运动时间数组
     */
    var dataDay = ""

    /**
     * 比率
     */
    var percent = "0"

    /**
     *  单次运动最长时间
     * */
    var maxTime = 0L

    /**
     *  单次运动连续天数
     * */
    var continueDay = 0


    /**
     *  单次运动平均时间
     * */
    var averageTime = 0
}
