package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 套餐
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Combo(
    //学生ID
    var childrenId: Int? = 0,

    /*多选班级*/
    var classIds: List<Int>? = emptyList(),

    //套餐名
    var comboDescribe: String? = "",

    //套餐id
    var comboId: Int? = 0,

    //拥有该套餐的年级id
    var gradeId: Int? = 0,

    //套餐中项目列表
    var list: MutableList<ComboItem>? = mutableListOf(),

    var manTotalTime: Int? = 0,
    var orderIndex: Int? = 0,
    var schoolId: Int? = 0,

    //是否选中
    var select: Int? = 0,

    var semesterOver: String? = "",
    var studentClasses: List<Int>? = emptyList(),
    var totalTime: Int? = 0,
    var userId: String? = "",
    var womanTotalTime: Int? = 0,
    var yearSemester: Int? = 0 //适用年份学期
)
