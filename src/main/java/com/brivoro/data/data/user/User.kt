package com.brivoro.data.data.user

import com.brivoro.data.data.ChildrenInfo
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * The logged-in parent (answer of login, register and loginByToken). relationCode "1" self,
 * "2" mother, else father.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class User(
    var userId: Long = 0,
    var patriarchId: Long? = null,
    var phoneNum: String? = null,
    var avatarUrl: String? = null,
    var nickName: String? = null,
    var relationCode: String? = null,
    var provinceId: Long? = null,
    var provinceName: String? = null,
    var cityId: Long? = null,
    var cityName: String? = null,
    var guideStatus: String? = null,
    var oauthToken: OauthToken? = OauthToken(),
    var childrenes: List<ChildrenInfo>? = null
) {
    /**
     * Session token sent with every request, and its refresh token.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class OauthToken(
        var token: String? = null,
        var refreshToken: String? = null
    )
}
