/*
 * Describes one exercise session's child, type and item ids with names, address, string
 * coordinates, and start and end times.
 */
package com.brivoro.data.api.body

class SelfExerciseBody(
    var addrDetail: String? = "",
    var childrenId: Int? = 0,
    var endTime: String? = "",
    var exerciseType: Int? = 0,
    var exerciseTypeName: String? = "",
    var itemId: Int? = 0,
    var itemName: String? = "",
    var latitude: String? = "",
    var longitude: String? = "",
    var startTime: String? = ""
)
