/*
 * Holds a code and message from JSON, both defaulting to empty strings.
 */
package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class BindChild (
    var code: String? = "",
    var msg: String? = ""
)
