package com.brivoro.data.data.user

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A parent's profile.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PatriarchInfo(
    var patriarchId: Long? = null,
    var nickName: String? = null,
    var avatarUrl: String? = null,
    var phoneNum: String? = null,
    var relationCode: String? = null,
    var provinceId: Long? = null,
    var provinceName: String? = null,
    var cityId: Long? = null,
    var cityName: String? = null
)
