package com.brivoro.data.api.body

/**
 * Describe: 孩子家长的绑定
 */
class BindChildRelationBody(
    var childrenId: Long? = null,
    var code: String? = null,
    var parentId: Long? = null,
    var phoneNo: String? = null,
    var relationCode: String? = null
)
