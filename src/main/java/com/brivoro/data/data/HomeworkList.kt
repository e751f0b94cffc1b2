/*
 * Holds a Jackson-mapped homework listing: a ChooseVO selection record plus a list of Plan
 * entries, with every property nullable and defaulted so absent JSON fields still produce values.
 */
package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)

data class HomeworkList(
    var chooseItem: String?="",
    var chooseStatus: String?="",
    var chooseVO: ChooseVO?=ChooseVO(),
    var comboId: Int?=0,
    var list: List<Plan>? = emptyList()
) {
    /**
     * All fields have defaults, so this can be built without arguments, as the outer chooseVO
     * default does.
     */
    data class ChooseVO(
        var addrDetail: String?="",
        var childrenId: Int?=0,
        var endTime: String?="",
        var exerciseType: Int?=0,
        var exerciseTypeName: String?="",
        var itemId: Int?=0,
        var itemName: String?="",
        var latitude: String?="",
        var longitude: String?="",
        var parentId: Int?=0,
        var schoolId: Int?=0,
        var selfChooseId: Int?=0,
        var semesterOver: String?="",
        var startTime: String?="",
        var studentId: Int?=0,
        var yearSemester: Int?=0
    )
}
