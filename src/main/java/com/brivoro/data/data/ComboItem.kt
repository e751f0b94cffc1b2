package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 组合计划里面的项目数据
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ComboItem(
    var eachGroupNum: Int? = 0,
    var eachGroupNumUnit: String? = "",
    var editGroupTime: String? = "",
    var gender: String? = "",
    var itemLevelCodeName: String? = "",
    var itemName: String? = "",
    var itemOrientationCode: Int? = 0,
    var planDuration: String? = "",
    var planGroupNum: Int? = 0,
    var planId: Int? = 0,
    var planName: String? = "",
    var playGifTime: Int? = 0,
    var select: Int? = 0
)
