package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 *
 *   @desc:体质理论讲解详情数据模型
 **/
@JsonIgnoreProperties(ignoreUnknown = true)
data class CorporeityTheoryDetail(
    var stepVOS: MutableList<StepVOS>? = null,
    var teachingVideo: String? = null,
    var teachingVideoPhoto: String? = null,
    var testId: Int? = null,
    var testName: String? = null,
    var theoryDetail: String? = null,
    var theoryIntroduction: String? = null
)
