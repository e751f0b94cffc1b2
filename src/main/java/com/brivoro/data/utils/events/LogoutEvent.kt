package com.brivoro.data.utils.events

/**
 * 退出登录
 */
class LogoutEvent(var msg: String = "")
