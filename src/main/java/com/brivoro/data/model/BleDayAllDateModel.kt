package com.brivoro.data.model

/**
 * One day's totals sent by the wristband (date "yyyy-MM-dd").
 */
class BleDayAllDateModel {
    var date: String = ""
    var steps: Int = 0
    var meters: Int = 0
    var costCal: Int = 0
}
