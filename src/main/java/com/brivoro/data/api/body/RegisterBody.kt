package com.brivoro.data.api.body

/**
 * 注册（含推送设备token与设备信息）; field names follow LoginBody and RegistBody.
 */
class RegisterBody(
    var appVersions: String? = "",//app版本号
    var brand: String? = "",//手机品牌
    var code: String? = "",//短信验证码
    var deviceToken: String? = "",//推送消息token
    var deviceType: String? = "",//设备来源：1、安卓手机
    var mobileType: String? = "",//手机型号
    var nickName: String? = "",//昵称
    var password: String? = "",//密码
    var passwordRes: String? = "",//确认密码
    var phoneNum: String? = "",//手机号
    var sysVersions: String? = ""//系统版本
)
