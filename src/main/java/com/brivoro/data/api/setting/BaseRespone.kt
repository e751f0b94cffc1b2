package com.brivoro.data.api.setting

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Envelope of every answer: {code, msg, data}; code 10000 is success (see Code). Covariant in T,
 * so an answer declared with a MutableList also serves a caller that takes a List.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class BaseRespone<out T>(
    var code: Int = 0,
    var msg: String? = null,
    var data: @UnsafeVariance T? = null
)
