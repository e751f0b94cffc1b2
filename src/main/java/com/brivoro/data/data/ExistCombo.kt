package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 是否存在套餐
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ExistCombo(
    /**
     * 订购状态
     */
    var dataStatus: String?=null,
)
