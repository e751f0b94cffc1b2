package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 *   @desc:练习历史记录
 **/
@JsonIgnoreProperties(ignoreUnknown = true)
class ExerciseHisRecord(
    var planName: String = "",
    var timeDuration: Long = 0, //练习时长
    var exerciseCount: Int = 0,//完成次数
    var notWaive: String = "",
    var createTime: String = ""
)
