package com.brivoro.data.api.body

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
    var weight: Int? = 0
)
