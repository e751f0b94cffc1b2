package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 手环详单实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class WristbandDay(
        var calorie: Int? = 0, //卡路里
        var childrenId: Int? = 0, //学生id
        var createTime: String? = "", //上传时间
        var endSleepTime: String? = "", //睡眠结束时间
        var hAverage: Int? = 0, //心率
        var haveData: String? = "", //是否有数据
        var kilometre: Int? = 0, //距离
        var monitorDate: String? = "", //监测时间
        var sleepTimeAll: Int? = 0, //总睡眠时间
        var sleepTimeDepth: Int? = 0, //深睡时间
        var sleepTimeShallow: Int? = 0, //浅睡时间
        var startSleepTime: String? = "", //睡眠开始时间
        var step: Int? = 0, // 步数
        var studentId: Int? = 0 // id
)
