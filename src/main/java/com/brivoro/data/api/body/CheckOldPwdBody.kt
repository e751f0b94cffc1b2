package com.brivoro.data.api.body

/**
 * Describe: 检验旧密码
 */
class CheckOldPwdBody(
    var oldPassWord: String?,
    var patriarchId: Long?
)
