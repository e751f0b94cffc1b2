/*
 * Groups one exercise result's child, plan and combo ids, place names, string coordinates, times,
 * video URL and count; every field is nullable, defaulting to zero or empty.
 */
package com.brivoro.data.api.body

class ExerciseResultBody(
    var addrDetail: String? = "",
    var childrenId: Int? = 0,
    var cityName: String? = "",
    var comboId: Int? = 0,
    var countyName: String? = "",
    var createTime: String? = "",
    var endTime: String? = "",
    var latitude: String? = "",
    var longitude: String? = "",
    var planId: Int? = 0,
    var provinceName: String? = "",
    var videoUrl: String? = "",
    var times: Int? = 0
)
