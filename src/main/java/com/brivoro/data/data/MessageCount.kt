/*
 * Holds a JSON-mapped message summary: a remind count plus per-child message counts, tolerating
 * unknown fields.
 */
package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class MessageCount(
        var childrenMessageList: List<ChildrenMessage>? = emptyList(),
        var remindCount: Int? = 0,
)
{
data class ChildrenMessage(
    var childrenId:Int? = 0,
    var messageCount:Int? = 0

)
}
