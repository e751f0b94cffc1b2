package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 *
 *   @desc:基础体能测试诊断评语数据模型
 **/
@JsonIgnoreProperties(ignoreUnknown = true)
data class DiagnosisInfoVO(
    var allDiagnosis: String? = null,
    var singleDiagnosis: String? = null,
    var totalScoreDiagnosis: String? = null
)
