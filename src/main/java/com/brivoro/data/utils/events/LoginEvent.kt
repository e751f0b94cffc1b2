package com.brivoro.data.utils.events

/**
 * 各数据之间的通知
 */

/**登录状态改变*/
class LoginEvent(var msg: String? = "", var type: Int = 0)
