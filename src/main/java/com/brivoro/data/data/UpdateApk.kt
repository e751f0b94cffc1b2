package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * @ Description   :更新版本
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class UpdateApk(
    var description: String? = null,
    var downloadUrl: String? = null,
    var upgradeStatus: Int = 0,
    var version: String? = null
)
