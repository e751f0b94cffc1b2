/*
 * Wraps a nullable list of code strings, which stays null unless one is passed.
 */
package com.brivoro.data.api.body

class CommonInformation(
    var codes: List<String>? = null
)
