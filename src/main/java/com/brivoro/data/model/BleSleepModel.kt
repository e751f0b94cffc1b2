package com.brivoro.data.model

/**
 * One night's sleep from the wristband: the 10-minute slots and how many of them were activity,
 * light and deep sleep.
 */
class BleSleepModel {
    var date: String = ""
    var data: List<BleSleepDetailModel> = ArrayList()
    var activityTime: Int = 0
    var deepSleepTime: Int = 0
    var lightSleepTime: Int = 0
}
