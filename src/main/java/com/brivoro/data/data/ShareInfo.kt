package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Share texts and link of a share type ("01" report, "02" plan).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ShareInfo(
    var shareTitle: String = "",
    var shareContent: String = "",
    var shareUrl: String = ""
)
