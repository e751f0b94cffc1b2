package com.brivoro.data.api.body

/**
 * Describe: 查询孩子是否存在（姓名、身份证号、生日 yyyyMMdd、性别 1/2）
 */
class CheckChildrenExistBody(
    var realName: String? = null,
    var idCard: String? = null,
    var birthday: String? = null,
    var gender: String? = null
)
