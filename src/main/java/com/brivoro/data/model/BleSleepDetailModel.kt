package com.brivoro.data.model

/**
 * One 10-minute sleep slot: its start ("H:mm") and type (0 and 3 activity, 1 light, 2 deep).
 */
class BleSleepDetailModel {
    var time: String = ""
    var sleepType: Int = 0
}
