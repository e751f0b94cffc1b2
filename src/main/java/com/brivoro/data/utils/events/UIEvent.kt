package com.brivoro.data.utils.events

/**
 * UI通知
 */
class UIEvent(
        var id: Int,
        var msg: Any?
)
