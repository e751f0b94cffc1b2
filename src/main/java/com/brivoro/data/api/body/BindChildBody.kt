/*
 * Request body for binding a child: most fields default to empty strings or zero, while the ID
 * card, province, city, grade and class fields default to null.
 */
package com.brivoro.data.api.body

import com.fasterxml.jackson.annotation.JsonIgnore

/**
 * Describe: 绑定孩子的请求体
 */
class BindChildBody(
    var birthday: String? = "",
    var bmi: Int? = 0,
    var childName: String? = "",
    var gender: String? = "",
    var height: Int? = 0,
    var patriarchId: Int? = 0,
    var registerCode: String? = "",
    var relationCode: String? = "",
    var schoolId: Int? = 0,
    var schoolName: String? = "",
    var schoolType: String? = "",
    var weight: Int? = 0,
    var haveIdCard: Int? = null,
    var idCard: String? = null,
    var provinceId: Long? = null,
    var cityId: Long? = null,
    var grade: Int? = null,
    var childrenClass: Int? = null
) {
    /**
     * The step screens' name for childName; it is sent as childName.
     */
    @get:JsonIgnore
    var name: String?
        get() = childName
        set(value) {
            // Name and childName share one value, so whichever is set last is the value sent.
            childName = value
        }
}
