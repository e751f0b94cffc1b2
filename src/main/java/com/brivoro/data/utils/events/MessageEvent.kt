/*
 * Wraps a received message with an integer tag; the companion defines tag values 0 to 2.
 */
package com.brivoro.data.utils.events

import com.brivoro.data.data.Message

/**
 * 收到消息
 */
class MessageEvent(
        var message: Message?,
        var tag: Int
){
    companion object {
        const val NORMAL = 0
        const val AGAIN = 1
        const val AGAIN_ALL = 2
    }
}
