/*
 * Gathers login credentials and device details as nullable strings, each defaulting to empty.
 */
package com.brivoro.data.api.body

/**
 * deviceType is a String, so its category code is passed as text rather than as a number.
 */
class LoginBody(
    var appVersions: String? = "",//	app版本号
    var brand: String? = "",//手机品牌Apple,samsung,Huawei,HONOR,Xiaomi,OPPO,vivo,ime,other
    var deviceToken: String? = "",//	推送消息token
    var deviceType: String? = "",//设备来源：1、安卓手机2、ios手机3、小米（华为、OPPO、vivo、荣耀、魅族、飞利浦）手机
    var mobileType: String? = "",//手机型号（华为）
    var password: String? = "",//密码
    var sysVersions: String? = "",//系统版本
    var userPhone: String? = ""//手机号


)
