package com.brivoro.data.api.body

/**
 * 登出时根据手机号重置密码
 */
class ResetUserPwdBody(
    var code: String? = "",//短信验证码
    var password: String? = "",//新密码
    var passwordRes: String? = "",//确认密码
    var phoneNum: String? = ""//手机号
)
