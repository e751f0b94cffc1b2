/*
 * Pairs an exerciseResultId with a url, defaulting to 0 and an empty string.
 */
package com.brivoro.data.api.body

class VideoBody(
    var exerciseResultId: Int? = 0,
    var url: String? = ""

)
