package com.brivoro.data.api.setting

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Envelope of every answer: {code, msg, data}; code 10000 is success (see Code).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class BaseRespone<T>(
    var code: Int = 0,
    var msg: String? = null,
    var data: T? = null
)
