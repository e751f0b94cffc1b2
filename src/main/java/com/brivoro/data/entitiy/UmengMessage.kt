/*
 * Maps the JSON of a push message into msg_id, a body with title and text, and an extra block with
 * the push's id, types and links. Fields absent from the JSON keep their defaults.
 */
package com.brivoro.data.entitiy

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Payload of an Umeng push ("body" extra of the notification click).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class UmengMessage(
    var msg_id: String? = null,
    var body: Body? = null,
    var extra: Extra? = null
) {
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Body(
        var title: String? = null,
        var text: String? = null
    )

    /**
     * pushId stays 0 when the JSON has none.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Extra(
        var pushId: Long = 0,
        var sendType: String? = null,
        var notifyType: String? = null,
        var contentType: String? = null,
        var url: String? = null,
        var imgUrl: String? = null
    )
}
