/*
 * Pairs a nullable child id with a day string, defaulting to zero and empty.
 */
package com.brivoro.data.api.body

class HomeworkBody(
    var childrenId: Int? = 0,
    var dayTime: String? = ""
)
