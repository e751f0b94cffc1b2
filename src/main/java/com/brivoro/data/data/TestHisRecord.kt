package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Missing fields become 0 or an empty string; only valueUnit can stay null.
 */
@JsonIgnoreProperties(ignoreUnknown = true) // 使 Jackson 支持忽略未知字段
data class TestHisRecord(
    var testId:Int=0,// 测试id
    var testName:String="", // 测试名称
    var score:String="", // 分数
    var valueUnit:String?=null,
    var createTime:String="", // 参与时间
    var resultValue:String=""
)
