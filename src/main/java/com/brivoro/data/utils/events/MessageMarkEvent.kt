package com.brivoro.data.utils.events

import com.brivoro.data.data.Message

/**
 * 消息已读、删除通知
 */
class MessageMarkEvent(
        var message: Message?
)
