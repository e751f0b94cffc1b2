/*
 * Reports a user-info change as an integer code plus an untyped payload; the companion defines
 * codes 1 to 4.
 */
package com.brivoro.data.utils.events

/**
 * 用户（个人中心）信息发生变化
 */
class UserInfoChangedEvent(
        var code: Int,
        var message: Any?
){
    companion object {
        const val CHANGE_NICK_NAME = 1
        const val CHANGE_PHONE = 2
        const val CHANGE_PASSWORD = 3
        const val CHANGE_RELATION = 4
    }
}
