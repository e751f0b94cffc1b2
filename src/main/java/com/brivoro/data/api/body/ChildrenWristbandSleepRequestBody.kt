/*
 * Carries one child's sleep totals and start time, each nullable and defaulting to zero or empty.
 */
package com.brivoro.data.api.body

data class ChildrenWristbandSleepRequestBody(
    var childrenId: Int? = 0,
    var monitorDate: String? = "",//上传时间
    var sleepTimeAll: Int? = 0,
    var sleepTimeDepth: Int? = 0,
    var sleepTimeShallow: Int? = 0,
    var startSleepTime: String? = ""
)
