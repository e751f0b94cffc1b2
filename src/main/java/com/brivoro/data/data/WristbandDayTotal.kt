package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 手环总计实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class WristbandDayTotal(
        var calorieAverage: Int? = 0, //平均卡路里
        var calorieTotal: Int? = 0, //总卡路里
        var childrenId: Int? = 0, //学生id
        var haveData: String? = "", //是否有数据
        var kilometreAverage: Int? = 0, //平均距离
        var kilometreTotal: Int? = 0, //总距离
        var maxSleepTimeAllTotal: Int? = 0, //总睡眠时间峰值
        var maxStep: Int? = 0, //步数峰值
        var sleepTimeAllAverage: Int? = 0, //平均睡眠时间
        var sleepTimeDepthAverage: Int? = 0, //平均深睡时间
        var sleepTimeShallowAverage: Int? = 0, //平均浅睡时间
        var stepAverage: Int? = 0, //平均步数
        var stepTotal: Int? = 0 //总步数
)
